// Stand-in for the crash SDK com.apm.lite (no registry serves it): the SDK's single background
// worker thread, created by app.crash.ComponentUtils.getWorker.
package com.apm.lite;

import android.os.HandlerThread;

public final class WorkerHolder {
    public final HandlerThread thread = new HandlerThread("apm-worker");
}
