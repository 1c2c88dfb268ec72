/*
 * Tests DesktopPetBridge, which MainActivity's WebView exposes as AndroidDesktopPet.
 * startDesktopPet walks a permission chain: the overlay settings screen, then the microphone
 * runtime permission, then screen capture consent. Each step is answered through Robolectric
 * shadows, and only the final capture result starts ChatForegroundService with the desktop pet
 * action. petStarts drains the started-services queue and keeps only those starts, so other
 * services the app starts don't count.
 */
package app.bridge

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import com.obdalio.urbanfriendshipstory.ChatForegroundService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DesktopPetBridgeTest {
    private val activity = StartedApp.start()
    private val pet: DesktopPetBridge = StartedApp.js(activity, "AndroidDesktopPet")

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * generateSequence ends at the first null, that is when the queue is empty, and every element
     * it yields is removed from the queue.
     */
    private fun petStarts() = generateSequence { shadowOf(activity.application).nextStartedService }
        .filter { it.action == "action_desktop_pet" }.toList()

    @Test
    fun startAsksOverlayMicrophoneAndCaptureThenStartsThePetService() {
        // Overlay drawing is off at the start, so the bridge must open the overlay settings screen
        // first.
        ShadowSettings.setCanDrawOverlays(false)
        pet.startDesktopPet("http://127.0.0.1:1", "token", "sister", "[]", "user-7", "room-7", "sister-high")
        idle()
        val overlay = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, overlay.intent.action)
        // Granted before the result is delivered, as the system would be after the user allows it.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null)

        val mic = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.RECORD_AUDIO, mic.requestedPermissions.single())
        shadowOf(activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // Robolectric doesn't call back on its own, so the permission result is delivered by hand.
        activity.onRequestPermissionsResult(mic.requestCode, mic.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()

        val capture = shadowOf(activity).nextStartedActivityForResult
        // The data intent of the capture result travels to the service unchanged as
        // mediaProjectionData.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, Intent("projection-grant"))
        val started = petStarts().single()
        assertEquals(ChatForegroundService::class.java.name, started.component!!.className)
        assertEquals("projection-grant", started.getParcelableExtra<Intent>("mediaProjectionData")!!.action)
        assertEquals("sister", started.getStringExtra("gender"))
        assertEquals("room-7", started.getStringExtra("analyticsId"))
        assertEquals("sister-high", started.getStringExtra("promptKey"))
    }

    @Test
    fun refusedOverlayPermissionStartsNothing() {
        ShadowSettings.setCanDrawOverlays(false)
        pet.startDesktopPet("http://127.0.0.1:1", "token", "brother", "[]", "", "", "sister-high")
        idle()
        val overlay = shadowOf(activity).nextStartedActivityForResult
        // A cancelled overlay screen with drawing still off must end in the toast and no service
        // start.
        shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_CANCELED, null)
        assertEquals("需要悬浮窗权限才能使用桌面宠物", ShadowToast.getTextOfLatestToast())
        assertTrue(petStarts().isEmpty())
    }

    @Test
    fun runningFlagAndStopFollowTheService() {
        // create() alone sets the flag isDesktopPetRunning reads; no start command is needed.
        val service = Robolectric.buildService(ChatForegroundService::class.java).create()
        assertTrue(pet.isDesktopPetRunning())
        pet.stopDesktopPet()
        // stopDesktopPet only asks for a stop; the flag clears when the service is destroyed.
        assertEquals(ChatForegroundService::class.java.name, shadowOf(activity.application).nextStoppedService.component!!.className)
        service.destroy()
        assertFalse(pet.isDesktopPetRunning())
    }
}
