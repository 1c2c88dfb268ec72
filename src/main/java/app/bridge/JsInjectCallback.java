/*
 * Receives the result of the environment script injected when a page finishes loading. It logs
 * that result and then sets the activity's isGameInitialized flag.
 */
package app.bridge;

import android.webkit.ValueCallback;

import com.obdalio.urbanfriendshipstory.MainActivity;

public final class JsInjectCallback implements ValueCallback {
    public final MainActivity activity;

    public JsInjectCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String result = (String) value;
        MainActivity activity = this.activity;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(activity, "this$0");
        FileLogger fileLogger = FileLogger.INSTANCE;
        fileLogger.debug("MainActivity", "JavaScript\u6ce8\u5165\u7ed3\u679c: " + result);
        fileLogger.live2d("MainActivity", "Android\u73af\u5883\u6ce8\u5165\u5b8c\u6210\uff0cLive2D\u65e5\u5fd7\u6865\u5df2\u5c31\u7eea", null);
        // The flag is set whatever the script returned, even when the script's own try/catch
        // logged a failure, because the value is never inspected.
        activity.isGameInitialized = true;
        fileLogger.debug("MainActivity", "\u6e38\u620f\u521d\u59cb\u5316\u5b8c\u6210\uff0cisGameInitialized = true");
    }
}
