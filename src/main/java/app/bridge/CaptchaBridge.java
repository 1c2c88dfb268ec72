package app.bridge;

import android.webkit.WebView;

import com.obdalio.urbanfriendshipstory.MainActivity;

import alicom.captcha.CaptchaClient;

/**
 * The page's AndroidAlicomCaptcha object. It holds the captcha SDK's client while a check runs;
 * MainActivity.onDestroy destroys the client and clears the field.
 */
public final class CaptchaBridge {
    public final MainActivity activity;
    public final WebView webView;
    public CaptchaClient captchaClient;

    public CaptchaBridge(MainActivity activity, WebView webView) {
        this.activity = activity;
        this.webView = webView;
    }
}
