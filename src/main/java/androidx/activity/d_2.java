package androidx.activity;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import a.OnContextAvailableListener;

public final class d_2 implements OnContextAvailableListener {
    public final ComponentActivity a;

    public d_2(FragmentActivity fragmentActivity) {
        this.a = fragmentActivity;
    }

    @Override // a.OnContextAvailableListener
    public final void onContextAvailable(Context context) {
        ComponentActivity.b(this.a);
    }
}
