// Stand-in for the crash SDK com.apm.lite (no registry serves it): the SDK's context holder, as
// far as the app's copies of its code (app.crash.ComponentUtils) read it.
package com.apm.lite;

import android.content.Context;

public final class CoreContext {
    /** The application context the SDK was started with; null until something sets it. */
    public static Context context;
}
