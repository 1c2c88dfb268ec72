/*
 * Handles the browser-side events of the activity's WebView. Console output goes to logcat, to
 * FileLogger and, when the activity flags it, to the live2d log. Geolocation prompts are always
 * refused, and other permission requests are granted in full only after privacy consent.
 * File-input requests are handed to the activity's launcher, with the activity's
 * fileChooserCallback field holding the single pending answer. The console, permission and
 * file-chooser handlers catch their own exceptions so a failure there does not reach the WebView.
 */
package app.bridge;

import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.obdalio.urbanfriendshipstory.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class MainWebChromeClient extends WebChromeClient {
    public final MainActivity activity;

    public MainWebChromeClient(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        String message;
        String name;
        int lineNumber;
        String sourceId;
        try {
            if (consoleMessage != null) {
                message = consoleMessage.message();
            } else {
                message = null;
            }
            if (message == null) {
                message = "";
            }
            ConsoleMessage.MessageLevel level;
            if (consoleMessage == null || (level = consoleMessage.messageLevel()) == null || (name = level.name()) == null) {
                name = "LOG";
            }
            if (consoleMessage != null) {
                lineNumber = consoleMessage.lineNumber();
            } else {
                lineNumber = 0;
            }
            if (consoleMessage != null) {
                sourceId = consoleMessage.sourceId();
            } else {
                sourceId = null;
            }
            if (sourceId == null) {
                sourceId = "";
            }
            // Logcat gets only the level and text, such as "JS [ERROR] x is not defined", while
            // the file log also gets the source and line.
            StringBuilder sb = new StringBuilder("JS [");
            sb.append(name);
            sb.append("] ");
            sb.append(message);
            Log.d("WebView", sb.toString());
            FileLogger fileLogger = FileLogger.INSTANCE;
            String logLine = "[" + name + "] " + message + " (at " + sourceId + ":" + lineNumber + ")";
            // writeLog is a static call, so holding the FileLogger instance lock serialises this
            // write against other code that synchronises on that same instance.
            synchronized (fileLogger) {
                Intrinsics.checkNotNullParameter(logLine, "msg");
                FileLogger.writeLog("JS", "WebView", logLine, null);
            }
            if (this.activity.isLive2DConsoleMessage(message, sourceId)) {
                fileLogger.live2d("WebView", "[" + name + "] " + message + " (at " + sourceId + ":" + lineNumber + ")", null);
            }
            // Returns whatever the base class returns, while a failure during logging returns
            // false.
            return super.onConsoleMessage(consoleMessage);
        } catch (Exception e) {
            FileLogger fileLogger2 = FileLogger.INSTANCE;
            fileLogger2.error("MainActivity", "控制台消息处理失败", e);
            fileLogger2.live2d("MainActivity", "控制台消息处理失败", e);
            return false;
        }
    }

    @Override // android.webkit.WebChromeClient
    public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        if (callback != null) {
            // Answers with allow false and retain false, so the origin is refused now and will be
            // asked again on its next request.
            callback.invoke(origin, false, false);
        }
        FileLogger.INSTANCE.debug("MainActivity", "拒绝地理定位请求（使用IP定位）: " + origin);
    }

    @Override // android.webkit.WebChromeClient
    public final void onPermissionRequest(PermissionRequest permissionRequest) {
        try {
            // Without privacy consent the request is denied. With consent, every resource the page
            // asked for is granted at once.
            if (!this.activity.isPrivacyConsentGiven()) {
                if (permissionRequest != null) {
                    permissionRequest.deny();
                }
                FileLogger.INSTANCE.warn("MainActivity", "隐私政策未同意，拒绝WebView权限请求", null);
                return;
            }
            if (permissionRequest != null) {
                permissionRequest.grant(permissionRequest.getResources());
            }
        } catch (Exception e) {
            FileLogger.INSTANCE.error("MainActivity", "WebView权限请求处理失败", e);
        }
    }

    @Override // android.webkit.WebChromeClient
    public final boolean onShowFileChooser(WebView webView, ValueCallback valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        MainActivity mainActivity = this.activity;
        try {
            // A request still waiting is answered with null, which cancels it, before the new
            // callback takes its place. At most one callback is pending at a time.
            ValueCallback previousCallback = mainActivity.fileChooserCallback;
            if (previousCallback != null) {
                previousCallback.onReceiveValue(null);
            }
            mainActivity.fileChooserCallback = valueCallback;
            String[] acceptTypes = fileChooserParams != null ? fileChooserParams.getAcceptTypes() : null;
            String mimeType = "image/*";
            if (acceptTypes != null && (!(acceptTypes.length == 0))) {
                Intrinsics.checkNotNullExpressionValue(acceptTypes[0], "acceptTypes[0]");
                if (acceptTypes[0].length() > 0) {
                    mimeType = acceptTypes[0];
                }
            }
            FileLogger.INSTANCE.debug("MainActivity", "文件选择器打开, MIME类型: " + mimeType);
            mainActivity.fileChooserLauncher.launch(mimeType);
            // Returning true tells the WebView this client will answer the callback, so the answer
            // must come from the launcher's result in the activity.
            return true;
        } catch (Exception e) {
            FileLogger.INSTANCE.error("MainActivity", "打开文件选择器失败", e);
            // If launching fails, the new callback is answered with null and cleared, and
            // returning false hands the request back to the WebView.
            ValueCallback pendingCallback = mainActivity.fileChooserCallback;
            if (pendingCallback != null) {
                pendingCallback.onReceiveValue(null);
            }
            mainActivity.fileChooserCallback = null;
            return false;
        }
    }
}
