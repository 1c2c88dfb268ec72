package androidx.activity;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.ActionMenuPresenter;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.appcompat.widget.u1_2;
import androidx.lifecycle.LiveData;
import androidx.work.Worker;

import com.apm.lite.nativecrash.NativeImpl;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import b3.CommonUtils;

import app.dispatch.MenuDelegate;

import d1.OpenHelper;
import d1.SimpleSQLiteQuery;
import d1.SupportDatabase;

import e.SpinnerDrawable;

import e2.AppStateHolder;
import e2.CallbackState;
import e2.StateListener;

import g.MenuBuilder;

import h2.ProcessInfo;

import i0.ViewCompatHelper;
import i0.ViewTagStore;

import i2.CrashRecheckTask;

import m0.AutoScroller;
import m0.ScrollUtils;
import m0.ScrollerState;

import m1.SuccessResult;

import m2.PendingFlush;

import n2.ProcessMonitor;

import n3.SheetSettleTask;

import p0.DragHelper;

import app.crash.ComponentUtils;
import app.crash.CrashFlags;
import app.crash.CrashReporter;
import app.crash.DelayedMessage;
import app.crash.MessageQueueHolder;

import r4.ImeController;

import s5.NpthLog;

import x4.EmptySetHolder;

import y4.IntList;

import z0.ObserverRegistry;
import z0.ObserverWrapper;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;

public final class e_2 implements Runnable {
    public final int a;
    public final Object b;

    public e_2(int kind, Object payload) {
        this.a = kind;
        this.b = payload;
    }

    /**
     * Must run inside a transaction on the writable database (kind 8 opens one). Collects column 0
     * of each row flagged invalidated = 1, then runs the cleanup statement only when there was at
     * least one such row.
     */
    public final IntList a() {
        ObserverRegistry registry = (ObserverRegistry) this.b;
        IntList tableIds = new IntList();
        Cursor cursor = registry.database.query(new SimpleSQLiteQuery("SELECT * FROM room_table_modification_log WHERE invalidated = 1;"), null);
        try {
            while (cursor.moveToNext()) {
                tableIds.add(cursor.getInt(0));
            }
        } catch (Throwable throwable) {
            // The cursor is closed on both paths. On failure the original throwable is passed in
            // and then rethrown.
            CommonUtils.closeFinally(cursor, throwable);
            throw throwable;
        }
        CommonUtils.closeFinally(cursor, null);
        IntList invalidated = y3.b_2.w(tableIds);
        if (!invalidated.isEmpty()) {
            if (((ObserverRegistry) this.b).cleanupStatement == null) {
                throw new IllegalStateException("Required value was null.".toString());
            }
            OpenHelper cleanupStatement = ((ObserverRegistry) this.b).cleanupStatement;
            if (cleanupStatement == null) {
                throw new IllegalArgumentException("Required value was null.".toString());
            }
            cleanupStatement.executeUpdateDelete();
        }
        return invalidated;
    }

