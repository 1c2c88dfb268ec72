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
        switch (requestKind) {
            case 0:
                MainActivity.onMicrophonePermissionResult(activity, (Boolean) result);
                return;
            case 1:
                MainActivity.onFileChooserResult(activity, (Uri) result);
                return;
            case 2:
                MainActivity.onCameraPermissionResult(activity, (Boolean) result);
                return;
            case 3:
                MainActivity.onTakePictureResult(activity, (Boolean) result);
                return;
            case 4:
                MainActivity.onOverlayResult(activity, (ActivityResult) result);
                return;
            case 5:
                MainActivity.onPetMicPermissionResult(activity, (Boolean) result);
                return;
            case 6:
                MainActivity.onMediaProjectionResult(activity, (ActivityResult) result);
                return;
            case 7:
                MainActivity.onNotificationPermissionResult(activity, (Boolean) result);
                return;
            default:
                MainActivity.onPermissionGuideResult(activity, (ActivityResult) result);
                return;
        }
    }
}
