/*
 * Hosts a WebView game front end and connects it to native features. onCreate first checks the
 * app's signing digests against a trusted list and only then runs initializeApp, which sets up the
 * window, logging and bridge objects, copies prompt assets and gates WebView loading behind a
 * stored privacy consent. The WebView serves pages from APK assets and files through
 * WebViewAssetLoader, while selected script paths are answered from an encrypted archive staged
 * once into AndroidEncryptionBridge. Activity result launchers, the pending desktop-pet fields and
 * FileBridge's static callbacks carry state between a JavaScript request and its later result.
 * Lifecycle and memory callbacks pause, trim or release bridges and the WebView, each guarded by
 * isInitialized because setup may never have run.
 */
package com.obdalio.urbanfriendshipstory

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.webkit.WebViewAssetLoader
import pet.PetManager
import kotlinx.coroutines.launch
import slots.SlotFileNames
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
import app.bridge.MemoryCheckRunnable
import app.bridge.NotificationPollingBridge
import app.bridge.OrientationBridge
import app.bridge.RealtimeVoiceBridge
import app.bridge.SaveBackupBridge
import app.bridge.SignatureDigests
import app.bridge.TrpgBridge
import app.bridge.WeChatBridge
import app.tts.LocalTtsBridge
import xcrash.ICrashCallback
import xcrash.XCrash
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference
import kotlin.system.exitProcess

class MainActivity : AppCompatActivity() {
    private lateinit var webView: WebView
    /**
     * Set from outside this class when the page opens a file chooser; onFileChooserResult answers
     * it once and then clears it.
     */
    @JvmField
    var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    private lateinit var fileManagerInterface: FileBridge
    private lateinit var cameraInterface: CameraInterface
    private lateinit var aliyunTTSBridge: AliyunTtsBridge
    private lateinit var localTTSBridge: LocalTtsBridge
    /**
     * Nullable rather than lateinit so onDestroy can test it with a plain null check; it stays
     * null when initializeWebView never reaches the line that creates it.
     */
    private var alicomCaptchaBridge: CaptchaBridge? = null
    private lateinit var apiProxyBridge: ApiProxyBridge
    private lateinit var realtimeVoiceBridge: RealtimeVoiceBridge
    private lateinit var nativeSaveBackup: SaveBackupBridge
    private lateinit var androidMemoryManager: AndroidMemoryManager

    /**
     * Main-looper handler that runs memoryCheckRunnable; onDestroy removes all of its callbacks
     * first, so no posted check runs against a WebView that is being destroyed.
     */
    @JvmField
    val memoryCheckHandler = Handler(Looper.getMainLooper())
    /**
     * Built with this activity during construction; startMemoryMonitoring posts it once.
     */
    private val memoryCheckRunnable = MemoryCheckRunnable(this)

