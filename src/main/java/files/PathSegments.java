package files;

import java.io.File;
import java.util.List;

/**
 * A path split into its root (empty for a relative path) and its name segments.
 */
public final class PathSegments {
    public final File root;
    public final List<File> segments;

    public PathSegments(File root, List<File> segments) {
        this.root = root;
        this.segments = segments;
    }
}
