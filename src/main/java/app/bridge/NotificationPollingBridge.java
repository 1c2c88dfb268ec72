/*
 * Exposes polling controls to the page as JavaScript interface methods backed by the
 * notification_polling SharedPreferences file. Starting stores the token, the base URL and an
 * enabled flag, then asks PollingScheduler to schedule. Stopping cancels the
 * notification_poll_work job and wipes that file. isPollingActive only reads the stored flag.
 * updateToken changes only the stored token and leaves scheduling untouched.
 */
package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import androidx.work.WorkManager;

import com.obdalio.urbanfriendshipstory.PermissionGuideActivity;

import kotlin.jvm.internal.Intrinsics;
import support.PollingScheduler;

/**
 * WebView 通知轮询 Bridge
 *
 * 提供 JavaScript 接口来控制后台通知轮询
 */
public final class NotificationPollingBridge {

    public final Activity activity;

    public NotificationPollingBridge(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        this.activity = activity;
    }

    /**
     * 启动通知轮询
     *
     * @param authToken 认证 token
     * @param baseUrl API基础URL
     */
    @JavascriptInterface
    public final void startPolling(String authToken, String baseUrl) {
        // These checks throw if the page passes null, before anything is stored.
        Intrinsics.checkNotNullParameter(authToken, "authToken");
        Intrinsics.checkNotNullParameter(baseUrl, "baseUrl");
        Context c = this.activity;
        Intrinsics.checkNotNullParameter(c, "context");
        SharedPreferences sp = c.getSharedPreferences("notification_polling", Context.MODE_PRIVATE);
        // Each value goes through its own asynchronous apply; the in-memory preferences already
        // hold all three when scheduling starts, even if the disk write is still pending.
        sp.edit().putString("auth_token", authToken).apply();
        sp.edit().putString("base_url", baseUrl).apply();
        sp.edit().putBoolean("polling_enabled", true).apply();
        // Unique periodic work under the name that stopPolling cancels.
        PollingScheduler.startPolling(c);
    }

    /**
     * 停止通知轮询
     */
    @JavascriptInterface
    public final void stopPolling() {
        Context c = this.activity;
        Intrinsics.checkNotNullParameter(c, "context");
        // 按名称取消轮询任务
        WorkManager.getInstance(c).cancelUniqueWork("notification_poll_work");
        // clear() removes every key, so the flag falls back to false and the stored token and URL
        // are gone too.
        c.getSharedPreferences("notification_polling", Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * 检查轮询是否正在运行
     */
    @JavascriptInterface
    public final boolean isPollingActive() {
        Context c = this.activity;
        Intrinsics.checkNotNullParameter(c, "context");
        // Reflects only the stored flag, not the actual state of the WorkManager job.
        return c.getSharedPreferences("notification_polling", Context.MODE_PRIVATE).getBoolean("polling_enabled", false);
    }

    /**
     * 显示权限指南页
     */
    @JavascriptInterface
    public final void showPermissionGuide() {
        Intent intent = new Intent(this.activity, PermissionGuideActivity.class);
        // The guide is launched as a new task from the host activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
    }

    /**
     * 更新 token
     */
    @JavascriptInterface
    public final void updateToken(String newToken) {
        Intrinsics.checkNotNullParameter(newToken, "newToken");
        Context c = this.activity;
        Intrinsics.checkNotNullParameter(c, "context");
        c.getSharedPreferences("notification_polling", Context.MODE_PRIVATE).edit().putString("auth_token", newToken).apply();
    }
}
