/*
 * Tests ApiProxyBridge's GET, POST and streaming POST against a local StubServer: replies, HTTP
 * errors, refused connections and streams cut off mid-body each reach the page as a script calling
 * a named callback. The WebView records scripts instead of running them and asserts each arrives
 * on the main looper, and awaitScripts drains that looper until enough scripts are there.
 * argument() reads the JS string literal back out of a script, so tests compare decoded values
 * rather than escaped text. Callbacks get an error and data, and for streams also a done flag.
 */
package app.bridge

import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import java.net.ServerSocket
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.SocketPolicy
import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.ChatRoute
import stubserver.StubServer

@RunWith(RobolectricTestRunner::class)
class ApiProxyBridgeTest {
    private val scripts = mutableListOf<String>()
    private val webView = object : WebView(RuntimeEnvironment.getApplication()) {
        override fun evaluateJavascript(script: String, resultCallback: ValueCallback<String>?) {
            // Scripts must be evaluated on the main thread; one sent from a worker thread fails
            // here.
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            scripts += script
        }
    }
    private val bridge = ApiProxyBridge(RuntimeEnvironment.getApplication(), webView)
    private var server: StubServer? = null

    @After
    fun tearDown() {
        // Cancels the bridge's job so no request outlives the test, then frees the server's port.
        bridge.job.cancel()
        server?.close()
    }

    /**
     * Starts a server with the given route, ChatRoute by default, and remembers it for tearDown; a
     * lambda serves as a route in the error tests.
     */
    private fun start(route: StubServer.Route = ChatRoute()) = StubServer(route).start().also { server = it }.url()

