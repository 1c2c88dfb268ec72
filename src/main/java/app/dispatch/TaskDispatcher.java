package app.dispatch;

import android.content.Context;
import android.graphics.Typeface;
import android.media.projection.MediaProjection;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.TextureView;
import android.webkit.WebView;

import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.work.impl.workers.ConstraintTrackingWorker;

import com.bytedance.realx.video.EglBase;
import com.obdalio.urbanfriendshipstory.ChatForegroundService;
import com.ss.bytertc.base.media.EglRenderer;
import com.ss.bytertc.base.media.screen.ScreenAudioCaptureAndroidManager;
import com.ss.bytertc.engine.mediaio.CountDownLatchI420Buffer;
import com.ss.bytertc.engine.mediaio.SurfaceEglRender;
import com.ss.bytertc.engine.mediaio.TextureEglRenderer;
import com.ss.bytertc.engine.ui.VideoFrameRender;
import com.ss.bytertc.engine.utils.TextureHelper;

import app.bridge.CameraInterface;
import app.bridge.ChatServiceHolder;
import app.bridge.FileLogger;
import app.bridge.FloatingWindow;
import app.bridge.RealtimeVoiceBridge;
import broadcast.ListenerBroadcaster;
import collection.EntryIterator;
import concurrent.AsyncFuture;
import constants.ResultConstants;
import font.FontLoadCallback;
import work.impl.WorkForegroundRunnable;
import futures.CancellationMarker;
import futures.ResultFuture;
import kotlinsupport.NullChecks;
import listeners.EventListener;
import pet.PetManager;
import profile.HandlerFactory;
import profile.ProfileInstallTask;
import ref.LongPressFlag;
import results.FailureResult;
import scheduling.TokenProcessor;
import tracker.Observer;
import tracker.ObserverRegistry;
import tracker.ObserverWrapper;
import tracker.TrackerOwner;
import tracker.TrackerSettings;
import app.tts.LocalTtsBridge;
import work.ListenableWorkerTask;
import work.WorkToken;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * Runnable that carries a target and an argument and performs one of several
 * deferred actions, selected by {@code kind}.
 */
