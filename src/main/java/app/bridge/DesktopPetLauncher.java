/*
 * Carries the seven desktop-pet start arguments from `DesktopPetBridge` onto the UI thread and
 * passes them to `MainActivity.launchDesktopPet`. It is built once per JavaScript call and posted
 * with `runOnUiThread`.
 */
package app.bridge;

import com.obdalio.urbanfriendshipstory.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DesktopPetLauncher implements Runnable {
    public final String accountId;
    public final String analyticsId;
    public final String authToken;
    public final String diaryJson;
    public final String gender;
    public final String promptKey;
    public final String serverUrl;

    public final MainActivity activity;

    public DesktopPetLauncher(MainActivity activity, String serverUrl, String authToken, String gender, String diaryJson, String accountId, String analyticsId, String promptKey) {
        this.activity = activity;
        this.serverUrl = serverUrl;
        this.authToken = authToken;
        this.gender = gender;
        this.diaryJson = diaryJson;
        this.accountId = accountId;
        this.analyticsId = analyticsId;
        this.promptKey = promptKey;
    }

    @Override
    public final void run() {
        Intrinsics.checkNotNullParameter(activity, "this$0");
        Intrinsics.checkNotNullParameter(serverUrl, "$serverUrl");
        Intrinsics.checkNotNullParameter(authToken, "$authToken");
        Intrinsics.checkNotNullParameter(gender, "$gender");
        Intrinsics.checkNotNullParameter(diaryJson, "$diaryJson");
        Intrinsics.checkNotNullParameter(accountId, "$accountId");
        Intrinsics.checkNotNullParameter(analyticsId, "$analyticsId");
        Intrinsics.checkNotNullParameter(promptKey, "$promptKey");
        activity.launchDesktopPet(serverUrl, authToken, gender, diaryJson, accountId, analyticsId, promptKey);
    }
}
