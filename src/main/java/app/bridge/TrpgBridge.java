package app.bridge;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public final class TrpgBridge {
    public final Context context;

    public TrpgBridge(Context context) {
        y3.b_2.F(context, "context");
        this.context = context;
    }

    @android.webkit.JavascriptInterface
    public final String scanTRPGMissions() {
        try {
            q6.a_2 missions = new q6.a_2();
            String[] list = this.context.getAssets().list("assets/TRPG");
            if (list == null) {
                list = new String[0];
            }
            System.out.println("[TRPGBridge] \u626b\u63cf\u76ee\u5f55: assets/TRPG, \u53d1\u73b0 " + list.length + " \u4e2a\u9879\u76ee");
            for (String str2 : list) {
                if (!y3.b_2.q(str2, "missions.json")) {
                    String registryPath = "assets/TRPG/" + str2 + "/registry.json";
                    try {
                        String registryContent = readAssetFile(registryPath);
                        if (registryContent != null) {
                            q6.c_2 registry = new q6.c_2(registryContent);
                            if (registry.g("id")) {
                                q6.c_2 mission = new q6.c_2();
                                mission.v(registry.f("id"), "id");
                                mission.v(registry.t("name", str2), "name");
                                mission.v("assets/TRPG/" + str2, "path");
                                missions.i(mission);
                                System.out.println("[TRPGBridge] \u53d1\u73b0\u4efb\u52a1\u5361: " + registry.f("id") + " (" + registry.t("name", "\u672a\u547d\u540d") + ")");
                            }
                        }
                    } catch (Exception e) {
                        System.out.println("[TRPGBridge] \u8df3\u8fc7\u76ee\u5f55 " + str2 + ": " + e.getMessage());
                    }
                }
            }
            scanExternalMissions(missions);
            System.out.println("[TRPGBridge] \u5171\u53d1\u73b0 " + missions.d() + " \u4e2a\u4efb\u52a1\u5361");
            q6.c_2 result = new q6.c_2();
            result.w("success", true);
            result.v(missions, "missions");
            return result.toString();
        } catch (Exception e2) {
            System.out.println("[TRPGBridge] \u626b\u63cf\u5931\u8d25: " + e2.getMessage());
            q6.c_2 result = new q6.c_2();
            result.w("success", false);
            result.v(e2.getMessage(), "error");
            result.v(new q6.a_2(), "missions");
            return result.toString();
        }
    }

    public final String readAssetFile(String str) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(this.context.getAssets().open(str)));
            String text = b3.a_2.v0(reader);
            reader.close();
            return text;
        } catch (Exception e) {
            return null;
        }
    }

    public final void scanExternalMissions(q6.a_2 missions) {
        try {
            File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
            if (externalTRPGDir != null && externalTRPGDir.exists()) {
                File[] externalFolders = externalTRPGDir.listFiles(new LogFileFilter(2));
                if (externalFolders == null) return;
                System.out.println("[TRPGBridge] \u626b\u63cf\u5916\u90e8\u5b58\u50a8: " + externalTRPGDir.getAbsolutePath() + ", \u53d1\u73b0 " + externalFolders.length + " \u4e2a\u76ee\u5f55");
                for (File folder : externalFolders) {
                    File registryFile = new File(folder, "registry.json");
                    if (registryFile.exists()) {
                        try {
                            String registryContent = k4.a_2.R(registryFile);
                            q6.c_2 registry = new q6.c_2(registryContent);
                            if (registry.g("id")) {
                                q6.c_2 mission = new q6.c_2();
                                mission.v(registry.f("id"), "id");
                                mission.v(registry.t("name", folder.getName()), "name");
                                mission.v(folder.getAbsolutePath(), "path");
                                mission.w("external", true);
                                missions.i(mission);
                                System.out.println("[TRPGBridge] \u53d1\u73b0\u5916\u90e8\u4efb\u52a1\u5361: " + registry.f("id"));
                            }
                        } catch (Exception e) {
                            System.out.println("[TRPGBridge] \u89e3\u6790\u5916\u90e8\u4efb\u52a1\u5361\u5931\u8d25 " + folder.getName() + ": " + e.getMessage());
                        }
                    }
                }
            }
        } catch (Exception e2) {
            System.out.println("[TRPGBridge] \u626b\u63cf\u5916\u90e8\u4efb\u52a1\u5361\u5931\u8d25: " + e2.getMessage());
        }
    }

    @android.webkit.JavascriptInterface
    public final String getExternalTRPGPath() {
        File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
        if (externalTRPGDir != null) {
            if (!externalTRPGDir.exists()) externalTRPGDir.mkdirs();
        }
        return externalTRPGDir != null ? externalTRPGDir.getAbsolutePath() : "";
    }

    @android.webkit.JavascriptInterface
    public final boolean hasExternalTRPGFolder() {
        File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
        if (externalTRPGDir != null && externalTRPGDir.exists()) {
            File[] listFiles = externalTRPGDir.listFiles();
            return (listFiles != null && !(listFiles.length == 0));
        }
        return false;
    }

    @android.webkit.JavascriptInterface
    public final String deleteExternalMission(String missionId) {
        y3.b_2.F(missionId, "missionId");
        try {
            File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
            if (externalTRPGDir == null) {
                q6.c_2 json = new q6.c_2();
                json.w("success", false);
                json.v("\u65e0\u6cd5\u8bbf\u95ee\u5916\u90e8\u5b58\u50a8", "error");
                return json.toString();
            }
            File missionDir = new File(externalTRPGDir, missionId);
            if (!isInsideDir(externalTRPGDir, missionDir) || !missionDir.exists()) {
                q6.c_2 json = new q6.c_2();
                json.w("success", false);
                json.v("\u4efb\u52a1\u5361\u4e0d\u5b58\u5728", "error");
                return json.toString();
            }
            boolean deleted = i5.k_2.g0(missionDir);
            System.out.println("[TRPGBridge] \u5220\u9664\u4efb\u52a1\u5361 " + missionId + ": " + deleted);
            q6.c_2 json = new q6.c_2();
            json.w("success", deleted);
            if (!deleted) json.v("\u5220\u9664\u5931\u8d25", "error");
            return json.toString();
        } catch (Exception e) {
            System.out.println("[TRPGBridge] \u5220\u9664\u4efb\u52a1\u5361\u5931\u8d25: " + e.getMessage());
            q6.c_2 json = new q6.c_2();
            json.w("success", false);
            json.v(e.getMessage(), "error");
            return json.toString();
        }
    }

    private static boolean isInsideDir(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }

    // Paths starting with "/" are read from the external TRPG folder, all others from the app assets
    @android.webkit.JavascriptInterface
    public final String readMissionFile(String filePath) {
        y3.b_2.F(filePath, "filePath");
        try {
            if (!r5.j_2.V0(filePath, "/", false)) {
                return readAssetFile(filePath);
            }
            File file = new File(filePath);
            File externalTRPGDir = this.context.getExternalFilesDir("TRPG");
            if (externalTRPGDir != null && isInsideDir(externalTRPGDir, file) && file.exists()) {
                return k4.a_2.R(file);
            }
        } catch (Exception e) {
            System.out.println("[TRPGBridge] \u8bfb\u53d6\u6587\u4ef6\u5931\u8d25 " + filePath + ": " + e.getMessage());
        }
        return null;
    }

    @android.webkit.JavascriptInterface
    public final String refreshMissions() {
        System.out.println("[TRPGBridge] \u70ed\u91cd\u8f7d\u4efb\u52a1\u5361\u5217\u8868...");
        return scanTRPGMissions();
    }
}
