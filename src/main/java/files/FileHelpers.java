package files;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the memory manager: recursive delete and the path splitting that
 * AndroidMemoryManager.collectFiles uses to make paths relative to the slot directory.
 */
public final class FileHelpers {
    private FileHelpers() {
    }

    /** Deletes the file or the directory with everything in it; true when nothing is left. */
    public static boolean deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        return file.delete() || !file.exists();
    }

    /** Splits the path at its separators; the root is "/" for an absolute path, "" otherwise. */
    public static PathSegments toPathComponents(File file) {
        String path = file.getPath();
        int rootLength = path.startsWith(File.separator) ? 1 : 0;
        List<File> segments = new ArrayList<>();
        for (String name : path.substring(rootLength).split(File.separator)) {
            if (!name.isEmpty()) {
                segments.add(new File(name));
            }
        }
        return new PathSegments(new File(path.substring(0, rootLength)), segments);
    }

    /** Drops "." segments and lets each ".." take back the segment before it. */
    public static PathSegments normalize(PathSegments parts) {
        List<File> out = new ArrayList<>(parts.segments.size());
        for (File segment : parts.segments) {
            String name = segment.getPath();
            if (name.equals(".")) {
                continue;
            }
            if (name.equals("..") && !out.isEmpty() && !out.get(out.size() - 1).getPath().equals("..")) {
                out.remove(out.size() - 1);
            } else {
                out.add(segment);
            }
        }
        return new PathSegments(parts.root, out);
    }
}
