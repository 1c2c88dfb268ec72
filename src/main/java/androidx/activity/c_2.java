package androidx.activity;

import androidx.fragment.app.FragmentActivity;

import kotlin.jvm.functions.Function0;

/**
 * Adapts the activity to Function0. invoke reports the activity fully drawn and returns null.
 */
public final class c_2 implements Function0 {
    public final ComponentActivity activity;

    public c_2(FragmentActivity fragmentActivity) {
        this.activity = fragmentActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        this.activity.reportFullyDrawn();
        return null;
    }
}
