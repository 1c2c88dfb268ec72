/*
 * FileFilter whose mode picks the rule: 0 accepts regular files named log_*.txt, 1 accepts
 * live2d-log_*.txt files, and any other value accepts only directories.
 */
package app.bridge;

import java.io.File;
import java.io.FileFilter;

import kotlin.text.StringsKt;

public final class LogFileFilter implements FileFilter {

    public final int mode;

    public LogFileFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.mode) {
            // Matching is case-sensitive, and live2d-log_ names do not start with log_, so mode 0
            // never picks them up.
            case 0: return file.isFile() && StringsKt.startsWith(file.getName(), "log_", false) && StringsKt.endsWith(file.getName(), ".txt", false);
            case 1: return file.isFile() && StringsKt.startsWith(file.getName(), "live2d-log_", false) && StringsKt.endsWith(file.getName(), ".txt", false);
            default: return file.isDirectory();
        }
    }
}
