/*
 * Fires a work timer's time limit. Under the timer's lock it removes its own entry and, if one was
 * there, removes and calls the registered listener with the work id.
 */
package work.impl;

import androidx.work.Logger;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.WorkTimer.TimeLimitExceededListener;

public final class WorkTimerRunnable implements Runnable {
    public final WorkTimer timer;
    public final WorkGenerationalId workGenerationalId;

    public WorkTimerRunnable(final WorkTimer timer, final WorkGenerationalId workGenerationalId) {
        this.timer = timer;
        this.workGenerationalId = workGenerationalId;
    }

    @Override
    public final void run() {
        synchronized (this.timer.lock) {
            // Removing the entry claims the timer. Between this run and WorkTimer.stopTimer, only
            // the one that removes it first acts, so the listener is called at most once per
            // registration.
            if (this.timer.runnables.remove(this.workGenerationalId) != null) {
                final TimeLimitExceededListener timeLimitListener = this.timer.listeners.remove(this.workGenerationalId);
                if (timeLimitListener != null) {
                    final WorkGenerationalId workGenerationalId = this.workGenerationalId;
                    // The listener hands the stop to its own executor rather than running it under
                    // the timer lock.
                    Logger.get().debug(WorkTimer.TAG, "Exceeded time limits on execution for " + workGenerationalId);
                    timeLimitListener.onTimeLimitExceeded(workGenerationalId);
                }
            }
            else {
                // Reached when stopTimer or an earlier run already removed the entry; only a debug
                // line is logged.
                Logger.get().debug("WrkTimerRunnable", String.format("Timer with %s is already marked as complete.", this.workGenerationalId));
            }
        }
    }
}
