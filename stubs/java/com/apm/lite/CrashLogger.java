// Stand-in for the crash SDK com.apm.lite (no registry serves it): the SDK's logger singleton,
// which app.crash.ProcessTrackLine fetches.
package com.apm.lite;

public final class CrashLogger {
    private static final CrashLogger INSTANCE = new CrashLogger();

    public static CrashLogger getInstance() {
        return INSTANCE;
    }
}
