package app.crash;

import com.apm.lite.CrashLogger;

public final class ProcessTrackLine {
    public String processName;

    /**
     * Expects exactly three whitespace-separated fields and keeps the second as processName. It
     * stays null otherwise. A leading space yields an empty first field and so four fields.
     */
    public ProcessTrackLine(String line) {
        String[] arrayList = line.split("\\s+");
        if (arrayList.length == 3) {
            String stringList = arrayList[0];
            processName = arrayList[1];

            try {
                Long.parseLong(arrayList[2]);
            } catch (Throwable th) {
                CrashLogger.getInstance();
                new RuntimeException("err ProcessTrack line:".concat(line), th);
            }
        } else {
            CrashLogger.getInstance();
            new RuntimeException("err ProcessTrack line:".concat(line));
        }
    }
}
