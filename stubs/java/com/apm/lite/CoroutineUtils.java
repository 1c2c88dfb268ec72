// Stand-in for the crash SDK com.apm.lite (no registry serves it): the SDK's root folder, under
// which it keeps apmlite/configCrash.
package com.apm.lite;

import android.content.Context;

import java.io.File;

public final class CoroutineUtils {
    public static File getRootDir(Context context) {
        return context.getFilesDir();
    }
}
