package app.bridge;

import java.io.File;
import java.io.FileFilter;

import text.StringUtils;

/**
 * Mode 0 accepts log_*.txt files and mode 1 accepts live2d-log_*.txt files. Any other mode accepts
 * directories only.
 */
public final class LogFileFilter implements FileFilter {

    public final int mode;

    public LogFileFilter(int mode) {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file) {
        switch (this.mode) {
            // Names starting "live2d-log_" never start with "log_", so modes 0 and 1 never
            // overlap.
            case 0: return file.isFile() && StringUtils.startsWith(file.getName(), "log_", false) && StringUtils.endsWith(file.getName(), ".txt");
            case 1: return file.isFile() && StringUtils.startsWith(file.getName(), "live2d-log_", false) && StringUtils.endsWith(file.getName(), ".txt");
            default: return file.isDirectory();
        }
    }
}
