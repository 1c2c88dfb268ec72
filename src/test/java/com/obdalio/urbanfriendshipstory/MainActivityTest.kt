/*
 * Tests MainActivity from launch onward. It covers the tamper dialog that halts setup, the consent
 * dialog and its policy pages, WebView setup with fourteen page objects, and the WebViewClient's
 * asset serving, preflight answers and integrity dialog. It also covers the chrome client's
 * console logging, permission answers and file chooser, memory-driven cleanup, and lifecycle
 * forwarding to the WebView. build creates the activity through setup(). startBehindCheck
 * optionally stores consent, builds, invokes initializeApp and idles, so a test calls it before
 * inspecting the WebView shadow.
 */
package com.obdalio.urbanfriendshipstory

import android.app.ActivityManager
import android.app.Dialog
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.webkit.ConsoleMessage
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebView
import app.bridge.AliyunTtsBridge
import app.bridge.AndroidMemoryManager
import app.bridge.ApiProxyBridge
import app.bridge.AppWebViewClient
import app.bridge.CameraInterface
import app.bridge.CaptchaBridge
import app.bridge.DesktopPetBridge
import app.bridge.FileBridge
import app.bridge.FileLogger
import app.bridge.MainWebChromeClient
import app.bridge.NotificationPollingBridge
import app.bridge.OrientationBridge
import app.bridge.RealtimeVoiceBridge
import app.bridge.SaveBackupBridge
import app.bridge.TrpgBridge
import app.bridge.WeChatBridge
import app.tts.LocalTtsBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.io.File
import java.time.Duration

