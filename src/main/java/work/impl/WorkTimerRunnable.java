package work.impl;

import work.Logger;
import work.model.WorkGenerationalId;
import work.worker.WorkerWrapper;
import work.worker.WorkerWrapperTask;

/**
 * Runs when a time limit for one generational id expires.
 */
public final class WorkTimerRunnable implements Runnable {
    public final WorkTimer timer;
    public final WorkGenerationalId workGenerationalId;

    public WorkTimerRunnable(final WorkTimer timer, final WorkGenerationalId workGenerationalId) {
        this.timer = timer;
        this.workGenerationalId = workGenerationalId;
    }

    @Override
    public final void run() {
        // Taking the timer's lock keeps this check-and-remove from interleaving with `stopTimer`
        // on the same id.
        synchronized (this.timer.lock) {
            // No entry means the timer was already stopped or fired, so the listener is left
            // untouched.
            if (this.timer.runnables.remove(this.workGenerationalId) != null) {
                final TimeLimitListener timeLimitListener = this.timer.listeners.remove(this.workGenerationalId);
                if (timeLimitListener != null) {
                    final WorkGenerationalId workGenerationalId = this.workGenerationalId;
                    // A listener that is not a `WorkerWrapper` throws `ClassCastException` here.
                    final WorkerWrapper workerWrapper = (WorkerWrapper)timeLimitListener;
                    Logger.get().log(WorkerWrapper.TAG, "Exceeded time limits on execution for " + workGenerationalId);
                    // The follow-up goes to the wrapper's executor rather than running under the
                    // timer lock.
                    workerWrapper.executor.execute(new WorkerWrapperTask(workerWrapper, 4));
                }
            }
            else {
                Logger.get().log("WrkTimerRunnable", String.format("Timer with %s is already marked as complete.", this.workGenerationalId));
            }
        }
    }
}
