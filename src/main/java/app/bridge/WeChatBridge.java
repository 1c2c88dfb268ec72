package app.bridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import org.json.JSONException;
import org.json.JSONObject;

public final class WeChatBridge {
    public final Context context;

    public WeChatBridge(Context context) {
        this.context = context;
    }

    @JavascriptInterface
    public final boolean isWeChatInstalled() {
        try {
            // Any installed package with this name counts; flags 0 asks for no extra package
            // details, and a missing package throws NameNotFoundException.
            this.context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }

    @JavascriptInterface
    public final String openMiniProgram() throws JSONException {
        try {
            if (!isWeChatInstalled()) {
                JSONObject result = new JSONObject();
                result.put("success", false);
                result.put("message", "未检测到微信，请先安装微信");
                return result.toString();
            }
            Uri uri = Uri.parse("weixin://dl/business/?appid=YOUR_WECHAT_APP_ID&path=&env_version=release");
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            // NEW_TASK is required because context may not be an Activity. If no app handles the
            // link, startActivity throws ActivityNotFoundException, which the catch turns into a
            // failure result.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.context.startActivity(intent);
            JSONObject result = new JSONObject();
            result.put("success", true);
            result.put("message", "正在打开小程序...");
            return result.toString();
        } catch (Exception e) {
            FileLogger.INSTANCE.error("WeChatBridge", "打开微信小程序失败", e);
            JSONObject result = new JSONObject();
            result.put("success", false);
            result.put("message", "打开小程序失败: " + e.getMessage());
            return result.toString();
        }
    }
}