    /**
     * All launchers are registered in field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED; registering later, for example from a JavaScript
     * bridge call, would throw.
     */
    private val requestMicrophonePermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> onMicrophonePermissionResult(isGranted) }

    private val requestStoragePermissionLauncher: ActivityResultLauncher<Array<String>> =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { permissions -> onStoragePermissionResult(permissions) }

    /**
     * Public so other classes can launch GetContent; the chosen Uri, or null on cancel, goes to
     * onFileChooserResult.
     */
    @JvmField
    val fileChooserLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.GetContent()) { uri -> onFileChooserResult(uri) }

    private val requestCameraPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted -> onCameraPermissionResult(isGranted) }

    /**
     * CameraInterface receives this launcher together with the camera permission launcher; the Uri
     * given to launch is where the photo is written, and only a success flag comes back.
     */
    private val takePictureLauncher: ActivityResultLauncher<Uri> =
        registerForActivityResult(ActivityResultContracts.TakePicture()) { success -> onTakePictureResult(success) }

    private val overlayPermissionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onOverlayPermissionResult(it) }

    private val petMicPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onPetMicPermissionResult(it) }

    private val mediaProjectionLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onMediaProjectionResult(it) }

    private val requestNotificationPermissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { onNotificationPermissionResult(it) }

    /**
     * Whatever the result code, returning from the guide leads to initializeWebView.
     */
    private val permissionGuideLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onPermissionGuideResult(it) }

    // 桌面宠物模式暂存参数（MediaProjection 回调中使用）
    private var pendingServerUrl: String? = null
    /**
     * Filled by launchDesktopPet and read once in onMediaProjectionResult, because the overlay,
     * microphone and screen-capture steps each resume in a separate callback; clearPendingPet
     * resets all seven together.
     */
    private var pendingAuthToken: String? = null
    private var pendingGender: String? = null
    private var pendingDiaryJson: String? = null
    private var pendingAccountId: String? = null
    private var pendingAnalyticsId: String? = null
    private var pendingPromptKey: String? = null

    /**
     * Set to true when releaseTTSResources has released the local TTS engine.
     */
    private var ttsNeedsReinit = false

    var currentOrientation: Int = 0
    @JvmField
    var isGameInitialized: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // This first read of the digests only feeds the startup log; if it throws, the logged
        // value stays empty.
        var currentHash = ""
        try {
            currentHash = SignatureDigests.getSigningDigests(this).joinToString(",")
        } catch (e: Exception) {
            // 忽略
        }
        android.util.Log.i("MainActivity", "startup signature hash: $currentHash")

        // 检查签名完整性
        val integrityValid = try {
            val signatures = SignatureDigests.getSigningDigests(this)
            val passed = signatures.isNotEmpty() && signatures.any { sig ->
                SignatureDigests.trustedDigests.contains(sig)
            }
            if (!passed) {
                android.util.Log.e("SignatureVerifier", "签名不匹配 expected=" +
                    SignatureDigests.trustedDigests.joinToString(",") + " actual=" + signatures.joinToString(","))
                FileLogger.error("SignatureVerifier", "签名不匹配，expected=" +
                    SignatureDigests.trustedDigests.joinToString(",") + " actual=" + signatures.joinToString(","), null)
            }
            passed
        } catch (e: Exception) {
            android.util.Log.e("SignatureVerifier", "签名校验异常", e)
            FileLogger.error("SignatureVerifier", "签名校验异常", e)
            false
        }

        // On failure initializeApp is never called, so every lateinit field stays unset; the
        // isInitialized guards in the lifecycle methods exist for this path. The dialog's exit
        // button is the only way forward.
        if (!integrityValid) {
            // 记录当前签名
            val sigs = try {
                SignatureDigests.getSigningDigests(this).joinToString(",")
            } catch (ignored: Exception) { "" }
            FileLogger.error("MainActivity", "签名校验失败，current=$sigs", null)
            showTamperedDialog()
            return
        }

        initializeApp()
    }

    /**
     * Runs once per onCreate after the signature check. Order matters: webView must be looked up
     * before RealtimeVoiceBridge, which keeps it, and FileLogger.init comes before the logging in
     * the later steps.
     */
    private fun initializeApp() {
        // 设置屏幕保持常亮（防止锁屏）
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // 设置沉浸式全屏
        val controller = WindowInsetsControllerCompat(window, window.decorView)
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE

        // 初始化FileLogger
        FileLogger.init(this)
        FileLogger.info("MainActivity", "应用启动，日志系统初始化完成")


        webView = findViewById<WebView>(R.id.webview)!!
        fileManagerInterface = FileBridge(this)
        androidMemoryManager = AndroidMemoryManager(this)
        realtimeVoiceBridge = RealtimeVoiceBridge(this, webView)
        nativeSaveBackup = SaveBackupBridge(this)

        // 将 Activity 引用传递给 FileBridge
        FileBridge.activityRef = WeakReference(this)


        // Each prompt file is copied by SlotFileNames.copyAsset under the same relative name; the
        // try wraps the whole loop, so the first failing copy skips the remaining ones and startup
        // carries on.
        try {
            val filesToCopy = arrayOf(
                "AI/prompt/sister-high.json", "AI/prompt/sister-medium.json", "AI/prompt/sister-low.json"
            )
            for (fileName in filesToCopy) {
                SlotFileNames.copyAsset(this, fileName, fileName)
            }
            println("Assets文件复制完成")
        } catch (e: Exception) {
            println("复制assets文件失败: " + e.message)
        }

        // Consent is a single boolean in the privacy_consent preferences; once stored, later
        // launches go straight to initializeWebView without the dialog.
        if (isPrivacyConsentGiven()) {
            onPrivacyConsentGiven()
        } else {
            showPrivacyConsentDialog()
        }
    }

    /**
     * Sends Java crashes, native crashes and ANRs to the logs folder under external files, with
     * one callback for all three that copies the written crash log's text into FileLogger or
     * records why it could not be read.
     */
    private fun initXCrash() {
        val logDir = File(getExternalFilesDir(null), "logs")
        val crashCallback = ICrashCallback { logPath, _ ->
            try {
                val crashLog = File(logPath).readText()
                FileLogger.error("NATIVE_CRASH", "崩溃日志:\n$crashLog", null)
            } catch (e: Exception) {
                FileLogger.error("NATIVE_CRASH", "读取崩溃日志失败: ${e.message}", null)
            }
        }
        val parameters = XCrash.InitParameters()
            .setLogDir(logDir.absolutePath)
            .setJavaCallback(crashCallback)
            .setNativeCallback(crashCallback)
            .setAnrCallback(crashCallback)
        XCrash.init(this, parameters)
        FileLogger.info("MainActivity", "xCrash Native崩溃捕获初始化完成")
    }

    private fun savePrivacyConsent() {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // isPrivacyConsentGiven returns true straight after.
        getSharedPreferences(PREFS_PRIVACY, MODE_PRIVATE).edit().putBoolean(KEY_PRIVACY_AGREED, true).apply()
    }

    private fun onPrivacyConsentGiven() {
        initializeWebView()
    }

    fun onPermissionGuideResult(result: ActivityResult) {
        initializeWebView()
    }

    /**
     * Sets up the main WebView and loads the entry page. When no WebView provider exists it
     * returns early and memory monitoring is not started; any other exception during setup is
     * logged and swallowed, and monitoring starts anyway because checkAndCleanMemory checks
     * webView itself.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun initializeWebView() {
        try {
            FileLogger.live2d("MainActivity", "开始初始化WebView与Live2D渲染环境", null)
            if (!isWebViewAvailable()) {
                FileLogger.error("MainActivity", "WebView不可用", null)
                FileLogger.live2d("MainActivity", "WebView不可用，无法继续Live2D渲染", null)
                return
            }

            // 使用新版 API 注册 PathHandler
            val assetLoader = WebViewAssetLoader.Builder()
                .addPathHandler("/assets/", WebViewAssetLoader.AssetsPathHandler(this))
                .addPathHandler("/files/", WebViewAssetLoader.InternalStoragePathHandler(this, filesDir))
                .build()

            // The loader maps /assets/ to the APK assets and /files/ to filesDir on its default
            // appassets.androidplatform.net host; AppWebViewClient receives it below, and the
            // entry URL loaded at the end uses the same host.
            FileLogger.live2d("MainActivity", "WebViewAssetLoader创建完成，准备加载安卓assets", null)

            // 配置WebView设置
            webView.apply {
                // 启用硬件加速（Live2D渲染性能优化）
                try {
                    // The hardware layer and all settings share this try, so a failing setting
                    // skips the rest of the settings but still lets the clients and bridges be
                    // installed.
                    setLayerType(View.LAYER_TYPE_HARDWARE, null)
                    FileLogger.live2d("MainActivity", "WebView已启用硬件加速(LAYER_TYPE_HARDWARE)", null)

                    settings.apply {
                        javaScriptEnabled = true
                        domStorageEnabled = true
                        allowFileAccess = true
                        allowContentAccess = true

                        allowFileAccessFromFileURLs = false
                        allowUniversalAccessFromFileURLs = false
                        mediaPlaybackRequiresUserGesture = false
                        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

                        // WebGL和Canvas加速设置
                        setRenderPriority(WebSettings.RenderPriority.HIGH)
                        // The HTTP cache is never used, so every load goes through the asset
                        // loader or the network again.
                        cacheMode = WebSettings.LOAD_NO_CACHE
                        databaseEnabled = false
                        savePassword = false
                        saveFormData = false
                        setGeolocationEnabled(true)
                        setGeolocationDatabasePath(filesDir.path)
                        // 禁用缩放以确保Canvas渲染一致性
                        setSupportZoom(false)
                        builtInZoomControls = false
                        displayZoomControls = false
                    }
                } catch (e: Exception) {
                    FileLogger.error("MainActivity", "WebView设置配置失败", e)
                }
                // 设置WebViewClient与WebChromeClient
                webViewClient = AppWebViewClient(this@MainActivity, assetLoader)
                webChromeClient = MainWebChromeClient(this@MainActivity)

                // 添加JavaScript接口
                aliyunTTSBridge = AliyunTtsBridge(this@MainActivity, this)
                localTTSBridge = LocalTtsBridge(this@MainActivity, this)
                apiProxyBridge = ApiProxyBridge(this@MainActivity, this)
                cameraInterface = CameraInterface(
                    this@MainActivity,
                    this,
                    requestCameraPermissionLauncher,
                    takePictureLauncher
                )
                // Each name becomes a global object in the page's JavaScript; onDestroy and
                // clearWebViewAggressively remove interfaces by the same strings, so a rename has
                // to be made in every place.
                addJavascriptInterface(fileManagerInterface, "AndroidFileManager")
                addJavascriptInterface(androidMemoryManager, "AndroidMemoryManager")
                addJavascriptInterface(realtimeVoiceBridge, "AndroidVoiceBridge")
                addJavascriptInterface(nativeSaveBackup, "AndroidSaveBackup")
                addJavascriptInterface(OrientationBridge(this@MainActivity), "AndroidScreenOrientation")
                addJavascriptInterface(aliyunTTSBridge, "AndroidAliyunTTS")
                addJavascriptInterface(localTTSBridge, "AndroidLocalTTS")
                addJavascriptInterface(apiProxyBridge, "AndroidApiProxy")
                addJavascriptInterface(cameraInterface, "AndroidCameraInterface")
                addJavascriptInterface(TrpgBridge(this@MainActivity), "AndroidTRPG")
                alicomCaptchaBridge = CaptchaBridge(this@MainActivity, this)
                // The !! holds because the field was assigned on the line above.
                addJavascriptInterface(alicomCaptchaBridge!!, "AndroidAlicomCaptcha")
                addJavascriptInterface(WeChatBridge(this@MainActivity), "AndroidWeChatBridge")
                addJavascriptInterface(DesktopPetBridge(this@MainActivity), "AndroidDesktopPet")
                addJavascriptInterface(NotificationPollingBridge(this@MainActivity), "AndroidNotification")

                // 设置 AndroidMemoryManager 的 WebView 引用
                androidMemoryManager.webViewRef = WeakReference(this)
                FileLogger.debug("AndroidMemoryManager", "WebView 引用已设置")
                // Called with the activity and the WebView before the entry page starts loading.
                attachWebView(this@MainActivity, this)

                // 加载HTML主页面
                FileLogger.live2d(
                    "MainActivity",
                    "开始加载入口页面: https://appassets.androidplatform.net/assets/index.html",
                    null
                )
                loadUrl("https://appassets.androidplatform.net/assets/index.html")
            }

        } catch (e: Exception) {
            FileLogger.error("MainActivity", "WebView初始化失败", e)
            FileLogger.live2d("MainActivity", "WebView初始化失败", e)
            // 即使WebView初始化失败，也不退出app
        }

        // 启动内存监控
        startMemoryMonitoring()
    }

    /**
     * Checked in showIntegrityFailureAndExit so that repeated failing asset requests show only one
     * dialog.
     */
    @Volatile
    private var integrityFailureShown = false

    /**
     * Dialog that cannot be cancelled; its only button finishes all activities of the task and
     * then ends the process with status 0.
     */
    private fun showTamperedDialog() {
        AlertDialog.Builder(this)
            .setTitle("安全警告")
            .setMessage("检测到应用被篡改，请从官方渠道下载正版应用。")
            .setCancelable(false)
            .setPositiveButton("退出") { _, _ ->
                finishAffinity()
                exitProcess(0)
            }
            .show()
    }

    /** 完整性检测失败时提示用户并退出。 */
    private fun showIntegrityFailureAndExit(reason: String) {
        if (integrityFailureShown) return
        integrityFailureShown = true
        runOnUiThread { showIntegrityFailureDialog(reason) }
    }

    /**
     * Exits with status 1; the failure reason goes only to the log, never into the dialog text.
     */
    fun showIntegrityFailureDialog(reason: String) {
        AlertDialog.Builder(this)
            .setTitle("完整性校验失败")
            .setMessage("检测到安装包完整性异常，程序将退出。")
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ ->
                finishAffinity()
                exitProcess(1)
            }
            .create()
            .show()
        FileLogger.error("MainActivity", "包体完整性校验失败: $reason", null)
    }

    /**
     * Shows one policy HTML page full screen. The text is looked up in the staged archive first;
     * if staging or reading throws, a warning is logged and the plain asset is read, and if that
     * also fails the method returns without showing anything.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun showPolicyDetailDialog(assetPath: String) {
        // 优先从 Rust 加密缓存读取，失败时回退到 assets 文件。
        val content = try {
            var cached: String? = null
            try {
                warmRustArchiveIndexIfNeeded()
                if (AndroidEncryptionBridge.hasLedger(assetPath)) {
                    cached = String(AndroidEncryptionBridge.fetchLedger(assetPath), Charsets.UTF_8)
                }
            } catch (e: Exception) {
                FileLogger.warn("MainActivity", "从加密缓存读取协议失败，回退到 assets: $assetPath", e)
            }
            // 回退：直接从 assets 读取原始文件内容
            cached ?: assets.open(assetPath).bufferedReader(Charsets.UTF_8).use { it.readText() }
        } catch (e: Exception) {
            FileLogger.error("MainActivity", "读取协议文件失败: $assetPath", e)
            return
        }

        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // The base URL places the page in its own asset folder, so relative links in
        // src/js/policy/HTML/privacy-policy.html resolve against src/js/policy/HTML/.
        webView.loadDataWithBaseURL("file:///android_asset/$assetPath", content, "text/html", "UTF-8", null)
        dialog.setContentView(webView)
        // -1 is MATCH_PARENT, so the dialog fills the screen in both directions.
        dialog.window?.setLayout(-1, -1)
        dialog.show()
    }

    // 不同意隐私协议则退出程序
    private fun showPrivacyConsentDialog() {
        // Back and outside touches cannot close this dialog, so the agree and reject buttons are
        // the only ways out.
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_privacy_consent)
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)

        // 设置弹窗宽度
        dialog.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // 设置描述文字
        val descText = dialog.findViewById<TextView>(R.id.tv_privacy_desc)!!
        descText.text = "欢迎使用妹居物语！在使用前，请您仔细阅读以下协议。点击「同意」即表示您已阅读并同意相关条款。"

        // 协议链接
        val links = mapOf(
            R.id.link_user_agreement to "src/js/policy/HTML/user-agreement.html",
            R.id.link_privacy_policy to "src/js/policy/HTML/privacy-policy.html",
            R.id.link_ai_model_agreement to "src/js/policy/HTML/ai-model-agreement.html",
            R.id.link_third_party_sharing to "src/js/policy/HTML/third-party-sharing.html")
        // Each link opens its policy page in a new dialog on top; the consent dialog stays open
        // underneath.
        links.forEach { (id, path) ->
            dialog.findViewById<TextView>(id)!!.setOnClickListener { showPolicyDetailDialog(path) }
        }

        // 同意按钮
        dialog.findViewById<android.widget.Button>(R.id.btn_privacy_agree)!!.setOnClickListener {
            // Consent is stored before the WebView is set up, so a crash during setup does not
            // bring the dialog back on the next launch.
            savePrivacyConsent()
            dialog.dismiss()
            onPrivacyConsentGiven()
        }

        // 不同意按钮
        dialog.findViewById<android.widget.Button>(R.id.btn_privacy_reject)!!.setOnClickListener {
            // Rejecting finishes the activity without storing anything, so the dialog appears
            // again on the next launch.
            dialog.dismiss()
            finish()
        }

        dialog.show()
    }

    /**
     * Request code 1001 is the save flow and 1002 the open flow; both read their JavaScript
     * callback name from FileBridge's static fields, which are set when the request starts. Any
     * other code only reaches super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1001) {
            handleSaveFileResult(resultCode, data)
        } else if (requestCode == 1002) {
            handleOpenFileResult(resultCode, data)
        }
    }

    /**
     * Reads the picked document as UTF-8 text and calls the stored JavaScript function by name
     * with a result object. The text is placed in a double-quoted literal, so backslashes are
     * escaped first, then quotes and control characters: say "hi" plus a newline becomes say
     * \"hi\"\n. Escaping backslashes last would double the ones just added.
     */
    private fun handleOpenFileResult(resultCode: Int, data: Intent?) {
        val callback = FileBridge.openCallback
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null) {
            try {
                val content = contentResolver.openInputStream(uri)?.use { stream ->
                    stream.bufferedReader(Charsets.UTF_8).readText()
                }
                if (content != null) {
                    // 转义为 JS 字符串字面量
                    val escaped = content.replace("\\", "\\\\").replace("\"", "\\\"")
                        .replace("\n", "\\n").replace("\r", "\\r").replace("\t", "\\t")
                    webView.evaluateJavascript("$callback({success: true, content: \"$escaped\"})", null)
                } else {
                    webView.evaluateJavascript("$callback({success: false, message: '读取文件内容失败'})", null)
                }
            } catch (e: Exception) {
                // The error text goes into a single-quoted literal, so single quotes are escaped
                // here instead of double quotes.
                val reason = e.message.toString().replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                webView.evaluateJavascript("$callback({success: false, message: '读取失败: $reason'})", null)
            }
        } else {
            webView.evaluateJavascript("$callback({success: false, message: '选择取消'})", null)
        }
        // Cleared on every path, so a later result never reuses this callback name.
        FileBridge.openCallback = null
    }

    /**
     * Writes FileBridge.pendingSaveContent as UTF-8 into the chosen document. A null Uri, a result
     * other than RESULT_OK or missing content all report '保存取消'; content and callback are cleared
     * afterwards on every path.
     */
    private fun handleSaveFileResult(resultCode: Int, data: Intent?) {
        val callback = FileBridge.saveCallback
        val content = FileBridge.pendingSaveContent
        val uri = data?.data
        if (resultCode == RESULT_OK && uri != null && content != null) {
            try {
                contentResolver.openOutputStream(uri)?.use { stream ->
                    stream.write(content.toByteArray(Charsets.UTF_8))
                    stream.flush()
                }
                webView.evaluateJavascript("$callback({success: true, message: '文件保存成功'})", null)
            } catch (e: Exception) {
                val reason = e.message.toString().replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\n", "\\n").replace("\r", "\\r")
                webView.evaluateJavascript("$callback({success: false, message: '保存失败: $reason'})", null)
            }
        } else {
            webView.evaluateJavascript("$callback({success: false, message: '保存取消'})", null)
        }
        FileBridge.pendingSaveContent = null
        FileBridge.saveCallback = null
    }

    /**
     * Dialogs and other windows can bring the system bars back; hiding them again whenever focus
     * returns keeps the immersive mode set in initializeApp.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            val controller = WindowInsetsControllerCompat(window, window.decorView)
            controller.hide(WindowInsetsCompat.Type.systemBars())
            controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        // Back steps through the WebView history while there is any; the isInitialized check
        // covers the path where the signature check stopped setup.
        if (::webView.isInitialized && webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }


    private fun startMemoryMonitoring() {
        // 定期检查内存使用情况
        memoryCheckHandler.post(memoryCheckRunnable)
    }

    /**
     * Memory level 1 to 4 from the share of system memory still available: above a half gives 1,
     * above a quarter 2, above a tenth 3, and less, or the system's own low-memory flag, 4. A
     * system that reports no total gives 1.
     */
    private fun currentMemoryLevel(context: Context): Int {
        val info = ActivityManager.MemoryInfo()
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).getMemoryInfo(info)
        if (info.lowMemory) return 4
        if (info.totalMem <= 0) return 1
        val availableShare = info.availMem.toDouble() / info.totalMem
        return when {
            availableShare > 0.5 -> 1
            availableShare > 0.25 -> 2
            availableShare > 0.1 -> 3
            else -> 4
        }
    }

    /** A device that the system itself marks as low on RAM. */
    private fun isLowEndDevice(): Boolean =
        (getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice

    /**
     * Records in the Live2D log, before the entry page loads, the memory level and device class
     * that the WebView starts under.
     */
    private fun attachWebView(activity: MainActivity, view: WebView) {
        FileLogger.live2d(
            "MainActivity", "WebView已挂载: 内存级别=${currentMemoryLevel(activity)}, 低端设备=${isLowEndDevice()}, " +
                "硬件加速=${view.layerType == View.LAYER_TYPE_HARDWARE}", null
        )
    }

    /**
     * Run by the memory check. Native heap is turned into whole MB by integer division, e.g.
     * 1,153,433,600 bytes / 1,048,576 = 1100, which is above 1000 and releases the local TTS
     * engine; memory level 4 releases it as well.
     */
    fun checkAndCleanMemory() {
        if (!::webView.isInitialized) {
            return
        }
        // 检查内存使用情况
        val nativeHeapAllocated = Debug.getNativeHeapAllocatedSize() / 1048576L

        // 如果 Native 内存超过 1000MB 或内存级别达到最高，清理LocalTTS资源
        if (nativeHeapAllocated > 1000 || currentMemoryLevel(this@MainActivity) == 4) {
            FileLogger.warn(
                "MainActivity", "内存监控: 需要释放TTS资源 (Native内存: " +
                    Debug.getNativeHeapAllocatedSize() / 1048576L + "MB)", null
            )
            releaseTTSResources()
        }

        // 根据内存级别与设备档次选择清理策略
        val memoryLevel = currentMemoryLevel(this)
        val lowEndDevice = isLowEndDevice()
        val strategy = when (memoryLevel) {
            1 -> 1
            2 -> 2
            3 -> if (lowEndDevice) 5 else 3
            4 -> if (lowEndDevice) 6 else 4
            else -> throw NoWhenBranchMatchedException()
        }
        // Strategy 1 has no branch and does nothing; 2 clears only the in-memory cache (false
        // keeps disk files); 3 also clears disk cache and history; 4 and 6 share the aggressive
        // path, which checks isLowEndDevice again itself; 5 also pauses and resumes the WebView.
        when (strategy) {
            2 -> webView.clearCache(false)
            3 -> {
                webView.clearCache(true)
                webView.clearHistory()
                System.gc()
            }
            4, 6 -> clearWebViewAggressively(webView)
            5 -> {
                webView.clearCache(true)
                webView.clearHistory()
                webView.onPause()
                webView.onResume()
                System.gc()
            }
        }
    }

    // 清理缓存、历史与表单数据，低端设备额外暂停并卸载页面
    private fun clearWebViewAggressively(target: WebView) {
        target.clearCache(true)
        target.clearHistory()
        target.clearFormData()
        target.removeJavascriptInterface("AndroidFileManager")
        target.addJavascriptInterface(fileManagerInterface, "AndroidFileManager")
        if (isLowEndDevice()) {
            target.onPause()
            target.pauseTimers()
            target.loadUrl("about:blank")
        }
        // gc, runFinalization and a second gc are only requests; the runtime decides whether
        // anything is collected.
        System.gc()
        System.runFinalization()
        System.gc()
    }

    /**
     * Releases the local engine only if it was created and records that in ttsNeedsReinit;
     * failures are logged rather than thrown, because it runs from memory callbacks.
     */
    private fun releaseTTSResources() {
        try {
            if (::localTTSBridge.isInitialized) {
                localTTSBridge.release()
                ttsNeedsReinit = true
                FileLogger.debug("MainActivity", "LocalTTS资源已释放")
            }
        } catch (e: Exception) {
            FileLogger.error("MainActivity", "释放TTS资源失败", e)
        }
    }


    // 清理所有WebView资源，避免内存泄漏
    @SuppressLint("MissingSuperCall")
    override fun onDestroy() {
        // 取消定时任务
        memoryCheckHandler.removeCallbacksAndMessages(null)

        // 清理 AndroidMemoryManager 资源（协程 + Rust 句柄 + WebView 引用）
        if (::androidMemoryManager.isInitialized) {
            // The memory check was cancelled at the top of onDestroy. Here the manager's job is
            // cancelled before its memory system is destroyed, so running coroutines stop first,
            // and each field is then nulled so nothing refers to released objects.
            val manager = androidMemoryManager
            try {
                manager.job.cancel(null)
                manager.system?.destroy()
                manager.system = null
                manager.webViewRef?.clear()
                manager.webViewRef = null
                manager.mainHandler.removeCallbacksAndMessages(null)
                FileLogger.info("AndroidMemoryManager", "AndroidMemoryManager资源清理完成")
            } catch (e: Exception) {
                FileLogger.error("AndroidMemoryManager", "资源清理失败", e)
            }
        }

        // 清理实时语音资源
        if (::realtimeVoiceBridge.isInitialized) {
            // Stops both recording and playback so no audio work outlives the activity.
            FileLogger.info("RealtimeVoiceBridge", "Releasing RealtimeVoiceBridge resources")
            realtimeVoiceBridge.stopRecording()
            realtimeVoiceBridge.stopPlaying()
        }

        // 取消 ApiProxyBridge 的协程
        if (::apiProxyBridge.isInitialized) {
            try {
                // Cancelling the job stops every coroutine launched in it.
                apiProxyBridge.job.cancel(null)
                FileLogger.debug("ApiProxyBridge", "ApiProxyBridge 资源清理完成")
            } catch (e: Exception) {
                FileLogger.error("ApiProxyBridge", "ApiProxyBridge 清理失败", e)
            }
        }

        // 清理阿里云TTS资源
        if (::aliyunTTSBridge.isInitialized) {
            // The OkHttp client and tag are read before the try. The socket is closed with the
            // normal closure code 1000 and the player released; the client's executor shutdown and
            // connection eviction sit in an inner try so a pool error is only a warning.
            val bridge = aliyunTTSBridge
            val client = bridge.httpClient
            val tag = bridge.logTag
            try {
                bridge.webSocket?.close(1000, "Activity destroyed")
                bridge.webSocket = null
                bridge.listener = null
                bridge.audioPlayer?.release()
                bridge.audioPlayer = null
                try {
                    client.dispatcher.executorService.shutdown()
                    client.connectionPool.evictAll()
                } catch (e: Exception) {
                    FileLogger.warn(tag, "清理OkHttpClient连接池时出错", e)
                }
                FileLogger.debug(tag, "AliyunTTSBridge资源已清理")
            } catch (e: Exception) {
                FileLogger.error(tag, "清理资源失败", e)
            }
        }

        // 清理本地TTS资源
        if (::localTTSBridge.isInitialized) {
            localTTSBridge.release()
        }

        // 清理阿里云验证码资源
        alicomCaptchaBridge?.let {
            try {
                // Errors from destroy are ignored, and the client reference is cleared either way.
                it.captchaClient?.destroy()
            } catch (e: Exception) {
            }
            it.captchaClient = null
        }

        // 销毁WebView
        if (::webView.isInitialized) {
            try {
                // Removed by the names registered in initializeWebView; a failure is logged and
                // the remaining cleanup still runs.
                webView.removeJavascriptInterface("AndroidFileManager")
                webView.removeJavascriptInterface("AndroidMemoryManager")
                webView.removeJavascriptInterface("AndroidVoiceBridge")
                webView.removeJavascriptInterface("AndroidSaveBackup")
                webView.removeJavascriptInterface("AndroidScreenOrientation")
                webView.removeJavascriptInterface("AndroidAliyunTTS")
                webView.removeJavascriptInterface("AndroidLocalTTS")
                webView.removeJavascriptInterface("AndroidApiProxy")
                webView.removeJavascriptInterface("AndroidCameraInterface")
                webView.removeJavascriptInterface("AndroidAlicomCaptcha")
                webView.removeJavascriptInterface("AndroidWeChatBridge")
                webView.removeJavascriptInterface("AndroidDesktopPet")
            } catch (e: Exception) {
                FileLogger.warn("MainActivity", "移除JavaScript接口失败", e)
            }

            // 清理WebView缓存和历史记录
            clearWebViewAggressively(webView)

            // 停止所有加载
            webView.stopLoading()
            // 加载空白页面，释放资源
            webView.loadUrl("about:blank")
            // The sequence ends with destroy, after which the WebView must not be touched again.
            webView.clearHistory()
            webView.clearCache(true)

            // 暂停WebView
            webView.onPause()

            // 移除所有视图
            webView.removeAllViews()

            // 销毁WebView
            webView.destroy()
        }

        // Logged before the writers are closed below, so this line still reaches the log file.
        FileLogger.info("MainActivity", "应用销毁")
        // 关闭日志文件
        synchronized(FileLogger::class.java) {
            // Holds the FileLogger monitor while both writers are flushed, closed and set to null
            // and isInitialized is reset; errors go to Logcat because the file log is being
            // closed.
            try {
                FileLogger.mainWriter?.flush()
                FileLogger.mainWriter?.close()
                FileLogger.mainWriter = null
                FileLogger.live2dWriter?.flush()
                FileLogger.live2dWriter?.close()
                FileLogger.live2dWriter = null
                FileLogger.enabled = false
                Log.i("FileLogger", "日志文件已关闭")
            } catch (e: Exception) {
                Log.e("FileLogger", "关闭日志文件失败", e)
            }
        }
        super.onDestroy()
    }

    /**
     * On every pause both TTS bridges are paused and the memory database is flushed and then
     * destroyed, leaving memorySystem null; the flush has its own catch of Throwable so destroy
     * still runs after a failed flush.
     */
    override fun onPause() {
        super.onPause()
        // 本地TTS：进入后台仅暂停，不释放资源
        if (::localTTSBridge.isInitialized) {
            localTTSBridge.pause()
        }
        // 阿里云TTS 进入后台暂停
        if (::aliyunTTSBridge.isInitialized) {
            aliyunTTSBridge.pause()
        }

        // 先 flush 再 destroy 关闭记忆数据库
        if (::androidMemoryManager.isInitialized) {
            val manager = androidMemoryManager
            try {
                // 单独 try：flush 失败不应阻断后续的 destroy
                try {
                    manager.system?.flush()
                } catch (flushEx: Throwable) {
                    FileLogger.warn("AndroidMemoryManager", "flush 失败（忽略，继续 destroy）: ${flushEx.message}", null)
                }

                manager.system?.destroy()
                manager.system = null
                FileLogger.info("AndroidMemoryManager", "记忆数据库已安全关闭（进入后台）")
            } catch (e: Exception) {
                FileLogger.error("AndroidMemoryManager", "关闭记忆数据库失败", e)
            }
        }

        if (!::webView.isInitialized) {
            return
        }
        // pauseTimers affects every WebView in the process, so onResume must call resumeTimers to
        // undo it.
        webView.onPause()
        webView.pauseTimers()
        // 执行垃圾回收
        System.gc()
    }

    override fun onResume() {
        super.onResume()
        if (::webView.isInitialized) {
            webView.onResume()
            webView.resumeTimers()
        }
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Uses the same aggressive clearing as memory strategies 4 and 6.
     */
    override fun onLowMemory() {
        super.onLowMemory()
        // 清理WebView缓存
        if (::webView.isInitialized) {
            clearWebViewAggressively(webView)
        }
    }

    /**
     * UI_HIDDEN and RUNNING_LOW only pause both TTS bridges, with RUNNING_LOW also requesting a
     * GC; RUNNING_CRITICAL releases the local engine; every other level does nothing here.
     */
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        // 根据内存压力级别采取不同措施
        when (level) {
            // 应用进入后台，暂停TTS活动但不释放资源
            ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN -> {
                FileLogger.debug("MainActivity", "应用进入后台，暂停TTS（不释放资源）")
                if (::localTTSBridge.isInitialized) {
                    localTTSBridge.pause()
                }
                if (::aliyunTTSBridge.isInitialized) {
                    aliyunTTSBridge.pause()
                }
            }

            ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW -> {
                // 内存不足，暂停TTS
                FileLogger.warn("MainActivity", "内存警告: RUNNING_LOW", null)
                if (::localTTSBridge.isInitialized) {
                    localTTSBridge.pause()
                }
                if (::aliyunTTSBridge.isInitialized) {
                    aliyunTTSBridge.pause()
                }
                System.gc()
            }

            ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL -> {
                // 内存严重不足，释放TTS资源
                FileLogger.warn("MainActivity", "内存警告: RUNNING_CRITICAL，释放TTS资源", null)
                releaseTTSResources()
            }
        }
    }

    // 通知权限
    fun requestNotificationPermissionAndStartService() {
        // Below Android 13 there is no runtime notification permission, so the service starts
        // directly. From 13 on, a missing permission shows the explanation dialog and returns; the
        // service is then started from the dialog's reject button or from the permission result.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this,
                    Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                    showNotificationPermissionDialog()
                } else {
                    showNotificationPermissionDialog()
                }
                return
            }
        }
        // 权限已获得，启动前台服务
        PetManager.startChatService(this)
    }

    /**
     * The service is started whatever the user answered.
     */
    fun onNotificationPermissionResult(isGranted: Boolean) {
        FileLogger.debug("MainActivity", "通知权限结果: $isGranted")
        if (!isGranted) {
            FileLogger.warn("MainActivity", "通知权限被拒绝，前台服务可能无法正常显示通知", null)
        }
        // 即使拒绝也启动服务
        PetManager.startChatService(this)
    }

    private fun showNotificationPermissionDialog() {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_notification_permission)
        dialog.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        val btnAgree = dialog.findViewById<Button>(R.id.btn_agree)!!
        val btnReject = dialog.findViewById<Button>(R.id.btn_reject)!!

        // The system prompt is requested only after the dialog closes; its answer arrives in
        // onNotificationPermissionResult.
        btnAgree.setOnClickListener {
            dialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        btnReject.setOnClickListener {
            dialog.dismiss()
            FileLogger.warn("MainActivity", "用户拒绝通知权限说明", null)
            PetManager.startChatService(this)
        }

        dialog.show()
    }

    /**
     * Case-insensitive substring test on message and source: "Loading Model3.json" matches via
     * model3.json, and a source such as js/L2D/core.js matches via l2d.
     */
    fun isLive2DConsoleMessage(message: String, sourceId: String): Boolean {
        val messageLower = message.lowercase()
        val sourceLower = sourceId.lowercase()

        return messageLower.contains("[l2d]") || messageLower.contains("live2d") ||
            messageLower.contains("model3.json") || messageLower.contains("pixi.live2d") ||
            messageLower.contains("cubism") || sourceLower.contains("live2d") || sourceLower.contains("l2d")
    }

    /**
     * The answer goes to onMicrophonePermissionResult, which reports it to the page through
     * callBridgeFunction as a JSON object with permission and granted fields.
     */
    fun requestMicrophonePermission() {
        requestMicrophonePermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    fun onMicrophonePermissionResult(isGranted: Boolean) {
        FileLogger.debug("MainActivity", "麦克风权限结果: $isGranted")
        if (::realtimeVoiceBridge.isInitialized) {
            FileLogger.debug("RealtimeVoiceBridge", "Microphone permission result: $isGranted")
            realtimeVoiceBridge.callBridgeFunction("onPermissionResult", "{\"permission\": \"microphone\", \"granted\": $isGranted}")
        }
    }

    /**
     * Logs whether every requested permission was granted; an empty map counts as all granted.
     */
    private fun onStoragePermissionResult(permissions: Map<String, Boolean>) {
        val allGranted = permissions.all { it.value }
        if (allGranted) {
            FileLogger.debug("MainActivity", "存储权限已获得")
        } else {
            FileLogger.warn("MainActivity", "存储权限被拒绝", null)
        }
    }

    /**
     * The WebView chooser callback must be answered exactly once; null tells it the choice was
     * cancelled, and clearing the field prevents a second answer.
     */
    fun onFileChooserResult(uri: Uri?) {
        if (uri != null) {
            fileChooserCallback?.onReceiveValue(arrayOf(uri))
        } else {
            fileChooserCallback?.onReceiveValue(null)
        }
        fileChooserCallback = null
    }

    /**
     * Granting starts the camera and refusal sends a message through evaluateScript; a result that
     * arrives before the camera bridge exists is only logged.
     */
    fun onCameraPermissionResult(isGranted: Boolean) {
        FileLogger.debug("MainActivity", "相机权限结果: $isGranted")
        if (::cameraInterface.isInitialized) {
            FileLogger.debug("CameraInterface", "相机权限结果: $isGranted")
            if (isGranted) {
                cameraInterface.launchCamera()
            } else {
                cameraInterface.evaluateScript("相机权限被拒绝，请在设置中允许相机权限")
            }
        }
    }

    /**
     * The photo is in the Uri CameraInterface stored before launching; it is processed in the
     * bridge's coroutine scope so this callback returns at once.
     */
    fun onTakePictureResult(success: Boolean) {
        FileLogger.debug("MainActivity", "拍照结果: $success")
        if (::cameraInterface.isInitialized) {
            val camera = cameraInterface
            FileLogger.debug("CameraInterface", "拍照结果: $success, Uri: ${camera.photoUri}")
            val photoUri = camera.photoUri
            if (success && photoUri != null) {
                FileLogger.debug("CameraInterface", "处理拍摄的图片: $photoUri")
                camera.scope.launch { camera.processCapturedImage(photoUri) }
            } else {
                camera.evaluateScript("拍照取消或失败")
            }
        }
    }

    fun resolveArchiveAssetResponse(requestUrl: Uri): WebResourceResponse? {
        val path = requestUrl.path ?: return null
        val prefix = "/assets/"
        if (!path.startsWith(prefix)) {
            return null
        }

        val assetPath = path.substring(prefix.length)
        if (!shouldServeArchiveProtectedAsset(assetPath)) {
            return null
        }

        return try {
            warmRustArchiveIndexIfNeeded()
            // A path missing from the archive returns null instead of being treated as an error.
            if (!AndroidEncryptionBridge.hasLedger(assetPath)) {
                return null
            }

            val content = AndroidEncryptionBridge.fetchLedger(assetPath)
            val mimeType = guessMimeTypeByPath(assetPath)
            // Every archive response is declared as utf-8 whatever its MIME type.
            WebResourceResponse(mimeType, "utf-8", content.inputStream())
        } catch (e: Exception) {
            FileLogger.error("MainActivity", "加载加密资源失败: $path", e)
            showIntegrityFailureAndExit(e.message ?: "unknown integrity error")
            null
        }
    }

    /**
     * Any .js file anywhere and anything under src/js/ qualify: lib/x.js and src/js/style.css give
     * true, index.html gives false.
     */
    private fun shouldServeArchiveProtectedAsset(assetPath: String): Boolean {
        return when {
            assetPath.endsWith(".js") -> true
            assetPath == "main.js" || assetPath == "preload.js" -> true
            assetPath.startsWith("src/js/") -> true
            else -> false
        }
    }

    /**
     * The path is lowercased first, so A/B.JS gives application/javascript; unknown extensions
     * fall back to application/octet-stream.
     */
    private fun guessMimeTypeByPath(assetPath: String): String {
        val lower = assetPath.lowercase()
        return when {
            lower.endsWith(".html") -> "text/html"
            lower.endsWith(".css") -> "text/css"
            lower.endsWith(".json") -> "application/json"
            lower.endsWith(".js") -> "application/javascript"
            else -> "application/octet-stream"
        }
    }

    /**
     * Double-checked locking: the volatile flag lets later calls return without locking, and the
     * second check inside synchronized stops two threads from staging twice. Names are sorted and
     * payloads read in that same order, so names[i] and payloads[i] always belong together. The
     * flag is set only after stageLedger succeeds, so a failure is retried on the next call.
     */
    private fun warmRustArchiveIndexIfNeeded() {
        if (archiveIndexWarmed) return
        synchronized(this) {
            if (archiveIndexWarmed) return
            // An empty folder throws IOException, which callers turn into the integrity exit or
            // the plain-asset fallback.
            val names = collectAssetLeafPaths("assets/atlasdependi").sorted()
            if (names.isEmpty()) {
                throw IOException("encrypted payload files not found under assets/atlasdependi")
            }

            val payloads = names.map { name ->
                assets.open("assets/atlasdependi/$name").use { it.readBytes() }
            }

            AndroidEncryptionBridge.stageLedger(names.toTypedArray(), payloads.toTypedArray())
            archiveIndexWarmed = true
        }
    }

    @Volatile
    private var archiveIndexWarmed = false

    /**
     * Recursively lists an APK asset folder as paths relative to root. assets.list returns nothing
     * for a file, so any entry without children, empty folders included, counts as a leaf.
     * Example: a root holding file a and folder b with file c gives [a, b/c]; an empty root gives
     * an empty list.
     */
    private fun collectAssetLeafPaths(root: String, relativePrefix: String = ""): List<String> {
        val children = assets.list(root).orEmpty()
        if (children.isEmpty()) {
            return if (relativePrefix.isEmpty()) emptyList() else listOf(relativePrefix)
        }

        val out = mutableListOf<String>()
        for (name in children) {
            val absolute = if (root.isEmpty()) name else "$root/$name"
            val relative = if (relativePrefix.isEmpty()) name else "$relativePrefix/$name"
            val childChildren = assets.list(absolute).orEmpty()
            if (childChildren.isEmpty()) {
                out += relative
            } else {
                out += collectAssetLeafPaths(absolute, relative)
            }
        }
        return out
    }

    /**
     * Lets any origin use the listed methods and headers so the browser proceeds with the real
     * request; the 200 response has an empty body.
     */
    fun createCorsPreflightResponse(): WebResourceResponse {
        val headers = mutableMapOf<String, String>()
        headers["Access-Control-Allow-Origin"] = "*"
        headers["Access-Control-Allow-Methods"] = "GET, POST, PUT, DELETE, OPTIONS"
        headers["Access-Control-Allow-Headers"] = "Content-Type, Authorization, Accept"
        headers["Access-Control-Max-Age"] = "86400" // 24小时

        val emptyStream = ByteArrayInputStream(ByteArray(0))
        return WebResourceResponse(
            "text/plain",
            "UTF-8",
            200,
            "OK",
            headers,
            emptyStream
        )
    }

    /**
     * Only OPTIONS, compared ignoring case, is answered locally; every other method, and any
     * exception, returns null so the WebView handles the request normally.
     */
    fun interceptAliyunTTSRequest(request: WebResourceRequest): WebResourceResponse? {
        return try {
            val url = request.url.toString()

            val method = request.method
            FileLogger.debug("MainActivity", "拦截阿里云API请求: $method $url")

            // 对于CORS预检请求，返回允许的响应
            if (method.equals("OPTIONS", ignoreCase = true)) {
                return createCorsPreflightResponse()
            }

            // 对于其他请求，返回null让WebView处理
            null
        } catch (e: Exception) {
            FileLogger.error("MainActivity", "拦截阿里云API请求失败", e)
            null
        }
    }

    /**
     * Defaults to false when the key was never written, so a first launch shows the consent
     * dialog.
     */
    fun isPrivacyConsentGiven(): Boolean {
        return getSharedPreferences(PREFS_PRIVACY, MODE_PRIVATE).getBoolean(KEY_PRIVACY_AGREED, false)
    }

    /**
     * getCurrentWebViewPackage returns null when no WebView provider is installed or enabled; an
     * exception also counts as unavailable.
     */
    private fun isWebViewAvailable(): Boolean {
        return try {
            // 检查WebView是否可用
            val webViewPackage = WebView.getCurrentWebViewPackage()
            if (webViewPackage != null) {
                true
            } else {
                false
            }
        } catch (e: Exception) {
            FileLogger.error("MainActivity", "WebView可用性检查失败", e)
            false
        }
    }

    /**
     * Starts a chain of overlay permission, microphone permission and screen capture, ending in
     * the foreground service. The arguments are stored first because every step resumes in its own
     * callback; onMediaProjectionResult repeats these defaults for any null value.
     */
    fun launchDesktopPet(
        serverUrl: String, authToken: String, gender: String = "brother",
        diaryJson: String = "[]", accountId: String = "",
        analyticsId: String = "", promptKey: String = "sister-high"
    ) {
        // 暂存参数，等权限获取完成后启动
        pendingServerUrl = serverUrl
        pendingAuthToken = authToken
        pendingGender = gender
        pendingDiaryJson = diaryJson
        pendingAccountId = accountId
        pendingAnalyticsId = analyticsId
        pendingPromptKey = promptKey

        // Opens the overlay settings page for this package; onOverlayPermissionResult checks
        // canDrawOverlays again rather than trusting the returned result code.
        if (!Settings.canDrawOverlays(this)) {
            overlayPermissionLauncher.launch(
                Intent(
                    Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:$packageName")
                )
            )
            return
        }

        requestMicrophoneForPet()
    }

    /**
     * A refusal only shows a toast; the pending values stay set until the next launchDesktopPet
     * overwrites them.
     */
    fun onOverlayPermissionResult(result: ActivityResult) {
        if (Settings.canDrawOverlays(this)) {
            requestMicrophoneForPet()
        } else {
            Toast.makeText(this, "需要悬浮窗权限才能使用桌面宠物", Toast.LENGTH_SHORT).show()
        }
    }

    private fun requestMicrophoneForPet() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
            != PackageManager.PERMISSION_GRANTED) {
            petMicPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            return
        }
        requestMediaProjectionForPet()
    }

    /**
     * A refused microphone does not stop the pet; screen capture is still requested.
     */
    fun onPetMicPermissionResult(granted: Boolean) {
        // 麦克风权限结果无论是否授予都继续
        requestMediaProjectionForPet()
    }

    /**
     * The user must approve each capture session; the returned Intent is the grant that the
     * service receives.
     */
    private fun requestMediaProjectionForPet() {
        val projectionManager = getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        mediaProjectionLauncher.launch(projectionManager.createScreenCaptureIntent())
    }

    fun onMediaProjectionResult(result: ActivityResult) {
        val data = result.data
        // Pending values are copied into locals with the same defaults as launchDesktopPet and
        // cleared before the service starts, so a failed start leaves nothing behind.
        if (result.resultCode == RESULT_OK && data != null) {
            val serverUrl = pendingServerUrl ?: ""
            val authToken = pendingAuthToken ?: ""
            val gender = pendingGender ?: "brother"
            val diaryJson = pendingDiaryJson ?: "[]"
            val accountId = pendingAccountId ?: ""
            val analyticsId = pendingAnalyticsId ?: ""
            val promptKey = pendingPromptKey ?: "sister-high"
            clearPendingPet()

            try {
                val intent = Intent(this, ChatForegroundService::class.java).apply {
                    action = "action_desktop_pet"
                    // The projection grant Intent travels to ChatForegroundService as an extra; a
                    // service started with startForegroundService has to call startForeground soon
                    // after it starts.
                    putExtra("mediaProjectionData", data)
                    putExtra("serverUrl", serverUrl)
                    putExtra("authToken", authToken)
                    putExtra("gender", gender)
                    putExtra("diaryJson", diaryJson)
                    putExtra("accountId", accountId)
                    putExtra("analyticsId", analyticsId)
                    putExtra("promptKey", promptKey)
                }
                ContextCompat.startForegroundService(this, intent)
                FileLogger.debug("ChatForegroundService", "桌面宠物模式启动请求已发送")
            } catch (e: Exception) {
                FileLogger.error("ChatForegroundService", "启动桌面宠物模式失败: ${e.message}", null)
            }
        } else {
            Toast.makeText(this, "需要屏幕录制权限才能使用屏幕感知", Toast.LENGTH_SHORT).show()
            clearPendingPet()
        }
    }

    private fun clearPendingPet() {
        pendingServerUrl = null; pendingAuthToken = null; pendingGender = null
        pendingDiaryJson = null; pendingAccountId = null; pendingAnalyticsId = null
        pendingPromptKey = null
    }

    /**
     * Android 13 and later split storage access into images, video and audio; older versions use
     * READ_EXTERNAL_STORAGE. Only permissions not yet held are requested, and nothing is launched
     * when all are held.
     */
    private fun requestStoragePermissions() {
        val permissions = mutableListOf<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES)
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO)
            permissions.add(Manifest.permission.READ_MEDIA_AUDIO)
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }

        val needRequest = permissions.filter {
            ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED
        }.toTypedArray()

        if (needRequest.isNotEmpty()) {
            requestStoragePermissionLauncher.launch(needRequest)
        }
    }

    /**
     * Preference file and key for the consent flag; changing either makes existing installs show
     * the consent dialog again.
     */
    companion object {
        private const val PREFS_PRIVACY = "privacy_consent"
        private const val KEY_PRIVACY_AGREED = "privacy_policy_agreed"
    }
}
