package util;

import java.io.File;
import java.util.Comparator;

/** Orders log files oldest first (by last modification), so FileLogger.trimOldFiles deletes from the front. */
public final class LastModifiedComparator implements Comparator<File> {
    public final int mode;

    public LastModifiedComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public int compare(File a, File b) {
        return Long.compare(a.lastModified(), b.lastModified());
    }
}
