/*
 * Runs on MainActivity's behalf: mode 0 starts the system create-document picker for a JSON
 * backup, with the default file name as its title, and returns the result under request code 1001,
 * while any other mode passes the file name to the activity's integrity failure dialog.
 */
package app.bridge;

import android.content.Intent;

import com.obdalio.urbanfriendshipstory.MainActivity;

/**
 * 创建备份运行时
 * 
 * mode 为 0 时打开保存备份文件的对话框，否则交给 MainActivity 处理。
 */
public final class CreateBackupRunnable implements Runnable {

    public final int mode;

    public CreateBackupRunnable(MainActivity mainActivity, String fileName, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.defaultFileName = fileName;
    }

    public final MainActivity activity;

    public final String defaultFileName;

    @Override
    public final void run() {
        int mode = this.mode;
        String defaultFileName = this.defaultFileName;
        MainActivity activity = this.activity;
        switch (mode) {
            case 0:
                Intent intent = new Intent("android.intent.action.CREATE_DOCUMENT");
                intent.addCategory("android.intent.category.OPENABLE");
                intent.setType("application/json");
                intent.putExtra("android.intent.extra.TITLE", defaultFileName);
                // Code 1001 keeps this save result apart from the 1002 used by
                // FileChooserRunnable's open request.
                activity.startActivityForResult(Intent.createChooser(intent, "保存备份文件"), 1001);
                return;
            default:
                activity.showIntegrityFailureDialog(defaultFileName);
                return;
        }
    }
}
