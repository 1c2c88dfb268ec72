package app.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import com.obdalio.urbanfriendshipstory.NotificationPollWorker;
import com.obdalio.urbanfriendshipstory.PermissionGuideActivity;

import java.util.Collections;

/**
 * WebView 通知轮询 Bridge
 *
 * 提供 JavaScript 接口来控制后台通知轮询
 */
public final class NotificationPollingBridge {

    public final Activity activity;

    public NotificationPollingBridge(Activity activity) {
        y3.b_2.F(activity, "activity");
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
        y3.b_2.F(authToken, "authToken");
        y3.b_2.F(baseUrl, "baseUrl");
        Context c = this.activity;
        y3.b_2.F(c, "context");
        SharedPreferences sp = c.getSharedPreferences("notification_polling", 0);
        sp.edit().putString("auth_token", authToken).apply();
        sp.edit().putString("base_url", baseUrl).apply();
        sp.edit().putBoolean("polling_enabled", true).apply();
        k4.a_2.U(c);
        n1.g0_2 wm = n1.g0_2.w0(c);
        wm.v0(Collections.singletonList(new m1.u_2(NotificationPollWorker.class).a()));
    }

    /**
     * 停止通知轮询
     */
    @JavascriptInterface
    public final void stopPolling() {
        Context c = this.activity;
        y3.b_2.F(c, "context");
        n1.g0_2 wm = n1.g0_2.w0(c);
        // 按名称取消轮询任务
        w1.c_2 cancelTask = new w1.c_2(wm, "notification_poll_work", true);
        wm.r.a(cancelTask);
        c.getSharedPreferences("notification_polling", 0).edit().clear().apply();
    }

    /**
     * 检查轮询是否正在运行
     */
    @JavascriptInterface
    public final boolean isPollingActive() {
        Context c = this.activity;
        y3.b_2.F(c, "context");
        return c.getSharedPreferences("notification_polling", 0).getBoolean("polling_enabled", false);
    }

    /**
     * 显示权限指南页
     */
    @JavascriptInterface
    public final void showPermissionGuide() {
        Intent intent = new Intent(this.activity, PermissionGuideActivity.class);
        intent.addFlags(268435456);
        this.activity.startActivity(intent);
    }

    /**
     * 更新 token
     */
    @JavascriptInterface
    public final void updateToken(String newToken) {
        y3.b_2.F(newToken, "newToken");
        Context c = this.activity;
        y3.b_2.F(c, "context");
        c.getSharedPreferences("notification_polling", 0).edit().putString("auth_token", newToken).apply();
    }
}
