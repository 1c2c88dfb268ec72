/*
 * Runs on MainActivity's behalf: mode 0 opens a content picker for a backup file and returns under
 * request code 1002. Any other mode flips the activity's stored orientation and applies it.
 * Failures in the orientation branch are logged. Failures in the picker branch fall back to a
 * broader intent.
 */
package app.bridge;

import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.obdalio.urbanfriendshipstory.MainActivity;

/**
 * 文件选择器运行时
 * 
 * mode 为 0 时打开备份文件选择器，否则在横屏和竖屏之间切换。
 */
public final class FileChooserRunnable implements Runnable {

    public final int mode;

    public FileChooserRunnable(MainActivity mainActivity, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
    }

    public final MainActivity activity;

    @Override
    public final void run() {
        int mode = this.mode;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                Intent intent = new Intent("android.intent.action.GET_CONTENT");
                intent.setType("application/json");
                intent.addCategory("android.intent.category.OPENABLE");
                // The extra MIME list widens the single application/json type so that plain-text
                // and generic binary files can also be picked.
                intent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"application/json", "text/plain", "application/octet-stream"});
                try {
                    activity.startActivityForResult(Intent.createChooser(intent, "选择备份文件"), 1002);
                    return;
                } catch (Exception e) {
                    Intent fallbackIntent = new Intent("android.intent.action.GET_CONTENT");
                    fallbackIntent.setType("*/*");
                    fallbackIntent.addCategory("android.intent.category.OPENABLE");
                    activity.startActivityForResult(fallbackIntent, 1002);
                    return;
                }
            default:
                try {
                    // This toggles between the platform's landscape and portrait values.
                    // Any value other than landscape becomes landscape.
                    if (activity.getCurrentOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        FileLogger.INSTANCE.debug("MainActivity", "切换到竖屏模式");
                        activity.setCurrentOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    } else {
                        FileLogger.INSTANCE.debug("MainActivity", "切换到横屏模式");
                        activity.setCurrentOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    // The value is applied after the stored field is updated, so the stored and
                    // requested orientations stay the same.
                    activity.setRequestedOrientation(activity.getCurrentOrientation());
                    return;
                } catch (Exception e) {
                    FileLogger.INSTANCE.error("MainActivity", "屏幕旋转失败", e);
                    return;
                }
        }
    }
}
