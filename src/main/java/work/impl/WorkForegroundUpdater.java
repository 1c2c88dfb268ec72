package work.impl;

import androidx.work.impl.WorkDatabase;
import work.ForegroundUpdater;
import work.Logger;
import work.foreground.ForegroundProcessor;
import work.model.WorkSpecDao;
import work.taskexecutor.TaskExecutor;

/**
 * Keeps the processor, the executor and a DAO. The DAO is fetched from the database once, at
 * construction.
 */
public final class WorkForegroundUpdater implements ForegroundUpdater {
    public final ForegroundProcessor foregroundProcessor;
    public final TaskExecutor taskExecutor;
    public final WorkSpecDao workSpecDao;

    static {
        Logger.tagFor("WMFgUpdater");
    }

    public WorkForegroundUpdater(final WorkDatabase workDatabase, final ForegroundProcessor foregroundProcessor, final TaskExecutor taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        // One DAO instance is reused for the lifetime of this updater.
        this.workSpecDao = workDatabase.workSpecDao();
    }
}
