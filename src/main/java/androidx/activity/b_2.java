package androidx.activity;

import android.content.Context;
import android.media.AudioRecord;
import android.util.Base64;
import android.util.Log;

import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.work.CoroutineWorker;
import androidx.work.WorkerParameters;
import androidx.work.impl.workers.ConstraintTrackingWorker;
import androidx.work.multiprocess.RemoteCoroutineWorker;

import com.bytedance.realx.video.EglRenderer;
import com.bytedance.realx.video.RXVideoFrameHelper;
import com.bytedance.realx.video.TextureBufferImpl;
import com.bytedance.realx.video.VideoFrame;
import com.bytedance.realx.video.memory.NativeRXVideoFrame;
import com.bytedance.realx.video.memory.NativeTextureVideoMemory;
import com.bytedance.realx.video.memory.RTCVideoMemory;
import com.bytedance.realx.video.memory.RXVideoMemory;
import com.bytedance.realx.video.memory.bridge.WebrtcTextureVideoMemory;
import com.obdalio.urbanfriendshipstory.ChatForegroundService;
import com.obdalio.urbanfriendshipstory.MainActivity;
import com.google.android.material.sidesheet.SideSheetBehavior;
import com.ss.bytertc.audio.device.hwearback.ovm.OVMAuthManager;
import com.ss.bytertc.engine.utils.TextureHelper;

import a0.StringBuilders;

import b4.PetManager;

import app.dispatch.TaskDispatcher;
import app.dispatch.WebViewBridge;

import e4.DropdownDelegate;
import e4.DropdownFieldController;

import m1.DelegateWorker;
import m1.FailureResult;
import m1.Logger;
import m1.ResultStatus;
import m1.StatusResult;
import m1.WorkerFactory;

import n1.WorkManagerHolder;

import n3.SheetSettleTask;

import p0.DragHelper;

import r1.ConstraintChecker;
import r1.ConstraintJobs;

import s5.CancellableJob;
import s5.ConstraintMonitorJob;
import s5.CoroutineDispatcher;

import t1.TrackerSet;

import v1.WorkSpec;
import v1.WorkSpecDao;

import app.bridge.CameraInterface;
import app.bridge.FileLogger;
import app.bridge.JsDispatchRunnable;
import app.bridge.RealtimeVoiceBridge;

import app.tts.LocalTtsBridge;

import security.Unit;

import x.PermissionUtil;

import x1.CancellationMarker;
import x1.ListenableFuture;
import x1.SettableFuture;

import z0.ObserverRegistry;
import z0.ObserverSnapshot;

import z1.ResultConstants;

import java.util.Arrays;

/**
 * Runs one of several unrelated deferred actions, chosen by a; b holds the object that action
 * works on and must be of the type that case casts it to, or run throws ClassCastException.
 */
public final class b_2 implements Runnable {
    public final int a;
    public final Object b;

    public b_2(int kind, Object payload) {
        this.a = kind;
        this.b = payload;
    }

