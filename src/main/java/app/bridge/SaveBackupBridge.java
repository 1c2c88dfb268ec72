/*
 * Stores game save JSON per slot in the native_save_backup SharedPreferences file, with a
 * timestamp and a version under keys built by slotKey, and exposes write, check, restore and clear
 * operations to the page. Every write goes through commit, so each returned boolean is the
 * synchronous result of the disk write. Slot 1 is special: restore falls back to the legacy
 * save_data key and clear removes that key too, keeping the two consistent. The bridge methods
 * catch and log exceptions and turn them into false, null or an error JSON.
 */
package app.bridge;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * WebView 原生存档备份 Bridge
 *
 * 使用 SharedPreferences 进行存档备份
 *
 * 槽位键名格式为 save_data_slot_{slotId}
 * 兼容旧的 slotId="1" 默认备份（使用旧的键名 save_data）
 */
public final class SaveBackupBridge {

    public final Context context;
    /**
     * Holds the preferences instance created on first access; every method then shares that one
     * instance.
     */
    public final Lazy prefs;

    /**
     * 获取延迟创建的 SharedPreferences 实例
     */
    public final SharedPreferences getSharedPreferences() {
        return (SharedPreferences) prefs.getValue();
    }

    public SaveBackupBridge(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;

        // 延迟创建 SharedPreferences
        this.prefs = LazyKt.lazy(() -> context.getSharedPreferences("native_save_backup", Context.MODE_PRIVATE));
    }

    /**
     * 获取槽位对应的 SharedPreferences key
     *
     * @param baseKey 基础键名
     * @param slotId 槽位ID
     * @return SP key 名称
     */
    public static String slotKey(String baseKey, String slotId) {
        // Examples: ("save_data","2") gives save_data_slot_2, while a blank slotId gives plain
        // save_data, the same key that slot 1 falls back to.
        if (StringsKt.isBlank(slotId)) {
            return baseKey;
        }
        return baseKey + "_slot_" + slotId;
    }

    /**
     * 备份存档到 SharedPreferences
     *
     * @param slotId 槽位ID
     * @param saveDataJson 存档 JSON 字符串
     * @return 是否备份成功
     *
     * 写入分槽键 save_data_slot_{slotId}，并记录备份时间和版本
     */
    @JavascriptInterface
    public final boolean backupSaveData(String slotId, String saveDataJson) {
        // Null arguments from the page make these checks throw before the try, so that case is not
        // turned into false.
        Intrinsics.checkNotNullParameter(slotId, "slotId");
        Intrinsics.checkNotNullParameter(saveDataJson, "saveDataJson");
        try {
            // Parsing first rejects malformed JSON: the exception is caught, false is returned and
            // nothing is written. The parsed object is used only for its version field, which
            // defaults to 1.0.0.
            JSONObject saveDataObject = new JSONObject(saveDataJson);
            SharedPreferences.Editor edit = getSharedPreferences().edit();

            String key = slotKey("save_data", slotId);
            edit.putString(key, saveDataJson);
            edit.putLong(slotKey("backup_timestamp", slotId), System.currentTimeMillis());
            edit.putString(slotKey("backup_version", slotId), saveDataObject.optString("version", "1.0.0"));
            // All three keys are written in one commit, so save data, timestamp and version land
            // together or not at all.
            boolean commit = edit.commit();

            if (commit) {
                FileLogger.INSTANCE.debug("NativeSaveBackup", "槽位" + slotId + "存档备份成功: " + saveDataJson.length() + " 字节");
            } else {
                FileLogger.INSTANCE.error("NativeSaveBackup", "槽位" + slotId + "存档备份失败: commit() 返回 false", null);
            }
            // false means the commit failed and is logged as an error; the data may then not be on
            // disk.
            return commit;

        } catch (Exception e) {
            FileLogger.INSTANCE.error("NativeSaveBackup", "槽位" + slotId + "存档备份异常", e);
            return false;
        }
    }

    /**
     * 检查存档备份是否存在
     *
     * @param slotId 槽位ID
     * @return 是否存在备份
     */
    @JavascriptInterface
    public final boolean hasBackup(String slotId) {
        Intrinsics.checkNotNullParameter(slotId, "slotId");
        try {
            // Checks only the per-slot key, so a slot 1 save kept only under the legacy key
            // reports false here.
            return getSharedPreferences().contains(slotKey("save_data", slotId));
        } catch (Exception e) {
            FileLogger.INSTANCE.error("NativeSaveBackup", "检查槽位" + slotId + "备份异常", e);
            return false;
        }
    }

