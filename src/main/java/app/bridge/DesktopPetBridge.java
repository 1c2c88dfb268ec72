/*
 * Exposes desktop-pet start, stop and status calls to page JavaScript. Starting is handed to the
 * activity on the UI thread through a `DesktopPetLauncher`, because JavaScript interface methods
 * are called on a WebView background thread. Stopping goes straight to `PetManager`, and the
 * running state is read from a static flag on the foreground service.
 */
package app.bridge;

import android.webkit.JavascriptInterface;

import com.obdalio.urbanfriendshipstory.ChatForegroundService;
import com.obdalio.urbanfriendshipstory.MainActivity;

import kotlin.jvm.internal.Intrinsics;

import pet.PetManager;

public final class DesktopPetBridge {
    public final MainActivity activity;

    public DesktopPetBridge(MainActivity activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public final void startDesktopPet(final String serverUrl, final String authToken, final String gender, final String diaryJson, final String accountId, final String analyticsId, final String promptKey) {
        Intrinsics.checkNotNullParameter(serverUrl, "serverUrl");
        Intrinsics.checkNotNullParameter(authToken, "authToken");
        Intrinsics.checkNotNullParameter(gender, "gender");
        Intrinsics.checkNotNullParameter(diaryJson, "diaryJson");
        Intrinsics.checkNotNullParameter(accountId, "accountId");
        Intrinsics.checkNotNullParameter(analyticsId, "analyticsId");
        Intrinsics.checkNotNullParameter(promptKey, "promptKey");
        // Only the lengths of the diary JSON and analytics id are logged, and the auth token is
        // left out entirely.
        FileLogger.INSTANCE.debug("DesktopPetBridge", "JS 调用 startDesktopPet, serverUrl=" + serverUrl + ", gender=" + gender + ", diaryLen=" + diaryJson.length() + ", accountId=" + accountId + ", analyticsIdLen=" + analyticsId.length() + ", promptKey=" + promptKey);
        // All seven values are handed over unchanged and in the same order that `launchDesktopPet`
        // expects.
        this.activity.runOnUiThread(new DesktopPetLauncher(this.activity, serverUrl, authToken, gender, diaryJson, accountId, analyticsId, promptKey));
    }

    @JavascriptInterface
    public final void stopDesktopPet() {
        FileLogger.INSTANCE.debug("DesktopPetBridge", "JS 调用 stopDesktopPet");
        // Called directly on the JavaScript bridge thread, unlike start, which hops to the UI
        // thread.
        PetManager.stop(this.activity);
    }

    @JavascriptInterface
    public final boolean isDesktopPetRunning() {
        return ChatForegroundService.isRunning;
    }
}
