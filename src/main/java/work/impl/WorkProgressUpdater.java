/*
 * Holds the WorkDatabase used for progress updates of running work and defines the log tag for
 * them.
 */
package work.impl;

import androidx.work.impl.WorkDatabase;
import androidx.work.Logger;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class WorkProgressUpdater {
    public static final String TAG;
    public final WorkDatabase workDatabase;

    static {
        TAG = Logger.tagWithPrefix("WorkProgressUpdater");
    }

    public WorkProgressUpdater(final WorkDatabase workDatabase, final TaskExecutor taskExecutor) {
        this.workDatabase = workDatabase;
    }
}
