package app.bridge

import com.obdalio.urbanfriendshipstory.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals

/**
 * The page's side of AndroidMemoryManager: calls a method with a fresh callback id and reads the
 * window.AndroidMemoryCallback.resolve/reject script the WebView was given for it.
 */
class MemoryPage(private val activity: MainActivity) {
    val memory: AndroidMemoryManager = StartedApp.js(activity, "AndroidMemoryManager")
    private var calls = 0

    /** (resolved, payload) of the call that [block] makes with the callback id it is given. */
    fun answer(block: (String) -> Unit): Pair<Boolean, String> {
        val id = "cb${++calls}"
        block(id)
        val script = StartedApp.awaitScript(activity, "('$id', '")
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
