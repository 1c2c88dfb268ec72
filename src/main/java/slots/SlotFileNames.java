package slots;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File names under the app's files directory: each save slot's memory database directory, and
 * copies of bundled assets.
 */
public final class SlotFileNames {
    private SlotFileNames() {
    }

    /** The memory database directory of a slot, e.g. memory_core_slot2.db. */
    public static String forSlot(int slot) {
        return "memory_core_slot" + slot + ".db";
    }

    /** Copies assets/assetPath to filesDir/targetName, creating its folders. */
    public static void copyAsset(Context context, String assetPath, String targetName) throws Exception {
        File target = new File(context.getFilesDir(), targetName);
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = context.getAssets().open(assetPath); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }
}
