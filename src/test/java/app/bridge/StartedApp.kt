package app.bridge

import android.content.pm.PackageInfo
import android.os.Looper
import android.webkit.WebView
import androidx.work.impl.WorkManagerImpl
import com.obdalio.urbanfriendshipstory.MainActivity
import com.obdalio.urbanfriendshipstory.R
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * MainActivity as the app starts it, behind the signing check: the tamper dialog shows (its
 * button is never pressed) and initializeApp runs as it would after a passing check.
 */
object StartedApp {
    fun start(): MainActivity {
        // The player agreed to the privacy policy on an earlier launch.
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_consent", 0).edit().putBoolean("privacy_policy_agreed", true).commit()
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MainActivity::class.java.getDeclaredMethod("initializeApp").apply { isAccessible = true }.invoke(activity)
        return activity
    }

    /** WorkManager not started yet, as a new process finds it (Robolectric keeps statics between tests). */
    fun unstartedWorkManager() {
        WorkManagerImpl.setDelegate(null)
        WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").apply { isAccessible = true }.set(null, null)
    }

    fun webView(activity: MainActivity): WebView = activity.findViewById<WebView>(R.id.webview)!!

    /** The object the page sees as window[name]. */
    @Suppress("UNCHECKED_CAST")
    fun <T> js(activity: MainActivity, name: String): T = shadowOf(webView(activity)).getJavascriptInterface(name) as T

    fun lastScript(activity: MainActivity): String = shadowOf(webView(activity)).lastEvaluatedJavascript ?: ""

    /** Runs main-thread work until the page got a script containing [part]. */
    fun awaitScript(activity: MainActivity, part: String): String {
        val deadline = System.currentTimeMillis() + 10_000
        while (!lastScript(activity).contains(part) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("no script with $part, last: ${lastScript(activity)}", lastScript(activity).contains(part))
        return lastScript(activity)
    }
}
