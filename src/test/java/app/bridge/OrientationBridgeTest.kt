/*
 * Checks that OrientationBridge, exposed as AndroidScreenOrientation, starts in landscape and that
 * each toggle flips both the reported orientation and the activity's requested orientation. Idling
 * the main looper after each toggle lets any change posted to the main thread run before the
 * values are read.
 */
package app.bridge

import android.content.pm.ActivityInfo
import android.os.Looper
import com.obdalio.urbanfriendshipstory.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OrientationBridgeTest {
    @Test
    fun toggleFlipsBetweenLandscapeAndPortrait() {
        val activity: MainActivity = StartedApp.start()
        val orientation: OrientationBridge = StartedApp.js(activity, "AndroidScreenOrientation")
        assertEquals("landscape", orientation.getCurrentOrientation())
        orientation.toggleOrientation()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("portrait", orientation.getCurrentOrientation())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)
        orientation.toggleOrientation()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("landscape", orientation.getCurrentOrientation())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.requestedOrientation)
    }
}
