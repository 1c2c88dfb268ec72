/*
 * Holds what foreground updates for running work need: the foreground processor, the task executor
 * and the WorkSpec DAO taken from the given database.
 */
package work.impl;

import androidx.work.impl.WorkDatabase;
import androidx.work.Logger;
import androidx.work.impl.foreground.ForegroundProcessor;
import androidx.work.impl.model.WorkSpecDao;
import androidx.work.impl.utils.taskexecutor.TaskExecutor;

public final class WorkForegroundUpdater {
    public final ForegroundProcessor foregroundProcessor;
    public final TaskExecutor taskExecutor;
    public final WorkSpecDao workSpecDao;

    static {
        Logger.tagWithPrefix("WMFgUpdater");
    }

    public WorkForegroundUpdater(final WorkDatabase workDatabase, final ForegroundProcessor foregroundProcessor, final TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        // The DAO is fetched once here, so the database must already be usable at construction.
        this.workSpecDao = workDatabase.workSpecDao();
    }
}