    /** Runs main-thread work until [count] scripts reached the page. */
    private fun awaitScripts(count: Int): List<String> {
        val deadline = System.currentTimeMillis() + 10_000
        while (scripts.size < count && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue("expected $count scripts, got $scripts", scripts.size >= count)
        return scripts
    }

    /** The JS string literal the page's callback gets between [before] and [after], read back. */
    private fun argument(script: String, before: String, after: String): String {
        // The literal starts just past before and ends at the first after from there, e.g. in
        // callback(null, "x"); with before "callback(null, " and after ");" the text "x" in quotes
        // decodes to x.
        val start = script.indexOf(before) + before.length
        // JSONTokener undoes the string escaping, and the cast fails if the argument is not a
        // string.
        return JSONTokener(script.substring(start, script.indexOf(after, start))).nextValue() as String
    }

    /**
     * A chat request in the shape ChatRoute answers: a system and a user message plus the stream
     * flag.
     */
    private fun chatBody(text: String, stream: Boolean) = JSONObject().put("model", "stub-chat").put("stream", stream)
        .put("messages", JSONArray().put(JSONObject().put("role", "system").put("content", "be brief"))
            .put(JSONObject().put("role", "user").put("content", text))).toString()

    @Test
    fun getRequestFromThePageHandsBodyToCallback() {
        // Goes through the started MainActivity to show the bridge registered as AndroidApiProxy
        // works from the page.
        val activity = StartedApp.start()
        val api: ApiProxyBridge = StartedApp.js(activity, "AndroidApiProxy")
        api.getRequest(start() + "/v1/models", "window.onModels")
        val script = StartedApp.awaitScript(activity, "window.onModels")
        // The script looks up the callback by its name, then calls it with a null error and the
        // body.
        assertTrue(script.contains("var callback = window.onModels;"))
        val body = JSONObject(argument(script, "callback(null, ", ");"))
        assertEquals("stub-chat", body.getJSONArray("data").getJSONObject(0).getString("id"))
    }

    @Test
    fun postRequestSendsHeadersAndBodyAndHandsReplyToCallback() {
        // Headers arrive as a JSON object string; the quotes in the user text check escaping on
        // the way back.
        bridge.postRequest(start() + "/v1/chat/completions", """{"Content-Type":"application/json"}""", chatBody("it's \"quoted\"", false), "onReply")
        val reply = JSONObject(argument(awaitScripts(1)[0], "callback(null, ", ");"))
        val message = reply.getJSONArray("choices").getJSONObject(0).getJSONObject("message")
        // ChatRoute answers with [2] before the user text.
        assertEquals("[2] it's \"quoted\"", message.getString("content"))
    }

    @Test
    fun postRequestStreamHandsEachDataLineThenDone() {
        // The dotted callback name is split on '.' in the script to reach app.chat.onData.
        bridge.postRequestStream(start() + "/v1/chat/completions", "{}", chatBody("你好，流式的世界", true), "app.chat.onData")
        val deadline = System.currentTimeMillis() + 10_000
        // Waits one script at a time until the [DONE] terminator with its done flag true appears.
        while (scripts.none { it.contains("\"[DONE]\", true") } && System.currentTimeMillis() < deadline) awaitScripts(scripts.size + 1)
        // Every script before the last is a data chunk marked done false.
        val chunks = scripts.dropLast(1)
        assertTrue(chunks.all { it.contains("\"app.chat.onData\".split('.')") && it.contains(", false);") })
        // Joining the delta contents of all chunks rebuilds the full reply, which shows every data
        // line arrived in order.
        val text = chunks.joinToString("") {
            JSONObject(argument(it, "callback(null, ", ", false);")).getJSONArray("choices").getJSONObject(0)
                .getJSONObject("delta").optString("content")
        }
        assertEquals("[2] 你好，流式的世界", text)
        assertTrue(scripts.last().contains("callback(null, \"[DONE]\", true);"))
    }

    @Test
    fun non200AnswerReachesEachErrorCallbackAsOneString() {
        // A lambda route answering every request with 500 and a body containing quotes.
        val url = start { MockResponse().setResponseCode(500).setBody("server \"down\"") }
        bridge.getRequest(url, "onGet")
        // A non-200 answer gives one error string "HTTP code: body", with null data for GET and
        // POST and, for the stream, done true as well.
        assertEquals("HTTP 500: server \"down\"", argument(awaitScripts(1)[0], "callback(", ", null);"))
        bridge.postRequest(url, "{}", "{}", "onPost")
        assertEquals("HTTP 500: server \"down\"", argument(awaitScripts(2)[1], "callback(", ", null);"))
        bridge.postRequestStream(url, "{}", "{}", "onStream")
        assertEquals("HTTP 500: server \"down\"", argument(awaitScripts(3)[2], "callback(", ", null, true);"))
    }

    @Test
    fun unreachablePortReachesErrorCallback() {
        // The port comes from a socket closed at once, so the connection is refused.
        val port = ServerSocket(0).use { it.localPort }
        bridge.postRequest("http://127.0.0.1:$port/v1/chat/completions", "{}", chatBody("hi", false), "onPost")
        val script = awaitScripts(1)[0]
        // The error text itself is not fixed; it only has to be non-empty.
        assertTrue(argument(script, "callback(", ", null);").isNotEmpty())
    }

    @Test
    fun streamCutBeforeDoneEndsWithErrorCallback() {
        val chat = ChatRoute()
        // Serves ChatRoute's reply with a policy that drops the connection partway through the
        // body.
        val url = start { chat.handle(it).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) }
        bridge.postRequestStream("$url/v1/chat/completions", "{}", chatBody("a reply long enough to be cut somewhere in the middle", true), "onData")
        val deadline = System.currentTimeMillis() + 10_000
        // Waits for the error call that ends the stream with done true.
        while (scripts.none { it.contains(", null, true);") } && System.currentTimeMillis() < deadline) awaitScripts(scripts.size + 1)
        assertTrue(scripts.last().contains(", null, true);"))
        // No [DONE] ever came, so the stream ended only through the error path.
        assertTrue(scripts.none { it.contains("[DONE]") })
    }
}
