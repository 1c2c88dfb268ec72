/*
 * Lets a web page inside a WebView take a photo. captureImage records the page's callback name and
 * posts a permission check to the UI thread. launchCamera creates an empty JPEG file in the app's
 * external Pictures directory, exposes it through a FileProvider URI and starts the picture
 * launcher with that URI. photoUri and callbackFunction are shared state that is set before the
 * camera starts and read when results come back, so captureImage has to run first. Failures are
 * reported to the page through evaluateScript.
 */
package app.bridge;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.dispatch.TaskDispatcher;
import com.obdalio.urbanfriendshipstory.MainActivity;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.text.StringsKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.MainCoroutineDispatcher;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class CameraInterface {

    public final MainActivity activity;
    public final WebView webView;
    /**
     * Content URI of the latest file handed to the camera; launchCamera sets it just before
     * launching, so it always names the pending capture.
     */
    public Uri photoUri;
    /**
     * Name of the page's global function to answer; each captureImage call overwrites it, so only
     * the most recent caller receives the result.
     */
    public String callbackFunction;
    public final ActivityResultLauncher requestCameraPermissionLauncher;
    public final ActivityResultLauncher takePictureLauncher;
    /**
     * Built in the constructor from the main dispatcher plus a fresh Job, so coroutines launched
     * in it resume on the UI thread and share that one parent Job.
     */
    public final CoroutineScope scope;

    public CameraInterface(MainActivity activity, WebView webView, ActivityResultLauncher requestCameraPermissionLauncher, ActivityResultLauncher takePictureLauncher) {
        this.activity = activity;
        this.webView = webView;
        this.requestCameraPermissionLauncher = requestCameraPermissionLauncher;
        this.takePictureLauncher = takePictureLauncher;
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        CompletableJob job = JobKt.Job(null);
        this.scope = CoroutineScopeKt.CoroutineScope(mainDispatcher.plus(job));
    }

    public final File createImageFile() throws IOException {
        // createTempFile appends a random part after the prefix, giving names like
        // JPEG_yyyyMMdd_HHmmss_<random>.jpg, so two captures in the same second still get distinct
        // files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        // getExternalFilesDir can return null when external storage is unavailable; createTempFile
        // then falls back to the system temp directory.
        File storageDir = activity.getExternalFilesDir("Pictures");
        File imageFile = File.createTempFile(imageFileName, ".jpg", storageDir);
        FileLogger.INSTANCE.debug("CameraInterface", "创建临时文件: " + imageFile.getAbsolutePath());
        return imageFile;
    }

    public final void launchCamera() {
        try {
            FileLogger.INSTANCE.debug("CameraInterface", "启动相机");
            File photoFile = createImageFile();
            // The authority must match a FileProvider declared as <package>.fileprovider, or
            // getUriForFile throws IllegalArgumentException, which the catch below reports to the
            // page.
            Uri uri = FileProvider.getUriForFile(this.activity, this.activity.getPackageName() + ".fileprovider", photoFile);
            this.photoUri = uri;
            FileLogger.INSTANCE.debug("CameraInterface", "照片URI: " + uri);
            takePictureLauncher.launch(uri);
        } catch (Exception e) {
            FileLogger.INSTANCE.error("CameraInterface", "启动相机失败", e);
            String msg = e.getMessage();
            evaluateScript("启动相机失败: " + msg);
        }
    }

    public final void evaluateScript(final String script) {
        // Escape quotes and line breaks so the text can sit inside a JavaScript string literal
        final String escapedScript = StringsKt.replace(StringsKt.replace(script, "'", "\\'", false), "\n", "\\n", false);
        // The WebView may only be touched on the UI thread; TaskDispatcher case 11 hands the
        // message to window[callbackFunction]({success: false, error}).
        activity.runOnUiThread(new TaskDispatcher(this, 11, escapedScript));
    }

    @JavascriptInterface
    public final void captureImage(String callbackFunction) {
        FileLogger.INSTANCE.debug("CameraInterface", "captureImage 被调用, callback: " + callbackFunction);
        this.callbackFunction = callbackFunction;
        // b_2 case 20 opens the camera when the permission is granted and asks for it otherwise.
        Runnable launchTask = new androidx.activity.b_2(20, this);
        // JavascriptInterface calls arrive on a WebView background thread, so the launch work is
        // posted to the UI thread.
        activity.runOnUiThread(launchTask);
    }

    @JavascriptInterface
    public final boolean hasCameraPermission() {
        // Returns the current grant state without prompting; requesting the permission happens
        // only on the captureImage path.
        return ContextCompat.checkSelfPermission(this.activity, "android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED;
    }

    /** Turns the captured photo into a data URL and hands it to the page's callback. */
    public final Object processCapturedImage(Uri uri, Continuation<? super Unit> continuation) {
        return ImageCallbackRoutineKt.imageCallbackRoutine(this, uri, continuation);
    }
}
