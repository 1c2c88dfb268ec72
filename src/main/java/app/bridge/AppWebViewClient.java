/*
 * Routes the WebView's resource requests and finishes its page setup on behalf of the main
 * activity. shouldInterceptRequest tries several handlers in a fixed order: the activity's archive
 * asset lookup, then the activity's TTS handler for dashscope.aliyuncs.com URLs, then a CORS
 * preflight reply for OPTIONS requests to .aliyuncs.com hosts, and last the asset loader.
 * onPageFinished injects a script that sets page globals and the app version. Its JsInjectCallback
 * then marks the activity's game as initialized. Navigation is never overridden, so every link
 * loads inside this WebView.
 */
package app.bridge;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.webkit.WebViewAssetLoader;
import androidx.webkit.WebViewClientCompat;

import com.obdalio.urbanfriendshipstory.MainActivity;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class AppWebViewClient extends WebViewClientCompat {
    /**
     * Activity that supplies the archive lookup, TTS interception, CORS preflight responses and
     * the package info used for the version string.
     */
    public final MainActivity activity;
    /**
     * Last handler in the request chain, used only after every activity-specific handler has
     * passed on the request.
     */
    public final WebViewAssetLoader assetResolver;

    public AppWebViewClient(MainActivity mainActivity, WebViewAssetLoader assetLoader) {
        this.activity = mainActivity;
        this.assetResolver = assetLoader;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        MainActivity mainActivity = this.activity;
        super.onPageFinished(webView, url);
        // A null URL is logged as "unknown" so the concatenation always has a value.
        FileLogger.INSTANCE.live2d("MainActivity", "WebView\u9875\u9762\u52a0\u8f7d\u5b8c\u6210: ".concat(url == null ? "unknown" : url), null);
        // Without a view there is nothing to evaluate the script in, so injection is skipped.
        if (webView == null) {
            return;
        }
        try {
            // The script does several things. It marks the privacy policy as agreed in
            // localStorage and ticks its checkbox. It sets window.ANDROID_AI_MODE,
            // window.isAndroid and window.APP_VERSION and writes the version label. It also
            // defines window.__L2D_LOG for staged console logging. Its own try/catch keeps a
            // script error inside the page.
            webView.evaluateJavascript(StringsKt.trimIndent("\n                                (function() {\n                                    try {\n                                        window.__L2D_LOG = function(stage, detail) {\n                                            const suffix = typeof detail === 'undefined' ? '' : (' | ' + JSON.stringify(detail));\n                                            console.log('[L2D] ' + stage + suffix);\n                                        };\n\n                                        // \u540c\u6b65\u9690\u79c1\u653f\u7b56\u540c\u610f\u72b6\u6001\u5230localStorage\u5e76\u52fe\u9009checkbox\n                                        localStorage.setItem('mj_policy_agreed', '1');\n                                        var cb = document.getElementById('policy-agree-checkbox');\n                                        if (cb) { cb.checked = true; }\n\n                                        // \u8bbe\u7f6eAndroid AI\u6a21\u5f0f\u4e3aDEEPSEEK\n                                        window.ANDROID_AI_MODE = 'DEEPSEEK';\n\n                                        // \u8bbe\u7f6eAndroid\u73af\u5883\u6807\u8bc6\n                                        window.isAndroid = true;\n\n                                        // \u6ce8\u5165\u5e94\u7528\u7248\u672c\u53f7\u5e76\u66f4\u65b0\u663e\u793a\n                                        window.APP_VERSION = '"
                    + mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName
                    + "';\n                                        var vd = document.getElementById('version-display');\n                                        if (vd) { vd.textContent = '\u7248\u672c\u53f7\uff1av' + window.APP_VERSION; }\n\n                                        // \u8f93\u51fa\u65e5\u5fd7\u786e\u8ba4\u8bbe\u7f6e\u6210\u529f\n                                        console.log('Android\u73af\u5883\u914d\u7f6e\u5b8c\u6210: AI\u6a21\u5f0f\u8bbe\u7f6e\u4e3aDEEPSEEK');\n                                        console.log('window.ANDROID_AI_MODE =', window.ANDROID_AI_MODE);\n                                        console.log('[L2D] Android\u73af\u5883\u6ce8\u5165\u5b8c\u6210\uff0cLive2D\u65e5\u5fd7\u6865\u5df2\u53ef\u7528');\n                                    } catch (e) {\n                                        console.error('Android\u73af\u5883\u914d\u7f6e\u5931\u8d25:', e);\n                                    }\n                                })();\n                            "), new JsInjectCallback(mainActivity));
        } catch (Exception e) {
            // getPackageInfo can throw while the script is being built. The failure goes to both
            // the error and Live2D logs, and the page then has none of the injected globals.
            FileLogger fileLogger = FileLogger.INSTANCE;
            fileLogger.error("MainActivity", "JavaScript\u6ce8\u5165\u5931\u8d25", e);
            fileLogger.live2d("MainActivity", "JavaScript\u6ce8\u5165\u5931\u8d25", e);
        }
    }

    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView webView, WebResourceRequest webResourceRequest) {
        MainActivity mainActivity = this.activity;
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        try {
            Uri url = webResourceRequest.getUrl();
            Intrinsics.checkNotNullExpressionValue(url, "request.url");
            WebResourceResponse resolveArchiveAssetResponse = mainActivity.resolveArchiveAssetResponse(url);
            // A non-null archive response ends the chain; the later handlers never see the
            // request.
            if (resolveArchiveAssetResponse != null) {
                return resolveArchiveAssetResponse;
            }
            String uri = webResourceRequest.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(uri, "request.url.toString()");
            // This is a plain substring test, so the host text anywhere in the URL, including path
            // or query, routes the request to the TTS handler. Its result is returned as-is, even
            // when null.
            if (uri.contains("dashscope.aliyuncs.com")) {
                return mainActivity.interceptAliyunTTSRequest(webResourceRequest);
            }
            String requestUrl = webResourceRequest.getUrl().toString();
            Intrinsics.checkNotNullExpressionValue(requestUrl, "request.url.toString()");
            // Only preflights get the canned reply. Other methods fall through to the asset
            // loader. OPTIONS requests to dashscope never reach this check, because the branch
            // above already took them.
            if ("OPTIONS".equals(webResourceRequest.getMethod()) && requestUrl.contains(".aliyuncs.com")) {
                return mainActivity.createCorsPreflightResponse();
            }
            // The loader returns null for URLs it does not map, which lets the WebView fetch them
            // from the network.
            return this.assetResolver.shouldInterceptRequest(webResourceRequest.getUrl());
        } catch (Exception e) {
            // Any exception yields null, so the WebView loads the request itself rather than
            // failing it.
            FileLogger.INSTANCE.error("MainActivity", "WebView\u8bf7\u6c42\u62e6\u622a\u5931\u8d25", e);
            return null;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        Intrinsics.checkNotNullParameter(webView, "view");
        Intrinsics.checkNotNullParameter(webResourceRequest, "request");
        // Returning false keeps every navigation inside this WebView.
        return false;
    }
}
