/*
 * Takes a crash file's timestamp and pid from its name, with "<timestamp>-<pid>…" as the main
 * form.
 */
package app.crash;

import android.text.TextUtils;

import java.io.File;

import org.json.JSONObject;

public final class CrashLogFile {

    public final File file;
    public long pid;
    public JSONObject logRecord = null;
    public long timestamp;

    public CrashLogFile(File file) {
        this.file = file;
        // Splits on hyphens and dots, so "123-45.json" gives 123 and 45; when the first two parts
        // aren't numbers, parseLong throws NumberFormatException.
        String[] parts = file.getName().split("-|\\.");

        if (parts.length >= 2) {
            this.timestamp = Long.parseLong(parts[0]);
            this.pid = Long.parseLong(parts[1]);
            return;
        }
        String name = this.file.getName();

        // Otherwise 13 leading digits become both pid and timestamp; failing that, both stay 0.
        if (!TextUtils.isEmpty(name) && name.length() >= 13) {
            String substring = name.substring(0, 13);
            if (TextUtils.isDigitsOnly(substring)) {
                this.pid = Long.parseLong(substring);
                this.timestamp = this.pid;
            }
        }
    }
}
