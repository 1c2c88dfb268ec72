// Stand-in for the crash SDK com.apm.lite (no registry serves it): finds the app's BuildConfig
// and caches its version fields, for app.dispatch.ModelHolder's common-params fallback.
package com.apm.lite;

import android.content.Context;

import java.lang.reflect.Field;

public final class Utils {
    public static Field versionNameField;
    public static Field versionCodeField;

    /** The app package's BuildConfig class, or null when there is none. */
    public static Class<?> buildConfigClass(Context context) {
        try {
            return Class.forName(context.getPackageName() + ".BuildConfig");
        } catch (ClassNotFoundException e) {
            return null;
        }
    }
}