    @Override
    public final void run() {
        int kind = this.a;
        boolean notSettling = true;
        if (kind == 0) {
            try {
                ComponentActivity.access$001((ComponentActivity) this.b);
                return;
            } catch (IllegalStateException e) {
                // Only the exception with exactly this message is swallowed; any other
                // IllegalStateException is rethrown.
                if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                    return;
                } else {
                    throw e;
                }
            }
        }
        if (kind == 1) {
            MenuDelegate menuDelegate = (MenuDelegate) this.b;
            Window.Callback callback = menuDelegate.windowCallback;
            Menu menu = menuDelegate.getMenu();
            MenuBuilder menuBuilder = menu instanceof MenuBuilder ? (MenuBuilder) menu : null;
            // Item-change dispatch is paused while the menu is rebuilt, and the finally block
            // restores it even if a callback throws.
            if (menuBuilder != null) {
                menuBuilder.stopDispatchingItemsChanged();
            }
            try {
                menu.clear();
                // If either callback returns false, the menu is cleared again so no half-built
                // items remain.
                if (!callback.onCreatePanelMenu(0, menu) || !callback.onPreparePanel(0, null, menu)) {
                    menu.clear();
                }
                return;
            } finally {
                if (menuBuilder != null) {
                    menuBuilder.startDispatchingItemsChanged();
                }
            }
        }
        switch (kind) {
            case 2:
                SpinnerDrawable spinnerDrawable = (SpinnerDrawable) this.b;
                spinnerDrawable.animate(true);
                spinnerDrawable.invalidateSelf();
                return;
            case 3:
                u1_2 compoundButtonView = (u1_2) this.b;
                compoundButtonView.r = null;
                compoundButtonView.drawableStateChanged();
                return;
            case 4:
                ActionMenuView actionMenuView = ((Toolbar) this.b).a;
                if (actionMenuView != null) {
                    ActionMenuPresenter actionMenuPresenter = actionMenuView.z;
                    if (actionMenuPresenter != null) {
                        actionMenuPresenter.l();
                        return;
                    }
                    return;
                }
                return;
            case 5:
                AutoScroller autoScroller = (AutoScroller) this.b;
                if (autoScroller.animating) {
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        ScrollerState scrollerState = autoScroller.scroller;
                        scrollerState.getClass();
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scrollerState.startTime = currentAnimationTimeMillis;
                        scrollerState.stopTime = -1L;
                        scrollerState.deltaTime = currentAnimationTimeMillis;
                        scrollerState.stopValue = 0.5f;
                    }
                    ScrollerState currentScroller = autoScroller.scroller;
                    // Animation stops once the ramp-down after stopTime has passed, or when
                    // shouldAnimate is false. Either way animating is cleared and nothing is
                    // reposted.
                    if (!(currentScroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > currentScroller.stopTime + currentScroller.effectiveRampDown) && autoScroller.shouldAnimate()) {
                        if (autoScroller.needsCancel) {
                            autoScroller.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            // Action 3 is ACTION_CANCEL. It is sent once per scroll so the target
                            // drops any touch it was tracking.
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, 3, 0.0f, 0.0f, 0);
                            autoScroller.target.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        if (currentScroller.deltaTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        float value = currentScroller.getValueAt(now);
                        long elapsed = now - currentScroller.deltaTime;
                        currentScroller.deltaTime = now;
                        // The factor 4v(1 - v) peaks at 1 when v = 0.5. For v = 0.25, elapsed = 16
                        // ms and velocity 2, the result is 16 * 0.75 * 2 = 24 px, and the cast
                        // truncates toward zero.
                        ScrollUtils.scrollListBy(autoScroller.listView, (int) (elapsed * ((((-4.0f) * value) * value) + (4.0f * value)) * currentScroller.targetVelocityY));
                        View view = autoScroller.target;
                        WeakHashMap weakHashMap = ViewTagStore.viewMap;
                        // Reposts itself for the next animation frame while scrolling goes on.
                        ViewCompatHelper.postOnAnimation(view, this);
                        return;
                    }
                    autoScroller.animating = false;
                    return;
                }
                return;
            case 6:
                ((DragHelper) this.b).setDragState(0);
                return;
            case 7:
                Object pendingData;
                // f is taken and reset to LiveData.k under lock a, and e is called after the lock
                // is released, so delivery does not hold the lock.
                synchronized (((LiveData) this.b).a) {
                    pendingData = ((LiveData) this.b).f;
                    ((LiveData) this.b).f = LiveData.k;
                }
                ((LiveData) this.b).e(pendingData);
                return;
            case 8:
                Lock readLock = ((ObserverRegistry) this.b).database.readWriteLock.readLock();
                y3.b_2.E(readLock, "readWriteLock.readLock()");
                readLock.lock();
                Set invalidatedTableIds;
                try {
                    // The refresh flag is cleared atomically, so concurrent runs do at most one
                    // check. The check is also skipped when uninitialized or while a transaction
                    // is already open.
                    if (!((ObserverRegistry) this.b).ensureInitialized() || !((ObserverRegistry) this.b).pendingRefresh.compareAndSet(true, false) || ((ObserverRegistry) this.b).database.getOpenHelper().getWritableDatabase().inTransaction()) {
                        return;
                    }
                    SupportDatabase writableDatabase = ((ObserverRegistry) this.b).database.getOpenHelper().getWritableDatabase();
                    writableDatabase.beginTransactionNonExclusive();
                    try {
                        invalidatedTableIds = a();
                        writableDatabase.setTransactionSuccessful();
                    } finally {
                        writableDatabase.endTransaction();
                    }
                } catch (IllegalStateException e) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidatedTableIds = EmptySetHolder.INSTANCE;
                } catch (SQLiteException e) {
                    Log.e("ROOM", "Cannot run invalidation tracker. Is the db closed?", e);
                    invalidatedTableIds = EmptySetHolder.INSTANCE;
                } finally {
                    readLock.unlock();
                }
                // Observers are notified only after the read lock is released. A closed database
                // counts as an empty set, so nobody is notified.
                if (!invalidatedTableIds.isEmpty()) {
                    ObserverRegistry observerRegistry = (ObserverRegistry) this.b;
                    synchronized (observerRegistry.observerMap) {
                        Iterator iterator = observerRegistry.observerMap.iterator();
                        while (iterator.hasNext()) {
                            ((ObserverWrapper) ((Map.Entry) iterator.next()).getValue()).notifyByTableIds(invalidatedTableIds);
                        }
                    }
                }
                return;
            case 9:
                Object worker = this.b;
                try {
                    SuccessResult result = ((Worker) worker).f();
                    ((Worker) worker).k.set(result);
                    // Any Throwable, including Errors, completes the future k, so a waiter is
                    // never left pending.
                    return;
                } catch (Throwable throwable) {
                    ((Worker) worker).k.setException(throwable);
                    return;
                }
            case 10:
                try {
                    ((CallbackState) this.b).runCheck();
                    return;
                } catch (Throwable ignored) {
                    com.apm.lite.e_2.a();
                    return;
                }
            case 11:
                StateListener stateListener = (StateListener) this.b;
                CallbackState callbackState = stateListener.callbackState;
                synchronized (callbackState.lock) {
                }
                callbackState.checkRunnable.run();
                StateListener.lastTickTime = SystemClock.uptimeMillis();
                // Ticks every 500 ms. The timestamp file is written at most once per 30000 ms of
                // uptime: a tick at 61000 after a write at 30500 differs by 30500, so it writes.
                // The file stores wall-clock time, not uptime.
                ComponentUtils.getWorker().postDelayed(stateListener.tickRunnable, 500L);
                long tickTime = StateListener.lastTickTime;
                long lastWriteTime = CommonUtils.lastWriteTime;
                if (tickTime - lastWriteTime >= 30000) {
                    CommonUtils.lastWriteTime = tickTime;
                    try {
                        CommonUtils.writeFile(CommonUtils.getTimestampFile(), String.valueOf(System.currentTimeMillis()), false);
                        return;
                    } catch (IOException ignored) {
                        return;
                    }
                }
                return;
            case 12:
                NpthLog.debug("Recheck uncaught exception handler.");
                CrashRecheckTask crashRecheckTask = (CrashRecheckTask) this.b;
                int count = crashRecheckTask.recheckCount;
                // Stops after three reinstalls, each 30000 ms after the previous one.
                if (count >= 3) {
                    return;
                }
                crashRecheckTask.recheckCount = count + 1;
                crashRecheckTask.installHandler();
                ComponentUtils.getWorker().postDelayed(crashRecheckTask.recheckRunnable, 30000L);
                return;
            case 13:
                try {
                    AppStateHolder.update();
                } catch (Throwable ignored) {
                }
                try {
                    if (y3.b_2.v((Context) this.b)) {
                        ProcessMonitor.getInstance().start(y3.b_2.u((Context) this.b));
                    } else {
                        NativeImpl.setUploadEnd();
                    }
                } catch (Throwable throwable) {
                    NpthLog.logError(throwable);
                } finally {
                    // Recorded in finally, so the record is kept even when the monitor start above
                    // throws.
                    CrashReporter.getInstance().record(com.apm.lite.g_2.a().g(), ProcessInfo.collect());
                    if (ComponentUtils.getWorker().handler != null) {
                        ConcurrentHashMap crashCallbacks = com.apm.lite.f_2.b;
                    }
                }
                return;
            case 14:
                String storedValue = (String) this.b;
                // The in-memory id is set before the file write. A failed write is ignored, and
                // the flush still happens.
                com.apm.lite.g_2.d().customId = storedValue;
                CrashReporter crashReporter = CrashReporter.getInstance();
                try {
                    CommonUtils.writeFile(crashReporter.idFile, storedValue, false);
                } catch (Throwable ignored) {
                }
                PendingFlush.flush();
                return;
            case 15:
                CrashFlags.mainThreadSignalRegistered = true;
                NativeImpl.registerSignalMainThread();
                return;
            case 16:
                // Front-of-queue messages are replayed before the timed ones. Send failures are
                // ignored.
                while (!((MessageQueueHolder) this.b).frontMessages.isEmpty()) {
                    if (((MessageQueueHolder) this.b).handler != null) {
                        try {
                            ((MessageQueueHolder) this.b).handler.sendMessageAtFrontOfQueue((Message) ((MessageQueueHolder) this.b).frontMessages.poll());
                        } catch (Throwable ignored) {
                        }
                    }
                }
                while (!((MessageQueueHolder) this.b).delayedMessages.isEmpty()) {
                    // Each timed message is removed from the queue before it is sent at its stored
                    // uptime.
                    DelayedMessage delayedMessage = (DelayedMessage) ((MessageQueueHolder) this.b).delayedMessages.poll();
                    if (((MessageQueueHolder) this.b).handler != null) {
                        try {
                            ((MessageQueueHolder) this.b).handler.sendMessageAtTime(delayedMessage.message, delayedMessage.uptimeMillis);
                        } catch (Throwable ignored) {
                        }
                    }
                }
                return;
            case 17:
                SheetSettleTask sheetSettleTask = (SheetSettleTask) this.b;
                sheetSettleTask.pending = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetSettleTask.behavior;
                DragHelper dragHelper = bottomSheetBehavior.M;
                // Same settle logic as the side sheet: while settling continues the task is
                // reposted, and otherwise the state changes only when L is 2.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    notSettling = false;
                }
                if (notSettling) {
                    BottomSheetBehavior sheetBehavior = (BottomSheetBehavior) sheetSettleTask.behavior;
                    if (sheetBehavior.L == 2) {
                        sheetBehavior.C(sheetSettleTask.targetState);
                        return;
                    }
                    return;
                }
                sheetSettleTask.continueSettlingToState(sheetSettleTask.targetState);
                return;
            case 18:
                View inputView = (View) this.b;
                InputMethodManager inputMethodManager = (InputMethodManager) inputView.getContext().getSystemService("input_method");
                // Flag 1 is SHOW_IMPLICIT.
                inputMethodManager.showSoftInput(inputView, 1);
                return;
            case 19:
                ((ImeController) this.b).pendingAction.perform();
                return;
            default:
                xcrash.f_2 crashHandler = (xcrash.f_2) this.b;
                xcrash.f_2 current = xcrash.f_2.i;
                crashHandler.c();
                return;
        }
    }
}
