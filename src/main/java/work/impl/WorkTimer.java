/*
 * Tracks time-limit timers for work. runnables and listeners are keyed by WorkGenerationalId and
 * guarded by one lock, which WorkTimerRunnable also takes when a timer fires.
 */
package work.impl;

import java.util.HashMap;

import androidx.work.Logger;
import androidx.work.impl.model.WorkGenerationalId;
import androidx.work.impl.utils.WorkTimer.TimeLimitExceededListener;
import androidx.work.Clock;

public final class WorkTimer {
    public static final String TAG;
    public final HashMap<WorkGenerationalId, WorkTimerRunnable> runnables;
    public final HashMap<WorkGenerationalId, TimeLimitExceededListener> listeners;
    public final Object lock;
    public final Clock clock;

    static {
        TAG = Logger.tagWithPrefix("WorkTimer");
    }

    public WorkTimer(final Clock clock) {
        this.runnables = new HashMap<WorkGenerationalId, WorkTimerRunnable>();
        this.listeners = new HashMap<WorkGenerationalId, TimeLimitExceededListener>();
        this.lock = new Object();
        this.clock = clock;
    }

    /**
     * The listener is removed only if a runnable was still registered. Stopping a timer that
     * already fired or never started therefore changes nothing, and a later run of that runnable
     * finds no entry.
     */
    public final void stopTimer(final WorkGenerationalId workGenerationalId) {
        synchronized (this.lock) {
            if (this.runnables.remove(workGenerationalId) != null) {
                Logger.get().debug(WorkTimer.TAG, "Stopping timer for " + workGenerationalId);
                this.listeners.remove(workGenerationalId);
            }
        }
    }
}
