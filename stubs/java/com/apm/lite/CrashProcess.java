// Stand-in for the crash SDK com.apm.lite (no registry serves it): one process the SDK watches,
// known by its key.
package com.apm.lite;

public final class CrashProcess {
    private final String key;

    public CrashProcess(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
