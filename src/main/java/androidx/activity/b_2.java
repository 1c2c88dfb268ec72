package androidx.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Base64;

import com.obdalio.urbanfriendshipstory.MainActivity;

import pet.PetManager;

import app.dispatch.TaskDispatcher;

import app.bridge.CameraInterface;
import app.bridge.FileLogger;
import app.bridge.JsDispatchRunnable;
import app.bridge.RealtimeVoiceBridge;

import app.tts.LocalTtsBridge;

/**
 * Runs one of several unrelated deferred actions, chosen by kind; target holds the object that
 * action works on and must be of the type that case casts it to, or run throws ClassCastException.
 */
public final class b_2 implements Runnable {
    public final int kind;
    public final Object target;

    public b_2(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 20:
                CameraInterface cameraInterface = (CameraInterface) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(cameraInterface, "this$0");
                // With the permission granted the camera opens. Otherwise this run only asks for
                // permission and does not open the camera.
                if (androidx.core.content.ContextCompat.checkSelfPermission(cameraInterface.activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED) {
                    cameraInterface.launchCamera();
                    return;
                } else {
                    FileLogger.INSTANCE.info("CameraInterface", "\u8bf7\u6c42\u76f8\u673a\u6743\u9650");
                    cameraInterface.requestCameraPermissionLauncher.launch("android.permission.CAMERA");
                    return;
                }
            case 21:
                RealtimeVoiceBridge realtimeVoiceBridge = (RealtimeVoiceBridge) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(realtimeVoiceBridge, "this$0");
                // 16000 Hz, mono and 16-bit PCM give 32000 bytes per second, so a
                // 1280-byte minimum buffer holds 40 ms of audio.
                int minBufferSize = AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
                byte[] buffer = new byte[minBufferSize];
                try {
                    // The loop ends when recording turns false, when audioRecord becomes null, or
                    // on a negative read. A read of 0 just tries again.
                    while (realtimeVoiceBridge.recording) {
                        AudioRecord audioRecord = realtimeVoiceBridge.audioRecord;
                        if (audioRecord == null) {
                            return;
                        }
                        int read = audioRecord.read(buffer, 0, minBufferSize);
                        if (read > 0) {
                            // Only the first read bytes are encoded, with NO_WRAP. The string
                            // is built before posting, so the next read into the reused buffer
                            // cannot change it.
                            realtimeVoiceBridge.mainHandler.post(new JsDispatchRunnable(realtimeVoiceBridge, Base64.encodeToString(buffer, 0, read, Base64.NO_WRAP), 1));
                        } else if (read < 0) {
                            FileLogger.INSTANCE.error("RealtimeVoiceBridge", "AudioRecord read error: " + read, null);
                            return;
                        }
                    }
                    return;
                } catch (Exception e) {
                    FileLogger.INSTANCE.error("RealtimeVoiceBridge", "Error in recording thread", e);
                    // Exceptions are logged on this thread, and the error is handed to the main
                    // handler to report.
                    realtimeVoiceBridge.mainHandler.post(new TaskDispatcher(realtimeVoiceBridge, 13, e));
                    return;
                }
            case 22:
                LocalTtsBridge localTtsBridge = (LocalTtsBridge) this.target;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(localTtsBridge, "this$0");
                Context context = localTtsBridge.context;
                MainActivity mainActivity = context instanceof MainActivity ? (MainActivity) context : null;
                // A MainActivity context asks for notification permission and starts the service.
                // Any other context starts the chat service directly.
                if (mainActivity != null) {
                    mainActivity.requestNotificationPermissionAndStartService();
                }
                if (mainActivity != null) {
                    return;
                }
                PetManager.startChatService(context);
                return;
        }
    }
}
