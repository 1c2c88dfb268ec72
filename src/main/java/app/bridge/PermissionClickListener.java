/*
 * Click listener that runs its stored action on every click; each branch of the variant switch
 * invokes the same action, so variant does not change behaviour.
 */
package app.bridge;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class PermissionClickListener implements View.OnClickListener {
    public final int variant;
    public final Function0<Unit> action;

    public PermissionClickListener(Function0<Unit> action, int variant) {
        this.variant = variant;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.variant) {
            case 0:
                this.action.invoke();
                break;
            default:
                this.action.invoke();
                break;
        }
    }
}
