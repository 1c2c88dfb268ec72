package work.impl;

import android.content.Context;
import android.os.Build;

import androidx.appcompat.widget.SwitchRunnable;
import app.dispatch.TaskDispatcher;
import work.Configuration;
import work.ForegroundUpdater;
import work.Logger;
import work.futures.ListenableFuture;
import work.futures.SettableFuture;
import work.model.WorkSpec;
import work.taskexecutor.TaskExecutor;

/**
 * Completes `future` with null when no foreground step is needed. Otherwise it leaves completion
 * to the tasks posted in `run`.
 */
public final class WorkForegroundRunnable implements Runnable {
    public static final String TAG = Logger.tagFor("WorkForegroundRunnable");
    public final Context context;
    public final WorkSpec workSpec;
    public final SettableFuture future;
    public final ForegroundUpdater foregroundUpdater;
    public final TaskExecutor taskExecutor;
    public final Configuration configuration;

    public WorkForegroundRunnable(final Context context, final WorkSpec workSpec, final Configuration configuration, final ForegroundUpdater foregroundUpdater, final TaskExecutor taskExecutor) {
        this.future = new SettableFuture();
        this.context = context;
        this.workSpec = workSpec;
        this.configuration = configuration;
        this.foregroundUpdater = foregroundUpdater;
        this.taskExecutor = taskExecutor;
    }

    @Override
    public final void run() {
        // Only expedited work below API level 31 takes the posted path. Every other case completes
        // `future` with null right away.
        if (this.workSpec.expedited && Build.VERSION.SDK_INT < 31) {
            final ListenableFuture settableFuture = new SettableFuture();
            final TaskExecutor mTaskExecutor = this.taskExecutor;
            mTaskExecutor.executor.execute(new TaskDispatcher(this, 8, settableFuture));
            // The listener is registered on `settableFuture`, which the dispatched task also
            // receives. The listener runs on the same task executor once that future completes.
            settableFuture.addListener(new SwitchRunnable(this, 10, settableFuture), mTaskExecutor.executor);
        }
        else {
            this.future.set(null);
        }
    }
}
