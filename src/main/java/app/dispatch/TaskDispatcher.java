/*
 * Runs one deferred action per instance: the constructors store a target, an integer kind and an
 * argument, and run() switches on kind to pick one of five branches. Three branches send
 * JavaScript to a WebView: a given script, a camera error callback, or a script guarded by a TTS
 * bridge's released flag. One sets a long-press flag and stops the pet service, and one reports a
 * recording error through a voice bridge. The fields are final, so every call to run() repeats the
 * same action.
 */
package app.dispatch;

import android.webkit.WebView;

import app.bridge.CameraInterface;
import app.bridge.ChatServiceHolder;
import app.bridge.FileLogger;
import app.bridge.FloatingWindow;
import app.bridge.RealtimeVoiceBridge;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import pet.PetManager;
import app.tts.LocalTtsBridge;

/**
 * Runnable that carries a target and an argument and performs one of several
 * deferred actions, selected by {@code kind}.
 */
public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch in run(). Each case casts target and argument to its own types, or throws
     * ClassCastException; a value without its own case does nothing.
     */
    public final int kind;
    /**
     * The object acted upon in most cases; in case 12 it holds the shared long-press flag, and the
     * floating window is in argument instead.
     */
    public final Object target;
    public final Object argument;

    public TaskDispatcher(Object target, int kind, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * The parameter order differs from the other constructor: the Runnable is stored as the
     * argument.
     */
    public TaskDispatcher(Runnable runnable, Object target, int kind) {
        this.kind = kind;
        this.argument = runnable;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 10:

                WebView webView = (WebView) this.target;
                String jsCode = (String) this.argument;
                // These null checks sit outside the try, so a null webView or script throws to the
                // caller instead of being logged.
                Intrinsics.checkNotNullParameter(webView, "$webView");
                Intrinsics.checkNotNullParameter(jsCode, "$jsCode");

                // Only exceptions from evaluateJavascript are caught and logged; the result
                // callback is null, so the script's return value is discarded.
                try {
                    webView.evaluateJavascript(jsCode, null);
                } catch (Exception e) {
                    FileLogger.INSTANCE.error("AndroidMemoryManager", "执行JS回调失败", e);
                }

                break;


            case 11:
                final CameraInterface cameraInterface = (CameraInterface) this.target;
                final String escapedMessage = (String) this.argument;
                Intrinsics.checkNotNullParameter(cameraInterface, "this$0");
                Intrinsics.checkNotNullParameter(escapedMessage, "$escapedMessage");

                // trimIndent removes the common indentation and the blank first and last lines.
                // The script calls window[callbackFunction] with {success: false, error: ...} only
                // if that is a function, and otherwise logs to the console. The message goes
                // between single quotes unchanged, so it must already be valid inside a JS
                // single-quoted string.
                String js = StringsKt.trimIndent("\n                (function() {\n                    try {\n                        if (typeof window." +
                        cameraInterface.callbackFunction +
                                " === 'function') {\n                            window." +
                                cameraInterface.callbackFunction +
                                "({success: false, error: '" +
                                escapedMessage +
                                "'});\n                        } else {\n                            console.error('回调函数不存在: " +
                                cameraInterface.callbackFunction +
                                "');\n                        }\n                    } catch (e) {\n                        console.error('执行错误回调失败:', e);\n                    }\n                })();\n            ");

                // The script runs on cameraInterface's own webView, not on one passed in argument.
                cameraInterface.webView.evaluateJavascript(js, null);

                break;


            case 12:

                kotlin.jvm.internal.Ref.BooleanRef longPressFlag = (kotlin.jvm.internal.Ref.BooleanRef) this.target;
                FloatingWindow floatingWindow = (FloatingWindow) this.argument;
                Intrinsics.checkNotNullParameter(longPressFlag, "$longPressTriggered");
                Intrinsics.checkNotNullParameter(floatingWindow, "this$0");
                // The flag is set before the holder check, so it reads true even when no service
                // is bound and the pet is not stopped.
                longPressFlag.element = true;
                ChatServiceHolder holder = floatingWindow.serviceHolder;
                if (holder != null) {
                    FileLogger.INSTANCE.debug("ChatForegroundService", "悬浮球长按，停止桌面宠物");
                    PetManager.stop(holder.service);
                }

                break;


            case 13:

                RealtimeVoiceBridge realtimeVoiceBridge = (RealtimeVoiceBridge) this.target;
                Throwable throwable = (Exception) this.argument;
                Intrinsics.checkNotNullParameter(realtimeVoiceBridge, "this$0");
                Intrinsics.checkNotNullParameter(throwable, "$e");
                // 回调JS错误信息
                String msg = "\"Recording thread error: " + throwable.getMessage() + "\"";
                realtimeVoiceBridge.callBridgeFunction("onRecordingError", msg);

                break;


            case 14:

                LocalTtsBridge localTtsBridge = (LocalTtsBridge) this.target;
                String javascript = (String) this.argument;
                Intrinsics.checkNotNullParameter(localTtsBridge, "this$0");
                Intrinsics.checkNotNullParameter(javascript, "$js");
                // Once the bridge is released, the script is silently dropped instead of reaching
                // its WebView.
                if (!localTtsBridge.released) {
                    localTtsBridge.webView.evaluateJavascript(javascript, null);
                }


                break;


        }
    }
}