    /**
     * 恢复存档
     *
     * @param slotId 槽位ID
     * @return 存档 JSON 字符串，无备份返回 null
     *
     * 先查分槽键；slotId="1" 未找到时回退旧键 save_data（兼容迁移）
     */
    @JavascriptInterface
    public final String restoreSaveData(String slotId) {
        Intrinsics.checkNotNullParameter(slotId, "slotId");
        try {
            String saveData = getSharedPreferences().getString(slotKey("save_data", slotId), null);

            // slot1 兼容旧数据：如果分槽键没有数据，回退到旧键 save_data
            if (saveData == null && Intrinsics.areEqual(slotId, "1")) {
                saveData = getSharedPreferences().getString("save_data", null);
                if (saveData != null) {
                    FileLogger.INSTANCE.debug("NativeSaveBackup", "槽位1从旧全局备份恢复（迁移兼容）");
                }
            }

            if (saveData != null) {
                // Timestamp and version are read only for the log; with the legacy fallback they
                // come from slot-1 keys that may be absent, giving 0 and unknown.
                String timestampKey = slotKey("backup_timestamp", slotId);
                String versionKey = slotKey("backup_version", slotId);
                long timestamp = getSharedPreferences().getLong(timestampKey, 0L);
                String version = getSharedPreferences().getString(versionKey, "unknown");

                FileLogger.INSTANCE.debug("NativeSaveBackup", "槽位" + slotId + "存档恢复成功: 版本=" + version + ", 时间=" + new Date(timestamp));
            } else {
                FileLogger.INSTANCE.debug("NativeSaveBackup", "槽位" + slotId + "没有找到备份存档");
            }
            // null means no backup under either key, or a read failure caught below.
            return saveData;
        } catch (Exception e) {
            FileLogger.INSTANCE.error("NativeSaveBackup", "槽位" + slotId + "存档恢复异常", e);
            return null;
        }
    }

    /**
     * 清除备份
     *
     * @param slotId 槽位ID
     * @return 是否成功清除
     */
    @JavascriptInterface
    public final boolean clearBackup(String slotId) {
        Intrinsics.checkNotNullParameter(slotId, "slotId");
        try {
            // The three per-slot keys are removed through one editor, so they disappear together.
            SharedPreferences.Editor edit = getSharedPreferences().edit();
            edit.remove(slotKey("save_data", slotId));
            edit.remove(slotKey("backup_timestamp", slotId));
            edit.remove(slotKey("backup_version", slotId));
            // slot1 的旧全局备份一并清除，否则恢复时会回退到它
            if (Intrinsics.areEqual(slotId, "1")) {
                edit.remove("save_data");
            }
            boolean commit = edit.commit();

            if (commit) {
                FileLogger.INSTANCE.debug("NativeSaveBackup", "槽位" + slotId + "备份已清除");
            } else {
                FileLogger.INSTANCE.error("NativeSaveBackup", "清除槽位" + slotId + "备份失败", null);
            }
            return commit;

        } catch (Exception e) {
            FileLogger.INSTANCE.error("NativeSaveBackup", "清除槽位" + slotId + "备份异常", e);
            return false;
        }
    }

    /**
     * 获取备份信息
     *
     * @param slotId 槽位ID
     * @return 备份信息 JSON 字符串
     */
    @JavascriptInterface
    public final String getBackupInfo(String slotId) throws JSONException {
        Intrinsics.checkNotNullParameter(slotId, "slotId");
        try {
            String keyData = slotKey("save_data", slotId);
            String timestampKey = slotKey("backup_timestamp", slotId);
            String versionKey = slotKey("backup_version", slotId);

            // Missing keys give timestamp 0 and version unknown, and date becomes N/A when the
            // timestamp is 0. hasBackup here is also decided by the per-slot key alone.
            long timestamp = getSharedPreferences().getLong(timestampKey, 0L);
            String version = getSharedPreferences().getString(versionKey, "unknown");
            boolean hasBackup = getSharedPreferences().contains(keyData);

            JSONObject info = new JSONObject();
            info.put("hasBackup", hasBackup);
            info.put("slotId", slotId);
            info.put("timestamp", timestamp);
            info.put("version", version);
            info.put("date", timestamp > 0 ? new Date(timestamp).toString() : "N/A");

            return info.toString();

        } catch (Exception e) {
            FileLogger.INSTANCE.error("NativeSaveBackup", "获取槽位" + slotId + "备份信息异常", e);

            // The fallback object has no timestamp, version or date fields; building it can itself
            // throw JSONException, which the method declares.
            JSONObject errorInfo = new JSONObject();
            errorInfo.put("hasBackup", false);
            errorInfo.put("slotId", slotId);
            errorInfo.put("error", e.getMessage());
            return errorInfo.toString();
        }
    }

    /**
     * 紧急保存：同步覆盖写入槽位存档
     *
     * @param slotId 槽位ID
     * @param saveDataJson 存档 JSON 字符串
     * @return 是否保存成功
     *
     * 与 backupSaveData 的区别：
     * - 同步写入（commit 而非 apply），确保保存完成
     * - 不写 backup_version 等元信息，减少操作量
     */
    @JavascriptInterface
    public final boolean emergencySave(String slotId, String saveDataJson) {
        Intrinsics.checkNotNullParameter(slotId, "slotId");
        Intrinsics.checkNotNullParameter(saveDataJson, "saveDataJson");
        try {
            FileLogger.INSTANCE.debug("NativeSaveBackup", "执行槽位" + slotId + "紧急保存...");
            // No JSON parsing happens here, so any string is stored as given; since backup_version
            // is not touched, an earlier version value stays next to the new data.
            SharedPreferences.Editor edit = getSharedPreferences().edit();
            edit.putString(slotKey("save_data", slotId), saveDataJson);
            edit.putLong(slotKey("backup_timestamp", slotId), System.currentTimeMillis());
            boolean commit = edit.commit();
            if (commit) {
                FileLogger.INSTANCE.debug("NativeSaveBackup", "槽位" + slotId + "紧急保存完成");
            } else {
                FileLogger.INSTANCE.error("NativeSaveBackup", "槽位" + slotId + "紧急保存失败: commit() 返回 false", null);
            }
            return commit;
        } catch (Exception e) {
            FileLogger.INSTANCE.error("NativeSaveBackup", "槽位" + slotId + "紧急保存失败", e);
            return false;
        }
    }
}
