/*
 * JavaScript interface that lists TRPG mission cards and reads or deletes their files. A mission
 * is any folder whose registry.json has an id. scanTRPGMissions collects missions from the bundled
 * assets under assets/TRPG and then from the app's external TRPG folder. It returns {success,
 * missions} JSON, where each entry has id, name and path, plus external:true for folders found
 * outside the assets. Absolute paths passed to readMissionFile and deleteExternalMission are
 * accepted only when their canonical path lies inside the external folder. Most failures come back
 * in the return value or in the log rather than as exceptions.
 */
package app.bridge;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import kotlin.io.FilesKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TrpgBridge {
    /**
     * Supplies both the asset manager and the external files directory used by every method.
     */
    public final Context context;

    public TrpgBridge(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
    }

    @android.webkit.JavascriptInterface
    public final String scanTRPGMissions() throws JSONException {
        try {
            JSONArray missions = new JSONArray();
            // Names come back relative to assets/TRPG. A null listing is treated as an empty
            // folder.
            String[] list = this.context.getAssets().list("assets/TRPG");
            if (list == null) {
                list = new String[0];
            }
            System.out.println("[TRPGBridge] \u626b\u63cf\u76ee\u5f55: assets/TRPG, \u53d1\u73b0 " + list.length + " \u4e2a\u9879\u76ee");
            for (String entry : list) {
                // The top-level missions.json is skipped as a mission entry.
                if (!Intrinsics.areEqual(entry, "missions.json")) {
                    String registryPath = "assets/TRPG/" + entry + "/registry.json";
                    try {
                        // readAssetFile returns null when an entry has no registry.json, for
                        // example a plain file, so such entries are skipped silently.
                        String registryContent = readAssetFile(registryPath);
                        if (registryContent != null) {
                            JSONObject registry = new JSONObject(registryContent);
                            // Registries without an id are ignored. A missing name falls back to
                            // the folder name, so folder intro with no name is listed as intro.
                            if (registry.has("id")) {
                                JSONObject mission = new JSONObject();
                                mission.put("id", registry.get("id"));
                                mission.put("name", registry.optString("name", entry));
                                mission.put("path", "assets/TRPG/" + entry);
                                missions.put(mission);
                                System.out.println("[TRPGBridge] \u53d1\u73b0\u4efb\u52a1\u5361: " + registry.get("id") + " (" + registry.optString("name", "\u672a\u547d\u540d") + ")");
                            }
                        }
                    } catch (Exception e) {
                        // A malformed registry skips only this entry, and the loop moves on to the
                        // next.
                        System.out.println("[TRPGBridge] \u8df3\u8fc7\u76ee\u5f55 " + entry + ": " + e.getMessage());
                    }
                }
            }
            // External missions are appended after the bundled ones. Ids are not de-duplicated, so
            // the same id can appear twice.
            scanExternalMissions(missions);
            System.out.println("[TRPGBridge] \u5171\u53d1\u73b0 " + missions.length() + " \u4e2a\u4efb\u52a1\u5361");
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("missions", missions);
            return result.toString();
        } catch (Exception e) {
            // On failure the result still carries an empty missions array, so the page can iterate
            // it without a null check.
            System.out.println("[TRPGBridge] \u626b\u63cf\u5931\u8d25: " + e.getMessage());
            JSONObject result = new JSONObject();
            result.put("success", false);
            result.put("error", e.getMessage());
            result.put("missions", new JSONArray());
            return result.toString();
        }
    }

    /**
     * Returns the whole asset as text, or null when it is missing or unreadable. The reader
     * decodes with the default charset.
     */
    public final String readAssetFile(String path) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getAssets().open(path)));
            String text = TextStreamsKt.readText(reader);
            reader.close();
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    public final void scanExternalMissions(JSONArray missions) {
        try {
            File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
            if (externalTRPGDir != null && externalTRPGDir.exists()) {
                File[] externalFolders = externalTRPGDir.listFiles(new LogFileFilter(2));
                // listFiles gives null when the folder cannot be listed, which ends the external
                // scan without adding anything.
                if (externalFolders == null) return;
                System.out.println("[TRPGBridge] \u626b\u63cf\u5916\u90e8\u5b58\u50a8: " + externalTRPGDir.getAbsolutePath() + ", \u53d1\u73b0 " + externalFolders.length + " \u4e2a\u76ee\u5f55");
                for (File folder : externalFolders) {
                    File registryFile = new File(folder, "registry.json");
                    // Folders with no registry.json are skipped without a log line.
                    if (registryFile.exists()) {
                        try {
                            String registryContent = FilesKt.readText(registryFile, Charsets.UTF_8);
                            JSONObject registry = new JSONObject(registryContent);
                            if (registry.has("id")) {
                                JSONObject mission = new JSONObject();
                                mission.put("id", registry.get("id"));
                                mission.put("name", registry.optString("name", folder.getName()));
                                // The absolute path starts with a slash, which is what makes
                                // readMissionFile read it from the external folder instead of the
                                // assets.
                                mission.put("path", folder.getAbsolutePath());
                                mission.put("external", true);
                                missions.put(mission);
                                System.out.println("[TRPGBridge] \u53d1\u73b0\u5916\u90e8\u4efb\u52a1\u5361: " + registry.get("id"));
                            }
                        } catch (Exception e) {
                            System.out.println("[TRPGBridge] \u89e3\u6790\u5916\u90e8\u4efb\u52a1\u5361\u5931\u8d25 " + folder.getName() + ": " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.out.println("[TRPGBridge] \u626b\u63cf\u5916\u90e8\u4efb\u52a1\u5361\u5931\u8d25: " + e.getMessage());
        }
    }

    @android.webkit.JavascriptInterface
    public final String getExternalTRPGPath() {
        File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
        if (externalTRPGDir != null) {
            // mkdirs is not checked. When external storage is unavailable the method returns an
            // empty string.
            if (!externalTRPGDir.exists()) externalTRPGDir.mkdirs();
        }
        return externalTRPGDir != null ? externalTRPGDir.getAbsolutePath() : "";
    }

    @android.webkit.JavascriptInterface
    public final boolean hasExternalTRPGFolder() {
        File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
        if (externalTRPGDir != null && externalTRPGDir.exists()) {
            File[] listFiles = externalTRPGDir.listFiles();
            // Returns true when the folder holds at least one entry of any kind, which need not be
            // a mission with a registry.
            return (listFiles != null && !(listFiles.length == 0));
        }
        return false;
    }

    @android.webkit.JavascriptInterface
    public final String deleteExternalMission(String missionId) throws JSONException {
        Intrinsics.checkNotNullParameter(missionId, "missionId");
        try {
            File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
            if (externalTRPGDir == null) {
                JSONObject json = new JSONObject();
                json.put("success", false);
                json.put("error", "\u65e0\u6cd5\u8bbf\u95ee\u5916\u90e8\u5b58\u50a8");
                return json.toString();
            }
            // missionId names a folder, not a registry id. A value such as ../x resolves outside
            // the base and is rejected below.
            File missionDir = new File(externalTRPGDir, missionId);
            // An escaping path and a missing folder get the same not-found reply.
            if (!isInsideDir(externalTRPGDir, missionDir) || !missionDir.exists()) {
                JSONObject json = new JSONObject();
                json.put("success", false);
                json.put("error", "\u4efb\u52a1\u5361\u4e0d\u5b58\u5728");
                return json.toString();
            }
            // Returns false if any file could not be removed, which can leave the folder partly
            // deleted.
            boolean deleted = FilesKt.deleteRecursively(missionDir);
            System.out.println("[TRPGBridge] \u5220\u9664\u4efb\u52a1\u5361 " + missionId + ": " + deleted);
            JSONObject json = new JSONObject();
            json.put("success", deleted);
            if (!deleted) json.put("error", "\u5220\u9664\u5931\u8d25");
            return json.toString();
        } catch (Exception e) {
            System.out.println("[TRPGBridge] \u5220\u9664\u4efb\u52a1\u5361\u5931\u8d25: " + e.getMessage());
            JSONObject json = new JSONObject();
            json.put("success", false);
            json.put("error", e.getMessage());
            return json.toString();
        }
    }

    /**
     * Canonical paths resolve .. and symlinks before the prefix test. Appending the separator
     * stops a sibling such as TRPG2 from matching a base of TRPG. The base itself does not count
     * as inside, so an empty missionId is rejected.
     */
    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    // Paths starting with "/" are read from the external TRPG folder, all others from the app assets
    @android.webkit.JavascriptInterface
    public final String readMissionFile(String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        try {
            if (!StringsKt.startsWith(filePath, "/", false)) {
                // Asset paths are used as given, for example assets/TRPG/x/registry.json built
                // from a scan result.
                return readAssetFile(filePath);
            }
            File file = new File(filePath);
            File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
            // An absolute path outside the external folder, or one that does not exist, falls
            // through to null without logging.
            if (externalTRPGDir != null && isInsideDir(externalTRPGDir, file) && file.exists()) {
                return FilesKt.readText(file, Charsets.UTF_8);
            }
        } catch (Exception e) {
            // Read and canonicalization errors are logged, and the method then returns null.
            System.out.println("[TRPGBridge] \u8bfb\u53d6\u6587\u4ef6\u5931\u8d25 " + filePath + ": " + e.getMessage());
        }
        return null;
    }

    @android.webkit.JavascriptInterface
    public final String refreshMissions() throws JSONException {
        System.out.println("[TRPGBridge] \u70ed\u91cd\u8f7d\u4efb\u52a1\u5361\u5217\u8868...");
        // Each call rescans both the assets and the external folder, because nothing is cached
        // between calls.
        return scanTRPGMissions();
    }
}
