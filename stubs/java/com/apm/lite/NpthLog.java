// Stand-in for the crash SDK com.apm.lite (no registry serves it): its log and its nested config
// lookup, as app.crash.ComponentUtils calls them.
package com.apm.lite;

import android.util.Log;

import org.json.JSONObject;

public final class NpthLog {
    /** Follows the keys through nested objects; the last key's value as a string, or null. */
    public static String getNestedString(JSONObject config, String... keys) {
        JSONObject current = config;
        for (int i = 0; current != null && i < keys.length - 1; i++) {
            current = current.optJSONObject(keys[i]);
        }
        return current == null ? null : current.optString(keys[keys.length - 1], null);
    }

    public static void logThrowable(Throwable throwable) {
        Log.w("npth", throwable);
    }

    public static void logDebug(String message) {
        Log.d("npth", message);
    }
}