/**
 * MainActivity as Robolectric builds it. The signing check fails here (no signing info), so each
 * test past it calls the private initializeApp as a passing check would; the tamper dialog's button
 * is never pressed, since it ends the JVM.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity

    @Before
    fun webViewPackage() {
        // Before each test, Robolectric is given a current WebView package, so code in the
        // activity that asks for one gets an answer.
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply { packageName = "com.android.webview" })
    }

    private fun build() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
    }

    private fun startBehindCheck(consent: Boolean = false) {
        // Consent is stored before build, since a consent already stored when initializeApp runs
        // makes it skip the dialog and load the page. commit writes it synchronously.
        if (consent) {
            app.getSharedPreferences("privacy_consent", Context.MODE_PRIVATE).edit()
                .putBoolean("privacy_policy_agreed", true).commit()
        }
        build()
        // The idle afterwards runs any main-thread work initializeApp posted, before the test
        // inspects the result.
        MainActivity::class.java.getDeclaredMethod("initializeApp").apply { isAccessible = true }.invoke(activity)
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
    private fun webView(): WebView = activity.findViewById<WebView>(R.id.webview)!!
    private fun shadowWebView() = shadowOf(webView())
    private fun consentGiven() =
        app.getSharedPreferences("privacy_consent", Context.MODE_PRIVATE).getBoolean("privacy_policy_agreed", false)

    private fun click(dialog: Dialog, id: Int) {
        dialog.findViewById<View>(id)!!.performClick()
        idle()
    }

    /**
     * A minimal request to feed shouldInterceptRequest directly. Only the URL and method vary; it
     * is never main-frame, a redirect or a gesture, and it carries no headers.
     */
    private fun request(url: String, method: String = "GET") = object : WebResourceRequest {
        override fun getUrl(): Uri = Uri.parse(url)
        override fun isForMainFrame() = false
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = method
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /**
     * Sets the memory info and low-RAM flag that ActivityManager reports. Tests choose
     * available-to-total ratios that select one cleanup level: for example, 8000 of 10000 gives no
     * cleanup, and 100 of 10000 with lowMemory gives the aggressive clean.
     */
    private fun setMemory(availMem: Long, totalMem: Long, lowMemory: Boolean = false, lowRam: Boolean = false) {
        val manager = shadowOf(app.getSystemService(ActivityManager::class.java))
        manager.setMemoryInfo(ActivityManager.MemoryInfo().also {
            it.availMem = availMem; it.totalMem = totalMem; it.lowMemory = lowMemory
        })
        manager.setIsLowRamDevice(lowRam)
    }

    @Test
    fun startShowsTamperDialogAndStopsSetup() {
        build()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("安全警告", shadowOf(dialog).title)
        // Only one dialog is shown, so setup stopped at the tamper warning and the consent dialog
        // never opened.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertNull(shadowWebView().lastLoadedUrl)
        assertNull(shadowWebView().getJavascriptInterface("AndroidFileManager"))
    }

    @Test
    fun lifecycleAndMemoryCallbacksAreSafeWhenSetupNeverRan() {
        build()
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        activity.onLowMemory()
        activity.checkAndCleanMemory()
        // Every lifecycle and memory step here runs with setup never done. The WebView must end up
        // neither cleared nor destroyed, so these paths have to cope with an uninitialized
        // activity.
        controller.pause().resume().pause().stop().destroy()
        assertFalse(shadowWebView().wasClearCacheCalled())
        assertFalse(shadowWebView().wasDestroyCalled())
    }

    @Test
    fun initializeAppKeepsScreenOnCopiesPromptsAndAsksForConsent() {
        startBehindCheck()
        assertTrue(activity.window.attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0)
        // Each prompt file must be copied byte for byte from assets into filesDir, under the same
        // relative path.
        for (level in listOf("high", "medium", "low")) {
            val name = "AI/prompt/sister-$level.json"
            val expected = app.assets.open(name).bufferedReader().readText()
            assertEquals(expected, File(app.filesDir, name).readText())
        }
        val consent = ShadowDialog.getLatestDialog()
        assertTrue(consent.isShowing)
        assertNotNull(consent.findViewById<View>(R.id.btn_privacy_agree))
        assertNull(shadowWebView().lastLoadedUrl)
    }

    @Test
    fun eachPolicyLinkOpensItsPageInAFullScreenDialog() {
        startBehindCheck()
        val consent = ShadowDialog.getLatestDialog()
        val links = mapOf(
            R.id.link_user_agreement to "user-agreement", R.id.link_privacy_policy to "privacy-policy",
            R.id.link_ai_model_agreement to "ai-model-agreement", R.id.link_third_party_sharing to "third-party-sharing"
        )
        for ((id, page) in links) {
            click(consent, id)
            val policy = ShadowDialog.getLatestDialog()
            assertTrue(policy !== consent && policy.isShowing)
            val view = policy.findViewById<View>(android.R.id.content).let { (it as android.view.ViewGroup).getChildAt(0) } as WebView
            val loaded = shadowOf(view).lastLoadDataWithBaseURL
            assertEquals("file:///android_asset/src/js/policy/HTML/$page.html", loaded.baseUrl)
            assertEquals(app.assets.open("src/js/policy/HTML/$page.html").bufferedReader().readText(), loaded.data)
            // Width -1 is MATCH_PARENT, so the policy dialog spans the screen while the consent
            // dialog stays open beneath it.
            assertEquals(-1, policy.window!!.attributes.width)
            assertTrue(consent.isShowing)
        }
    }

    @Test
    fun agreeStoresConsentAndSetsUpTheWebViewWithItsFourteenObjects() {
        startBehindCheck()
        val consent = ShadowDialog.getLatestDialog()
        click(consent, R.id.btn_privacy_agree)
        assertTrue(consentGiven())
        assertFalse(consent.isShowing)
        val shadow = shadowWebView()
        assertEquals("https://appassets.androidplatform.net/assets/index.html", shadow.lastLoadedUrl)
        assertTrue(shadow.webViewClient is AppWebViewClient)
        assertTrue(shadow.webChromeClient is MainWebChromeClient)
        assertTrue(webView().settings.javaScriptEnabled)
        assertTrue(webView().settings.domStorageEnabled)
        // Maps each window name the page uses to the bridge class expected under it; renaming one
        // breaks this check.
        val objects = mapOf(
            "AndroidFileManager" to FileBridge::class.java, "AndroidMemoryManager" to AndroidMemoryManager::class.java,
            "AndroidVoiceBridge" to RealtimeVoiceBridge::class.java, "AndroidSaveBackup" to SaveBackupBridge::class.java,
            "AndroidScreenOrientation" to OrientationBridge::class.java, "AndroidAliyunTTS" to AliyunTtsBridge::class.java,
            "AndroidLocalTTS" to LocalTtsBridge::class.java, "AndroidApiProxy" to ApiProxyBridge::class.java,
            "AndroidCameraInterface" to CameraInterface::class.java, "AndroidTRPG" to TrpgBridge::class.java,
            "AndroidAlicomCaptcha" to CaptchaBridge::class.java, "AndroidWeChatBridge" to WeChatBridge::class.java,
            "AndroidDesktopPet" to DesktopPetBridge::class.java, "AndroidNotification" to NotificationPollingBridge::class.java
        )
        for ((name, type) in objects) {
            assertTrue(name, type.isInstance(shadow.getJavascriptInterface(name)))
        }
    }

    @Test
    fun secondStartWithConsentStoredSkipsTheDialog() {
        startBehindCheck(consent = true)
        // The single shown dialog is the tamper warning from build, so no consent dialog appeared.
        assertEquals(1, ShadowDialog.getShownDialogs().size)
        assertEquals("https://appassets.androidplatform.net/assets/index.html", shadowWebView().lastLoadedUrl)
    }

    @Test
    fun rejectFinishesWithoutStoringConsent() {
        startBehindCheck()
        click(ShadowDialog.getLatestDialog(), R.id.btn_privacy_reject)
        assertTrue(activity.isFinishing)
        assertFalse(consentGiven())
        assertNull(shadowWebView().lastLoadedUrl)
    }

    @Test
    fun clientServesAssetsAndFilesThroughTheLoader() {
        startBehindCheck(consent = true)
        val client = shadowWebView().webViewClient
        // The client answers appassets.androidplatform.net requests itself: /assets/ paths from
        // the app's assets and /files/ paths from filesDir, as the note.txt request below shows.
        val page = client.shouldInterceptRequest(webView(), request("https://appassets.androidplatform.net/assets/index.html"))
        assertEquals("text/html", page!!.mimeType)
        assertTrue(page.data.bufferedReader().readText().contains("policy-agree-checkbox"))
        File(app.filesDir, "note.txt").writeText("saved note")
        val file = client.shouldInterceptRequest(webView(), request("https://appassets.androidplatform.net/files/note.txt"))
        assertEquals("saved note", file!!.data.bufferedReader().readText())
    }

    @Test
    fun clientAnswersAliyunPreflightOnlyForOptions() {
        startBehindCheck(consent = true)
        val client = shadowWebView().webViewClient
        // For OPTIONS, both hosts get a 200 reply with a wildcard CORS origin. A POST to the same
        // URL returns null, which lets the WebView send it normally.
        for (url in listOf("https://dashscope.aliyuncs.com/api/v1", "https://nls-gateway.cn-shanghai.aliyuncs.com/tts")) {
            val preflight = client.shouldInterceptRequest(webView(), request(url, "OPTIONS"))
            assertEquals(200, preflight!!.statusCode)
            assertEquals("*", preflight.responseHeaders["Access-Control-Allow-Origin"])
        }
        assertNull(client.shouldInterceptRequest(webView(), request("https://dashscope.aliyuncs.com/api/v1", "POST")))
    }

    @Test
    fun scriptAssetWithoutArchiveEndsInIntegrityFailureDialog() {
        startBehindCheck(consent = true)
        val client = shadowWebView().webViewClient
        // With no archive for this script, the request ends in the integrity-failure dialog.
        client.shouldInterceptRequest(webView(), request("https://appassets.androidplatform.net/assets/src/js/main.js"))
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(dialog.isShowing)
        assertEquals("完整性校验失败", shadowOf(dialog).title)
        val shown = ShadowDialog.getShownDialogs().size
        client.shouldInterceptRequest(webView(), request("https://appassets.androidplatform.net/assets/lib/other.js"))
        // A second failing script request adds no dialog, so the failure dialog already shown is
        // not repeated.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun pageFinishedRunsTheInjectedSettingsScript() {
        startBehindCheck(consent = true)
        shadowWebView().webViewClient.onPageFinished(webView(), "https://appassets.androidplatform.net/assets/index.html")
        val script = shadowWebView().lastEvaluatedJavascript
        // The script run after the page finishes writes the policy flag to localStorage, sets the
        // app version and fills the version element.
        assertTrue(script.contains("localStorage.setItem('mj_policy_agreed', '1')"))
        assertTrue(script.contains("window.APP_VERSION = '1.0'"))
        assertTrue(script.contains("getElementById('version-display')"))
        assertFalse(activity.isGameInitialized)
        // isGameInitialized turns true only when the script's result callback runs, so the test
        // delivers that result by hand.
        shadowWebView().lastEvaluatedJavascriptCallback.onReceiveValue("null")
        assertTrue(activity.isGameInitialized)
    }

    @Test
    fun consoleLinesReachTheLogFile() {
        startBehindCheck(consent = true)
        shadowWebView().webChromeClient.onConsoleMessage(
            ConsoleMessage("hello from page", "index.js", 7, ConsoleMessage.MessageLevel.WARNING)
        )
        // Console lines are logged with level, text, source and line in exactly this format.
        assertTrue(FileLogger.mainLogFile.readText().contains("JS/WebView: [WARNING] hello from page (at index.js:7)"))
    }

    @Test
    fun pagePermissionRequestsAreGrantedOnlyWithConsent() {
        startBehindCheck(consent = true)
        val chrome = shadowWebView().webChromeClient
        val answers = mutableListOf<String>()
        val request = object : PermissionRequest() {
            override fun getOrigin(): Uri = Uri.parse("https://appassets.androidplatform.net/")
            override fun getResources() = arrayOf(RESOURCE_AUDIO_CAPTURE)
            override fun grant(resources: Array<out String>?) { answers += "grant:" + resources!!.joinToString() }
            override fun deny() { answers += "deny" }
        }
        chrome.onPermissionRequest(request)
        // Clearing the preferences withdraws consent, and the same request is then denied. This
        // shows consent is checked per request rather than fixed at startup.
        app.getSharedPreferences("privacy_consent", Context.MODE_PRIVATE).edit().clear().commit()
        chrome.onPermissionRequest(request)
        assertEquals(listOf("grant:" + PermissionRequest.RESOURCE_AUDIO_CAPTURE, "deny"), answers)
    }

    @Test
    fun fileChooserGoesThroughTheLauncherAndBack() {
        startBehindCheck(consent = true)
        val chosen = mutableListOf<Array<Uri>?>()
        val callback = ValueCallback<Array<Uri>> { chosen += it }
        assertTrue(shadowWebView().webChromeClient.onShowFileChooser(webView(), callback, null))
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.action)
        assertEquals("image/*", started.intent.type)
        val picked = Uri.parse("content://media/picked.png")
        // The result comes back through the activity's result path. The callback receives the
        // picked URI exactly once, and the stored fileChooserCallback is then cleared.
        shadowOf(activity).receiveResult(started.intent, android.app.Activity.RESULT_OK, Intent().setData(picked))
        assertEquals(listOf(picked), chosen.single()!!.toList())
        assertNull(activity.fileChooserCallback)
    }

    @Test
    fun memoryCheckRunsEvery30SecondsAndKeepsFileManagerAfterAggressiveClean() {
        // With 8000 of 10000 free, the check at startup cleans nothing.
        setMemory(availMem = 8_000, totalMem = 10_000)
        startBehindCheck(consent = true)
        assertFalse(shadowWebView().wasClearCacheCalled())
        setMemory(availMem = 100, totalMem = 10_000, lowMemory = true)
        // The check is scheduled every 30 seconds. After 29 seconds it has not run again; one more
        // second triggers the aggressive clean, which clears cache including disk files, plus form
        // data.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29))
        assertFalse(shadowWebView().wasClearCacheCalled())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(shadowWebView().wasClearCacheCalled() && shadowWebView().didClearCacheIncludeDiskFiles())
        assertTrue(shadowWebView().wasClearFormDataCalled())
        // The aggressive clean must leave AndroidFileManager registered on the WebView.
        assertTrue(shadowWebView().getJavascriptInterface("AndroidFileManager") is FileBridge)
    }

    @Test
    fun memoryLevelPicksTheCleanStrategy() {
        // At 40 percent free, the startup check does a light clean: cache cleared without disk
        // files, and history kept.
        setMemory(availMem = 4_000, totalMem = 10_000)
        startBehindCheck(consent = true)
        assertTrue(shadowWebView().wasClearCacheCalled())
        assertFalse(shadowWebView().didClearCacheIncludeDiskFiles())
        assertFalse(shadowWebView().wasClearHistoryCalled())
        // At 20 percent free on a low-RAM device, a direct check escalates to clearing disk cache
        // and history and pausing the WebView.
        setMemory(availMem = 2_000, totalMem = 10_000, lowRam = true)
        activity.checkAndCleanMemory()
        assertTrue(shadowWebView().didClearCacheIncludeDiskFiles())
        assertTrue(shadowWebView().wasClearHistoryCalled() && shadowWebView().wasOnPauseCalled())
    }

    @Test
    fun pauseResumeAndDestroyReachTheWebView() {
        startBehindCheck(consent = true)
        controller.pause()
        assertTrue(shadowWebView().wasOnPauseCalled())
        controller.resume()
        assertTrue(shadowWebView().wasOnResumeCalled())
        // After a critical trim and destroy, the test expects the WebView to be blanked with
        // about:blank and destroyed, the voice bridge removed, and FileLogger disabled.
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL)
        controller.pause().stop().destroy()
        assertTrue(shadowWebView().wasDestroyCalled())
        assertNull(shadowWebView().getJavascriptInterface("AndroidVoiceBridge"))
        assertEquals("about:blank", shadowWebView().lastLoadedUrl)
        assertFalse(FileLogger.enabled)
    }
}
