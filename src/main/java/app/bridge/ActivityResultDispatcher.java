/*
 * Routes one activity-result callback to a single MainActivity handler, chosen by the integer kind
 * fixed at construction, so one callback class can serve every launcher the activity registers.
 * The untyped result is cast to the type each handler takes: Boolean for the permission and
 * take-picture results, Uri for the file chooser, and ActivityResult for overlay, media projection
 * and the fallback branch.
 */
package app.bridge;

import android.net.Uri;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.obdalio.urbanfriendshipstory.MainActivity;

/**
 * Lightweight dispatcher for ActivityResult callbacks.
 * Stores activity + requestKind and forwards the result to the matching MainActivity handler.
 */
public final class ActivityResultDispatcher implements ActivityResultCallback {

    public final int requestKind;
    public final MainActivity activity;

    public ActivityResultDispatcher(MainActivity activity, int requestKind) {
        this.requestKind = requestKind;
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Object result) {
        // Any kind outside 0 to 7 reaches the default branch and goes to the permission-guide
        // handler as an ActivityResult. If a kind is paired with a result of a different type, the
        // cast throws ClassCastException.
        switch (requestKind) {
            case 0:
                activity.onMicrophonePermissionResult((Boolean) result);
                return;
            case 1:
                activity.onFileChooserResult((Uri) result);
                return;
            case 2:
                activity.onCameraPermissionResult((Boolean) result);
                return;
            case 3:
                activity.onTakePictureResult((Boolean) result);
                return;
            case 4:
                activity.onOverlayPermissionResult((ActivityResult) result);
                return;
            case 5:
                activity.onPetMicPermissionResult((Boolean) result);
                return;
            case 6:
                activity.onMediaProjectionResult((ActivityResult) result);
                return;
            case 7:
                activity.onNotificationPermissionResult((Boolean) result);
                return;
            default:
                activity.onPermissionGuideResult((ActivityResult) result);
                return;
        }
    }
}
