/*
 * Filters a directory listing for crash files. Mode 0 accepts names ending with suffix that start
 * with two 1–13 digit numbers joined by a hyphen; every other mode accepts names starting with
 * "tombstone_" and ending with suffix.
 */
package app.crash;

import java.io.File;
import java.io.FilenameFilter;
import java.util.regex.Pattern;

public final class CrashFileFilter implements FilenameFilter {
    public final Object tag;
    public final int mode;

    public final String suffix;

    public CrashFileFilter(Object tag, String suffix, int mode) {
        this.mode = mode;
        this.tag = tag;
        this.suffix = suffix;
    }

    @Override
    public final boolean accept(File dir, String name) {
        boolean accepted;
        switch (this.mode) {
            case 0:
                // With suffix ".log", "12-34.log" passes and "12.log" fails; the pattern is
                // compiled again on each call.
                accepted = (name.endsWith(this.suffix) && Pattern.compile("^\\d{1,13}-\\d{1,13}.*").matcher(name).matches());
                break;
            default:
                accepted = (name.startsWith("tombstone_") && name.endsWith(this.suffix));
                break;
        }
        return accepted;
    }
}
