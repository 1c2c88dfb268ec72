/*
 * Tests CameraInterface as the page uses it from a started MainActivity: asking for the camera
 * permission, launching the image-capture intent with a FileProvider Uri, and reporting back
 * through a window callback with either a base64 JPEG data URL or an error text. takePhoto plays
 * the camera app: it writes a JPEG to the file behind camera.photoUri, makes the content resolver
 * serve it and returns the result to the activity. Permission answers are fed through
 * onRequestPermissionsResult.
 */
package app.bridge

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.provider.MediaStore
import android.util.Base64
import androidx.core.content.FileProvider
import com.obdalio.urbanfriendshipstory.MainActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraInterfaceTest {
    init {
        // FileProvider keeps each authority's roots in a static cache, which would still hold the
        // external files folder of the test before.
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Declared after the init block, so the FileProvider cache is already cleared when the
     * activity starts.
     */
    private val activity: MainActivity = StartedApp.start()
    private val camera: CameraInterface = StartedApp.js(activity, "AndroidCameraInterface")

    /**
     * Grants on the application shadow, which hasCameraPermission then sees.
     */
    private fun grantCamera() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)

    /**
     * Each read of nextStartedActivityForResult consumes one entry, so this drains every activity
     * started for result since the last drain.
     */
    private fun startedForResult() = generateSequence { shadowOf(activity).nextStartedActivityForResult }.toList()

    /** The camera app's side: writes a 2400x1200 photo to the Uri it was given and answers. */
    private fun takePhoto(resultCode: Int) {
        // Exactly one activity must have been started; otherwise the failure shows the last script
        // the page got.
        val started = startedForResult().singleOrNull() ?: error("camera not started; page got: " + StartedApp.lastScript(activity))
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.action)
        // The file is found in external Pictures by the Uri's last path segment, so the Uri must
        // name the file the FileProvider maps there.
        val photo = File(activity.getExternalFilesDir("Pictures"), camera.photoUri!!.lastPathSegment!!)
        ImageIO.write(BufferedImage(2400, 1200, BufferedImage.TYPE_INT_RGB), "jpg", photo)
        // The shadow resolver has no real provider behind the Uri, so it is told to serve the
        // written file.
        shadowOf(activity.contentResolver).registerInputStreamSupplier(camera.photoUri) { photo.inputStream() }
        shadowOf(activity).receiveResult(started.intent, resultCode, null)
    }

    @Test
    fun captureHandsPageScaledJpegDataUrl() {
        grantCamera()
        assertTrue(camera.hasCameraPermission())
        camera.captureImage("onPhoto")
        takePhoto(Activity.RESULT_OK)
        val script = StartedApp.awaitScript(activity, "window.onPhoto({success: true")
        val dataUrl = script.substringAfter("imageDataUrl: '").substringBefore("'")
        assertTrue(dataUrl.startsWith("data:image/jpeg;base64,"))
        val image = ImageIO.read(ByteArrayInputStream(Base64.decode(dataUrl.substringAfter(","), Base64.DEFAULT)))
        // The 2400x1200 photo comes back as 1920x960: width 1920 with the 2:1 ratio kept.
        assertEquals(1920, image.width)
        assertEquals(960, image.height)
    }

    @Test
    fun withoutPermissionAsksThenOpensCameraWhenGranted() {
        assertFalse(camera.hasCameraPermission())
        camera.captureImage("onPhoto")
        val request = shadowOf(activity).lastRequestedPermission
        // Without permission, captureImage asks for CAMERA and starts no capture intent.
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0])
        assertFalse(startedForResult().any { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })
        grantCamera()
        // Granting the request starts the capture it held back.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(startedForResult().any { it.intent.action == MediaStore.ACTION_IMAGE_CAPTURE })
    }

    @Test
    fun refusedPermissionReachesPageAsError() {
        camera.captureImage("onPhoto")
        val request = shadowOf(activity).lastRequestedPermission
        // A denial reaches the page with success false and the fixed permission error text.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val script = StartedApp.awaitScript(activity, "window.onPhoto({success: false")
        assertTrue(script.contains("error: '相机权限被拒绝，请在设置中允许相机权限'"))
    }

    @Test
    fun cancelledPhotoReachesPageAsError() {
        grantCamera()
        camera.captureImage("onPhoto")
        // A cancelled capture reaches the page with success false and the capture-failed text.
        takePhoto(Activity.RESULT_CANCELED)
        assertTrue(StartedApp.awaitScript(activity, "window.onPhoto({success: false").contains("error: '拍照取消或失败'"))
    }
}