    @Override
    public final void run() {
        // Kinds 3, 4, 23 and any unlisted value all fall through to the TextureHelper action.
        switch (this.a) {
            case 0:
                ((ComponentActivity) this.b).invalidateMenu();
                return;
            case 1:
                // The stored runnable runs at most once: it is cleared after running, so a repeat
                // run does nothing. If it throws, it stays set.
                l_2 holder = (l_2) this.b;
                Runnable runnable = holder.b;
                if (runnable != null) {
                    runnable.run();
                    holder.b = null;
                    return;
                }
                return;
            case 2:
                n_2.a((n_2) this.b);
                return;
            case 3:
            case 4:
            default:
                TextureHelper.c((TextureHelper) this.b);
                return;
            case 5:
                ProcessLifecycleOwner owner = (ProcessLifecycleOwner) this.b;
                ProcessLifecycleOwner processLifecycleOwner = ProcessLifecycleOwner.n;
                y3.b_2.F(owner, "this$0");
                // The pause step comes first because the stop check below needs c, which this step
                // may have just set. When both counters are zero, one run sends ON_PAUSE and then
                // ON_STOP.
                if (owner.b == 0) {
                    owner.c = true;
                    owner.l.e(androidx.lifecycle.m_2.ON_PAUSE);
                }
                if (owner.a == 0 && owner.c) {
                    owner.l.e(androidx.lifecycle.m_2.ON_STOP);
                    owner.d = true;
                    return;
                }
                return;
            case 6:
                ObserverRegistry registry = (ObserverRegistry) this.b;
                // Locks are taken in this order, trackerLock then the snapshot. Every table is
                // marked unobserved and needsSync is set, so the next sync looks at all tables
                // again.
                synchronized (registry.trackerLock) {
                    registry.initialized = false;
                    ObserverSnapshot snapshot = registry.observedTables;
                    synchronized (snapshot) {
                        Arrays.fill(snapshot.tableObserved, false);
                        snapshot.needsSync = true;
                    }
                }
                return;
            case 7:
                CoroutineWorker owner2 = (CoroutineWorker) this.b;
                y3.b_2.F(owner2, "this$0");
                // The inner job is cancelled only when the future ended by cancellation. A normal
                // result or an exception leaves it alone.
                if (owner2.l.value instanceof CancellationMarker) {
                    owner2.k.cancel(null);
                    return;
                }
                return;
            case 8:
                ConstraintTrackingWorker owner3 = (ConstraintTrackingWorker) this.b;
                y3.b_2.F(owner3, "this$0");
                // A future that was already cancelled gets no result here.
                if (owner3.n.value instanceof CancellationMarker) {
                    return;
                }
                Object argument = owner3.b.b.values.get("androidx.work.impl.workers.ConstraintTrackingWorker.ARGUMENT_CLASS_NAME");
                String failureTag = null;
                String className = argument instanceof String ? (String) argument : null;
                Logger logger = Logger.get();
                y3.b_2.E(logger, "get()");
                // A missing, non-string or empty class name counts as no delegate and ends with an
                // EMPTY StatusResult.
                boolean noClassName = className == null || className.length() == 0;
                SettableFuture settableFuture = owner3.n;
                y3.b_2.E(settableFuture, "future");
                if (noClassName) {
                    logger.error(ResultConstants.TAG, "No worker to delegate to.");
                } else {
                    WorkerFactory workerFactory = owner3.b.h;
                    Context applicationContext = owner3.a;
                    WorkerParameters workerParameters = owner3.k;
                    workerFactory.getClass();
                    DelegateWorker delegate = WorkerFactory.createWorkerWithDefaultFallback(applicationContext, className, workerParameters);
                    owner3.o = delegate;
                    if (delegate != null) {
                        WorkManagerHolder workManager = WorkManagerHolder.getInstance(owner3.a);
                        WorkSpecDao workSpecDao = workManager.workDatabase.workSpecDao();
                        String workSpecId = owner3.b.a.toString();
                        y3.b_2.E(workSpecId, "id.toString()");
                        WorkSpec workSpec = workSpecDao.getWorkSpec(workSpecId);
                        // Without a stored work spec, constraints cannot be checked, so the future
                        // gets an EMPTY StatusResult.
                        if (workSpec == null) {
                            String missingTag = ResultConstants.TAG;
                            ResultStatus emptyStatus = ResultStatus.EMPTY;
                            settableFuture.set(new StatusResult(emptyStatus));
                            return;
                        }
                        TrackerSet trackerSet = workManager.trackers;
                        y3.b_2.E(trackerSet, "workManagerImpl.trackers");
                        ConstraintChecker constraintChecker = new ConstraintChecker(trackerSet);
                        CoroutineDispatcher coroutineDispatcher = workManager.workTaskExecutor.taskCoroutineDispatcher;
                        y3.b_2.E(coroutineDispatcher, "workManagerImpl.workTask\u2026r.taskCoroutineDispatcher");
                        ConstraintMonitorJob constraintJob = ConstraintJobs.listen(constraintChecker, workSpec, coroutineDispatcher, owner3);
                        // Whatever result the future ends with, kind 9 cancels the
                        // constraint-monitoring job, so the listener does not outlive this worker.
                        settableFuture.addListener(new b_2(9, constraintJob), new WebViewBridge(1));
                        // Constraints are checked once before the delegate starts. If any is
                        // unmet, the delegate never runs and the future gets a FailureResult.
                        if (!constraintChecker.areAllConstraintsMet(workSpec)) {
                            logger.debug(ResultConstants.TAG, "Constraints not met for delegate " + className + ". Requesting retry.");
                            settableFuture.set(new FailureResult());
                            return;
                        }
                        logger.debug(ResultConstants.TAG, "Constraints met for delegate " + className);
                        try {
                            DelegateWorker worker = owner3.o;
                            y3.b_2.C(worker);
                            ListenableFuture startWorkFuture = worker.startWork();
                            y3.b_2.E(startWorkFuture, "delegate!!.startWork()");
                            // The delegate's own future finishes the outer one, through a listener
                            // on the executor in b.f.
                            startWorkFuture.addListener(new TaskDispatcher(owner3, 9, startWorkFuture), owner3.b.f);
                            return;
                        } catch (Throwable throwable) {
                            String tag = ResultConstants.TAG;
                            String message = StringBuilders.concat("Delegated worker ", className, " threw exception in startWork.");
                            // The stack trace is written only when logger.a is at most 3, the
                            // value of Log.DEBUG.
                            if (logger.a <= 3) {
                                Log.d(tag, message, throwable);
                            }
                            // Under lock l, m decides the result: false gives EMPTY, true gives a
                            // FailureResult.
                            synchronized (owner3.l) {
                                if (!owner3.m) {
                                    ResultStatus emptyStatus = ResultStatus.EMPTY;
                                    settableFuture.set(new StatusResult(emptyStatus));
                                    return;
                                } else {
                                    logger.debug(tag, "Constraints were unmet, Retrying.");
                                    settableFuture.set(new FailureResult());
                                    return;
                                }
                            }
                        }
                    }
                    // Reached when the factory returns null. Control then falls through to the
                    // EMPTY result below.
                    logger.debug(ResultConstants.TAG, "No worker to delegate to.");
                }
                failureTag = ResultConstants.TAG;
                ResultStatus emptyStatus = ResultStatus.EMPTY;
                settableFuture.set(new StatusResult(emptyStatus));
                return;
            case 9:
                CancellableJob job = (CancellableJob) this.b;
                y3.b_2.F(job, "$job");
                job.cancel(null);
                // Runs as the future listener set up by kind 8.
                return;
            case 10:
                RemoteCoroutineWorker remoteWorker = (RemoteCoroutineWorker) this.b;
                int remoteState = RemoteCoroutineWorker.q;
                y3.b_2.F(remoteWorker, "this$0");
                if (remoteWorker.p.value instanceof CancellationMarker) {
                    remoteWorker.o.cancel(null);
                    return;
                }
                return;
            case 11:
                EglRenderer.b((EglRenderer) this.b);
                return;
            case 12:
                ((VideoFrame.I420Buffer) this.b).release();
                return;
            case 13:
                RXVideoFrameHelper.a((RXVideoFrameHelper) this.b);
                return;
            case 14:
                ((TextureBufferImpl) this.b).release();
                return;
            case 15:
                NativeRXVideoFrame.a((NativeRXVideoFrame) this.b);
                return;
            case 16:
                NativeTextureVideoMemory.b((NativeTextureVideoMemory) this.b);
                return;
            case 17:
                RTCVideoMemory.a((RTCVideoMemory) this.b);
                return;
            case 18:
                RXVideoMemory.a((RXVideoMemory) this.b);
                return;
            case 19:
                WebrtcTextureVideoMemory.b((WebrtcTextureVideoMemory) this.b);
                return;
            case 20:
                CameraInterface cameraInterface = (CameraInterface) this.b;
                y3.b_2.F(cameraInterface, "this$0");
                // A result of 0 means permission is granted. Otherwise this run only asks for
                // permission and does not open the camera.
                if (PermissionUtil.checkSelfPermission(cameraInterface.context, "android.permission.CAMERA") == 0) {
                    cameraInterface.openCamera();
                    return;
                } else {
                    FileLogger.INSTANCE.info("CameraInterface", "\u8bf7\u6c42\u76f8\u673a\u6743\u9650");
                    cameraInterface.permissionLauncher.launch("android.permission.CAMERA");
                    return;
                }
            case 21:
                RealtimeVoiceBridge realtimeVoiceBridge = (RealtimeVoiceBridge) this.b;
                y3.b_2.F(realtimeVoiceBridge, "this$0");
                // 16000 Hz, mono (16) and 16-bit PCM (2) give 32000 bytes per second, so a
                // 1280-byte minimum buffer holds 40 ms of audio.
                int minBufferSize = AudioRecord.getMinBufferSize(16000, 16, 2);
                byte[] buffer = new byte[minBufferSize];
                try {
                    // The loop ends when recording turns false, when audioRecord becomes null, or
                    // on a negative read. A read of 0 just tries again.
                    while (realtimeVoiceBridge.recording) {
                        AudioRecord audioRecord = realtimeVoiceBridge.audioRecord;
                        if (audioRecord == null) {
                            return;
                        }
                        int read = audioRecord.read(buffer, 0, minBufferSize);
                        if (read > 0) {
                            // Only the first read bytes are encoded, with NO_WRAP (2). The string
                            // is built before posting, so the next read into the reused buffer
                            // cannot change it.
                            realtimeVoiceBridge.mainHandler.post(new JsDispatchRunnable(realtimeVoiceBridge, Base64.encodeToString(buffer, 0, read, 2), 1));
                        } else if (read < 0) {
                            FileLogger.INSTANCE.error("RealtimeVoiceBridge", "AudioRecord read error: " + read, null);
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    FileLogger.INSTANCE.error("RealtimeVoiceBridge", "Error in recording thread", e);
                    // Exceptions are logged on this thread, and the error is handed to the main
                    // handler to report.
                    realtimeVoiceBridge.mainHandler.post(new TaskDispatcher(realtimeVoiceBridge, 13, e));
                    return;
                }
            case 22:
                LocalTtsBridge localTtsBridge = (LocalTtsBridge) this.b;
                y3.b_2.F(localTtsBridge, "this$0");
                Context context = localTtsBridge.context;
                MainActivity mainActivity = context instanceof MainActivity ? (MainActivity) context : null;
                // A MainActivity context asks for notification permission and starts the service.
                // Any other context starts the chat service directly.
                if (mainActivity != null) {
                    mainActivity.requestNotificationPermissionAndStartService();
                    Unit unit = Unit.INSTANCE;
                }
                if (mainActivity != null) {
                    return;
                }
                boolean isRunning = ChatForegroundService.isRunning;
                PetManager.startChatService(context);
                return;
            case 24:
                SheetSettleTask sheetSettleTask = (SheetSettleTask) this.b;
                sheetSettleTask.pending = false;
                SideSheetBehavior sideSheetBehavior = (SideSheetBehavior) sheetSettleTask.behavior;
                DragHelper dragHelper = sideSheetBehavior.i;
                // A null helper or a finished settle counts as done. The state changes to the
                // target only while h is 2. While settling goes on, the task reposts itself.
                if (dragHelper == null || !dragHelper.continueSettling()) {
                    if (sideSheetBehavior.h == 2) {
                        sideSheetBehavior.r(sheetSettleTask.targetState);
                        return;
                    }
                    return;
                }
                sheetSettleTask.continueSettlingToState(sheetSettleTask.targetState);
                return;
            case 25:
                ((DropdownDelegate) this.b).animateIcon(true);
                return;
            case 26:
                DropdownFieldController dropdownFieldController = (DropdownFieldController) this.b;
                // The end icon and dropdownPopupDirty both copy whether the popup is showing at
                // this moment.
                boolean isPopupShowing = dropdownFieldController.autoCompleteTextView.isPopupShowing();
                dropdownFieldController.setEndIconChecked(isPopupShowing);
                dropdownFieldController.dropdownPopupDirty = isPopupShowing;
                return;
            case 27:
                OVMAuthManager.a((OVMAuthManager) this.b);
                return;
        }
    }
}
