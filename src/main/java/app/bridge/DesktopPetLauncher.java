package app.bridge;

import com.obdalio.urbanfriendshipstory.MainActivity;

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
        y3.b_2.F(activity, "this$0");
        y3.b_2.F(serverUrl, "$serverUrl");
        y3.b_2.F(authToken, "$authToken");
        y3.b_2.F(gender, "$gender");
        y3.b_2.F(diaryJson, "$diaryJson");
        y3.b_2.F(accountId, "$accountId");
        y3.b_2.F(analyticsId, "$analyticsId");
        y3.b_2.F(promptKey, "$promptKey");
        activity.launchDesktopPet(serverUrl, authToken, gender, diaryJson, accountId, analyticsId, promptKey);
    }
}
