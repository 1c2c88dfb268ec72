/*
 * Repeats the activity's memory check every 30 seconds. Each run calls checkAndCleanMemory and
 * then reposts itself on memoryCheckHandler, so the loop continues until it is removed from that
 * handler.
 */
package app.bridge;

import com.obdalio.urbanfriendshipstory.MainActivity;

public final class MemoryCheckRunnable implements Runnable {
    public final MainActivity activity;

    public MemoryCheckRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        MainActivity mainActivity = this.activity;
        mainActivity.checkAndCleanMemory();
        mainActivity.memoryCheckHandler.postDelayed(this, 30000L);
    }
}
