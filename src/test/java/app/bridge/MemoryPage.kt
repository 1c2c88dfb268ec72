package app.bridge

import android.content.pm.PackageInfo
import android.os.Looper
import android.webkit.WebView
import com.obdalio.urbanfriendshipstory.MainActivity
import com.obdalio.urbanfriendshipstory.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowWebView

/**
 * The page's side of AndroidMemoryManager: MainActivity started behind its signing check with the
 * privacy consent already given (initializeApp called as a passing check would), then each call
 * made with a fresh callback id, its window.AndroidMemoryCallback.resolve/reject script read back.
 */
class MemoryPage {
    val activity: MainActivity = run {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.google.android.webview"; versionName = "120.0" })
        RuntimeEnvironment.getApplication().getSharedPreferences("privacy_consent", 0).edit().putBoolean("privacy_policy_agreed", true).commit()
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also {
            MainActivity::class.java.getDeclaredMethod("initializeApp").apply { isAccessible = true }.invoke(it)
        }
    }
    private val webView = shadowOf(activity.findViewById<WebView>(R.id.webview)!!)
    val memory = webView.getJavascriptInterface("AndroidMemoryManager") as AndroidMemoryManager
    private var calls = 0

    /** (resolved, payload) of the call that [block] makes with the callback id it is given. */
    fun answer(block: (String) -> Unit): Pair<Boolean, String> {
        val id = "cb${++calls}"
        block(id)
        val deadline = System.currentTimeMillis() + 10_000
        while (!script().contains("('$id', '") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        val script = script()
        assertTrue("no answer to $id, last script: $script", script.contains("('$id', '"))
        val payload = script.substringAfter("('$id', '").substringBeforeLast("')")
        return script.contains("AndroidMemoryCallback.resolve('$id'") to unescape(payload)
    }

    fun resolved(block: (String) -> Unit): String = answer(block).let { assertEquals(it.second, true, it.first); it.second }

    fun ok(block: (String) -> Unit): JSONObject = JSONObject(resolved(block))

    fun rejected(block: (String) -> Unit): JSONObject =
        answer(block).let { assertEquals(it.second, false, it.first); JSONObject(it.second) }

    fun switchTo(slot: Int) = ok { memory.switchSlotAsync("$slot", it) }

    fun add(content: String) = ok { memory.addMemoryAsync(content, "{}", it) }

    /** The nodes of the current slot, newest first, as id to content. */
    fun nodes(): List<Pair<String, String>> {
        val list = ok { memory.listNodesAsync("{}", it) }.getJSONObject("data").getJSONArray("nodes")
        return List(list.length()) { list.getJSONObject(it).let { n -> n.getString("id") to n.getString("content") } }
    }

    private fun script(): String = webView.lastEvaluatedJavascript ?: ""

    private fun unescape(s: String) = buildString {
        var i = 0
        while (i < s.length) {
            val c = s[i++]
            if (c != '\\' || i == s.length) append(c) else when (val d = s[i++]) {
                'n' -> append('\n')
                'r' -> append('\r')
                else -> append(d)
            }
        }
    }
}
