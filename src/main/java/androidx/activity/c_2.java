package androidx.activity;

import androidx.fragment.app.FragmentActivity;

import k5.HttpCallback;

/**
 * Adapts the activity to HttpCallback. invoke reports the activity fully drawn and returns null.
 */
public final class c_2 implements HttpCallback {
    public final ComponentActivity a;

    public c_2(FragmentActivity fragmentActivity) {
        this.a = fragmentActivity;
    }

    @Override // k5.HttpCallback
    public final Object invoke() {
        this.a.reportFullyDrawn();
        return null;
    }
}
