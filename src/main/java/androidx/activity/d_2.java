package androidx.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class d_2 implements OnContextAvailableListener {
    public final ComponentActivity a;

    public d_2(FragmentActivity fragmentActivity) {
        this.a = fragmentActivity;
    }

    @Override // androidx.activity.contextaware.OnContextAvailableListener
    public final void onContextAvailable(Context context) {
        // Restores the activity-result registry's state saved under its key, if there is any.
        Bundle savedState = this.a.getSavedStateRegistry().consumeRestoredStateForKey("android:support:activity-result");
        if (savedState != null) {
            this.a.getActivityResultRegistry().onRestoreInstanceState(savedState);
        }
    }
}
