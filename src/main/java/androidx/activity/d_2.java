/*
 * Waits for the activity's context to become available, then moves the activity-result state kept
 * by the saved-state registry into the activity's result registry.
 */
package androidx.activity;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import androidx.activity.contextaware.OnContextAvailableListener;

public final class d_2 implements OnContextAvailableListener {
    public final ComponentActivity activity;

    public d_2(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override // androidx.activity.contextaware.OnContextAvailableListener
    public final void onContextAvailable(Context context) {
        // Restores the activity-result registry's state saved under its key, if there is any.
        Bundle savedState = this.activity.getSavedStateRegistry().consumeRestoredStateForKey("android:support:activity-result");
        // Consuming removes the bundle as it is returned, so only the first call gets it; on a
        // fresh start it is null and nothing is restored.
        if (savedState != null) {
            this.activity.getActivityResultRegistry().onRestoreInstanceState(savedState);
        }
    }
}
