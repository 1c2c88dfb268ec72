package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import json.JsonObject;

/**
 * Bridge exposed to page JavaScript. It checks for the WeChat app and opens its mini program, and
 * returns each result as a JSON string.
 */
public final class WeChatBridge {
    public final Context context;

    public WeChatBridge(Context context) {
        this.context = context;
    }

    /**
     * Returns true only when the package lookup succeeds. A missing package yields false instead
     * of throwing.
     */
    @JavascriptInterface
    public final boolean isWeChatInstalled() {
        try {
            this.context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    @JavascriptInterface
    public final String openMiniProgram() {
        try {
            if (!isWeChatInstalled()) {
                JsonObject obj = new JsonObject();
                obj.putBoolean("success", false);
                // put takes the value first and the key second, the reverse of putBoolean.
                obj.put("未检测到微信，请先安装微信", "message");
                String jSONObject = obj.toString();
                return jSONObject;
            }
            Uri parse = Uri.parse("weixin://dl/business/?appid=YOUR_WECHAT_APP_ID&path=&env_version=release");
            Intent intent = new Intent("android.intent.action.VIEW", parse);
            // FLAG_ACTIVITY_NEW_TASK is needed because the stored context may not be an Activity.
            intent.addFlags(268435456);
            this.context.startActivity(intent);
            JsonObject obj = new JsonObject();
            obj.putBoolean("success", true);
            obj.put("正在打开小程序...", "message");
            String jSONObject2 = obj.toString();
            return jSONObject2;
        } catch (Exception e) {
            FileLogger.INSTANCE.error("WeChatBridge", "打开微信小程序失败", e);
            JsonObject obj = new JsonObject();
            obj.putBoolean("success", false);
            obj.put("打开小程序失败: " + e.getMessage(), "message");
            String jSONObject3 = obj.toString();
            return jSONObject3;
        }
    }
}