public final class TaskDispatcher implements Runnable {
    /**
     * Selects the branch in run(). Any value without its own case, including negatives and values
     * above 23, goes to the default branch and must then carry a TextureHelper target and an int[]
     * argument, or the casts throw ClassCastException.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskDispatcher(Object obj, int i4, Object obj2) {
        this.kind = i4;
        this.target = obj;
        this.argument = obj2;
    }

    /**
     * The parameter order differs from the other constructor: the Runnable becomes the argument
     * and obj becomes the target, which matches how cases 0, 4 and 17 read their fields.
     */
    public TaskDispatcher(Runnable runnable, Object obj, int i4) {
        this.kind = i4;
        this.argument = runnable;
        this.target = obj;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:

                TaskGuard androidx_core_app_TaskGuard = (TaskGuard) this.target;

                Runnable runnableRunnable = (Runnable) this.argument;

                androidx_core_app_TaskGuard.getClass();

                // The finally block makes onTaskFinished run even when the task throws. The
                // exception still propagates to the caller after the guard is notified.
                try {// 运行提交的 Runnable 任务，确保任务完成后执行清理工作。
                    runnableRunnable.run();
                } finally {
                    androidx_core_app_TaskGuard.onTaskFinished();
                }

                break;


            case 1:

                ((FontLoadCallback) this.target).onTypefaceLoaded((Typeface) this.argument);

                break;


            case 2:

                ProfileInstallerInitializer androidx_profileinstaller_ProfileInstallerInitializer = (ProfileInstallerInitializer) this.target;
                Context android_content_Context = (Context) this.argument;
                Random generator = new Random();
                androidx_profileinstaller_ProfileInstallerInitializer.getClass();
                // The bound is always 1000, so the delay is 5000 plus 0 to 999 ms. For example, a
                // draw of 412 posts the install task 5412 ms later on the main looper.
                int bound = Math.max(1000, 1);
                int random = generator.nextInt(bound);
                HandlerFactory.create(Looper.getMainLooper()).postDelayed(new ProfileInstallTask(android_content_Context, 0), (long) (random + 5000));

                break;


            case 4:

                Runnable command = (Runnable) this.argument;
                TaskGuard guard = (TaskGuard) this.target;
                NullChecks.requireParameter(command, "$command");
                NullChecks.requireParameter(guard, "this$0");
                // Same contract as case 0: the guard is released whether or not the command
                // completes normally.
                try {
                    command.run();
                } finally {
                    guard.onTaskFinished();
                }

                break;


            case 3:

                TrackerOwner owner = (TrackerOwner) this.target;
                String[] tables = (String[]) this.argument;
                int settingsValue = TrackerSettings.mode;
                NullChecks.requireParameter(owner, "this$0");
                NullChecks.requireParameter(tables, "$tables");
                ObserverRegistry observerRegistry = owner.registry;
                // The registry receives its own copy of the table names, so later writes to the
                // caller's array cannot reach it.
                String[] tablesCopy = (String[]) Arrays.copyOf(tables, tables.length);
                observerRegistry.getClass();
                NullChecks.requireParameter(tablesCopy, "tables");
                // Walks every registered observer while holding the registry lock.
                synchronized (observerRegistry.observers) {
                    Iterator iterator = observerRegistry.observers.iterator();
                    // This loop leaves only through return once the iterator is exhausted, so case
                    // 3 never reaches the case 5 code below it.
                    while (true) {
                        EntryIterator entryIterator = (EntryIterator) iterator;
                        if (!entryIterator.hasNext()) {
                            return;
                        }
                        Map.Entry entry = (Map.Entry) entryIterator.next();
                        NullChecks.requireValue(entry, "(observer, wrapper)");
                        Observer observer = (Observer) entry.getKey();
                        ObserverWrapper wrapper = (ObserverWrapper) entry.getValue();
                        observer.getClass();
                    }
                }


            case 5:

                ListenableWorkerTask workerTask = (ListenableWorkerTask) this.target;
                Future pendingFuture = (AsyncFuture) this.argument;
                // The pending future is cancelled only when the worker's own future already holds
                // a cancellation result. Otherwise it is left untouched.
                if (workerTask.future.result instanceof CancellationMarker) {
                    pendingFuture.cancel(true);
                }

                break;


            case 6:

                TokenProcessor processor = (TokenProcessor) this.target;
                WorkToken token = (WorkToken) this.argument;
                NullChecks.requireParameter(processor, "this$0");
                NullChecks.requireParameter(token, "$token");
                // 3 is handed to the sink unchanged. The sink defines what it means.
                processor.sink.handle(token, 3);

                break;


            case 7:

                List listenersList = (List) this.target;
                ListenerBroadcaster listenerBroadcaster = (ListenerBroadcaster) this.argument;
                NullChecks.requireParameter(listenersList, "$listenersList");
                NullChecks.requireParameter(listenerBroadcaster, "this$0");
                // Every listener receives the same event in list order. If one listener throws,
                // the listeners after it are not called.
                for (EventListener listener : (Iterable<EventListener>) listenersList) {
                    listener.onEvent(listenerBroadcaster.event);
                }

                break;


            case 8:

                WorkForegroundRunnable workForegroundRunnable = (WorkForegroundRunnable) this.target;
                ResultFuture settableFuture_k = (ResultFuture) this.argument;
                // The foreground-info request is forwarded only while the worker future is not
                // cancelled. Otherwise the target future is cancelled as well.
                if (!(workForegroundRunnable.future.result instanceof CancellationMarker)) {
                    settableFuture_k.setFuture(workForegroundRunnable.configuration.requestForegroundInfo());
                } else {
                    settableFuture_k.cancel(true);
                }

                break;


            case 9:

                ConstraintTrackingWorker constraintTrackingWorker = (ConstraintTrackingWorker) this.target;
                AsyncFuture listenableFutureInner = (AsyncFuture) this.argument;
                NullChecks.requireParameter(constraintTrackingWorker, "this$0");
                NullChecks.requireParameter(listenableFutureInner, "$innerFuture");

                // The flag check and the future completion happen under the worker's lock. Any
                // code that changes areConstraintsUnmet under the same lock therefore sees one
                // consistent outcome.
                synchronized (constraintTrackingWorker.lock) {
                    if (constraintTrackingWorker.areConstraintsUnmet) {
                        ResultFuture settableFuture = constraintTrackingWorker.future;
                        NullChecks.requireValue(settableFuture, "future");
                        String tag = ResultConstants.tag;
                        ((ResultFuture) settableFuture).set(new FailureResult());
                    }else {
                        constraintTrackingWorker.future.setFuture(listenableFutureInner);
                    }
                }

                break;


            case 10:

                WebView webView = (WebView) this.target;
                String jsCode = (String) this.argument;
                NullChecks.requireParameter(webView, "$webView");
                NullChecks.requireParameter(jsCode, "$jsCode");

                // Script failures are logged and swallowed, so the Runnable never throws from this
                // case.
                try {
                    webView.evaluateJavascript(jsCode, null);
                } catch (Exception e) {
                    FileLogger.INSTANCE.error("AndroidMemoryManager", "执行JS回调失败", e);
                }

                break;


            case 11:
                final CameraInterface cameraInterface = (CameraInterface) this.target;
                final String escapedMessage = (String) this.argument;
                NullChecks.requireParameter(cameraInterface, "this$0");
                NullChecks.requireParameter(escapedMessage, "$escapedMessage");

                // escapedMessage is placed inside a single-quoted JS string, so it must already be
                // escaped for that context. callbackFunction is inserted three times as a property
                // name on window. When no such function exists, the script only writes to the
                // console.
                String js = NullChecks.stripIndent("\n                (function() {\n                    try {\n                        if (typeof window." +
                        cameraInterface.callbackFunction +
                                " === 'function') {\n                            window." +
                                cameraInterface.callbackFunction +
                                "({success: false, error: '" +
                                escapedMessage +
                                "'});\n                        } else {\n                            console.error('回调函数不存在: " +
                                cameraInterface.callbackFunction +
                                "');\n                        }\n                    } catch (e) {\n                        console.error('执行错误回调失败:', e);\n                    }\n                })();\n            ");

                cameraInterface.webView.evaluateJavascript(js, null);

                break;


            case 12:

                LongPressFlag longPressFlag = (LongPressFlag) this.target;
                FloatingWindow floatingWindow = (FloatingWindow) this.argument;
                NullChecks.requireParameter(longPressFlag, "$longPressTriggered");
                NullChecks.requireParameter(floatingWindow, "this$0");
                // The flag is set before the callback check, so a long press counts as handled
                // even when no service holder is attached.
                longPressFlag.triggered = true;
                ChatServiceHolder holder = floatingWindow.callback;
                if (holder != null) {
                    FileLogger.INSTANCE.debug("ChatForegroundService", "悬浮球长按，停止桌面宠物");
                    boolean serviceRunning = ChatForegroundService.isRunning;
                    PetManager.stop(holder.service);
                }

                break;


            case 13:

                RealtimeVoiceBridge realtimeVoiceBridge = (RealtimeVoiceBridge) this.target;
                Throwable throwable = (Exception) this.argument;
                NullChecks.requireParameter(realtimeVoiceBridge, "this$0");
                NullChecks.requireParameter(throwable, "$e");
                // 回调JS错误信息
                String msg = "\"Recording thread error: " + throwable.getMessage() + "\"";
                realtimeVoiceBridge.callBridgeFunction("onRecordingError", msg);

                break;


            case 14:

                LocalTtsBridge localTtsBridge = (LocalTtsBridge) this.target;
                String javascript = (String) this.argument;
                NullChecks.requireParameter(localTtsBridge, "this$0");
                NullChecks.requireParameter(javascript, "$js");
                // Once the bridge is released, the script is dropped instead of being run on its
                // WebView.
                if (!localTtsBridge.released) {
                    localTtsBridge.webView.evaluateJavascript(javascript, null);
                }


                break;


            case 15:

                EglRenderer eglRenderer15 = (EglRenderer) this.target;
                CountDownLatch latch = (CountDownLatch) this.argument;
                // Cases 15 through 23 and the default branch only cast the pair and pass it to the
                // matching static method on the target's type. Their order and meaning are set
                // there.
                EglRenderer.h(eglRenderer15, latch);

                break;


            case 16:

                EglRenderer eglRenderer16 = (EglRenderer) this.target;
                Looper lp16 = (Looper) this.argument;
                EglRenderer.f(eglRenderer16, lp16);

                break;


            case 17:

                EglRenderer eglRenderer17 = (EglRenderer) this.target;
                Runnable run17 = (Runnable) this.argument;
                EglRenderer.b(eglRenderer17, run17);

                break;


            case 18:

                ScreenAudioCaptureAndroidManager screenAudioCaptureAndroidManager = (ScreenAudioCaptureAndroidManager) this.target;
                MediaProjection mediaProjection = (MediaProjection) this.argument;
                ScreenAudioCaptureAndroidManager.a(screenAudioCaptureAndroidManager, mediaProjection);

                break;


            case 19:

                CountDownLatchI420Buffer countDownLatchI420Buffer = (CountDownLatchI420Buffer) this.target;
                Runnable task = (Runnable) this.argument;
                CountDownLatchI420Buffer.a(countDownLatchI420Buffer, task);

                break;


            case 20:

                SurfaceEglRender surfaceEglRender = (SurfaceEglRender) this.target;
                SurfaceView surfaceView = (SurfaceView) this.argument;
                SurfaceEglRender.i(surfaceEglRender, surfaceView);

                break;


            case 21:

                // Unlike the other cases here, target and argument are swapped: the CountDownLatch
                // is the target and the Runnable is the argument.
                Runnable runnable = (Runnable) this.argument;
                CountDownLatch countDownLatch = (CountDownLatch) this.target;
                TextureEglRenderer.i(runnable, countDownLatch);

                break;


            case 22:

                TextureEglRenderer textureEglRenderer = (TextureEglRenderer) this.target;
                TextureView textureView = (TextureView) this.argument;
                TextureEglRenderer.k(textureEglRenderer, textureView);

                break;


            case 23:

                VideoFrameRender videoFrameRender = (VideoFrameRender) this.target;
                EglBase.Context context = (EglBase.Context) this.argument;
                VideoFrameRender.e(videoFrameRender, context);

                break;


            default:
                TextureHelper textureHelper = (TextureHelper) this.target;
                int[] textureIds = (int[]) this.argument;
                TextureHelper.h(textureHelper, textureIds);
                break;

        }
    }
}
