/*
 * Parses a whitespace-separated line that must have exactly three fields, keeping the second as
 * processName.
 */
package app.crash;

import com.apm.lite.CrashLogger;

public final class ProcessTrackLine {
    public String processName;

    public ProcessTrackLine(String line) {
        String[] fields = line.split("\\s+");
        if (fields.length == 3) {
            processName = fields[1];

            try {
                // The third field is parsed only to check it. A bad number or field count builds a
                // RuntimeException without throwing it, and processName stays null when the count
                // is wrong.
                Long.parseLong(fields[2]);
            } catch (Throwable e) {
                CrashLogger.getInstance();
                new RuntimeException("err ProcessTrack line:".concat(line), e);
            }
        } else {
            CrashLogger.getInstance();
            new RuntimeException("err ProcessTrack line:".concat(line));
        }
    }
}
