// Stand-in for the crash SDK com.apm.lite (no registry serves it): the processes registered with
// the SDK, read by app.crash.ComponentUtils.isConfigUpdateNeeded.
package com.apm.lite;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class ProcessRegistry {
    public static final ConcurrentLinkedQueue<CrashProcess> processes = new ConcurrentLinkedQueue<>();
}
