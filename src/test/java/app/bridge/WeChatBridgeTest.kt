/*
 * Checks the object the page reaches as AndroidWeChatBridge, with and without the WeChat package
 * installed in Robolectric's package manager. When the package is present, opening the mini
 * program must succeed and start a VIEW intent on a weixin-scheme link. When it is absent, the
 * answer carries success false and a fixed message.
 */
package app.bridge

import android.content.Intent
import android.content.pm.PackageInfo
import com.obdalio.urbanfriendshipstory.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeChatBridgeTest {
    private val activity: MainActivity = StartedApp.start()
    private val weChat: WeChatBridge = StartedApp.js(activity, "AndroidWeChatBridge")

    @Test
    fun installedWeChatOpensMiniProgramLink() {
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        assertTrue(weChat.isWeChatInstalled())
        val answer = JSONObject(weChat.openMiniProgram())
        assertTrue(answer.getBoolean("success"))
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertEquals("weixin", opened.data!!.scheme)
    }

    @Test
    fun absentWeChatIsReported() {
        assertFalse(weChat.isWeChatInstalled())
        val answer = JSONObject(weChat.openMiniProgram())
        assertFalse(answer.getBoolean("success"))
        // The message is compared exactly, so any change to its wording breaks this test.
        assertEquals("未检测到微信，请先安装微信", answer.getString("message"))
    }
}
