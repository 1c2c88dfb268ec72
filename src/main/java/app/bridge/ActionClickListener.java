package app.bridge;

import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obdalio.urbanfriendshipstory.PermissionGuideActivity;

// Shared click listener; the action code selects which target handles the click
public final class ActionClickListener implements View.OnClickListener {
   public final int action;
   public final Object target;

   public ActionClickListener(int action, Object target) {
      this.action = action;
      this.target = target;
   }

   @Override
   public final void onClick(View view) {
      int action = this.action;
      Object target = this.target;
      boolean passwordHidden = false;

      // Action codes: 0 closes the permission guide, 1 clears a text field, 2 calls u() on the
      // target, and anything else toggles password visibility. The target must be of the type that
      // its case casts to.
      switch(action) {
      case 0:
         int defaultState = PermissionGuideActivity.DEFAULT_STATE;
         y3.b_2.F((PermissionGuideActivity)target, "this$0");
         ((PermissionGuideActivity)target).getSharedPreferences("notification_polling", 0).edit().putBoolean("permission_guide_shown", true).apply();
         ((PermissionGuideActivity)target).finish();
         return;
      case 1:
         e4.d_2 clearDelegate = (e4.d_2)target;
         EditText editText = clearDelegate.i;
         if (editText != null) {
            Editable text = editText.getText();
            if (text != null) {
               text.clear();
            }

            // q() runs only when the field exists.
            clearDelegate.q();
         }

         return;
      case 2:
         ((e4.k_2)target).u();
         return;
      default:
         e4.u_2 toggleDelegate = (e4.u_2)target;
         TextView field = toggleDelegate.f;
         if (field != null) {
            // The selection end is captured before the transformation changes and restored
            // afterwards. A value of -1 (no selection) is not restored.
            int selectionEnd = field.getSelectionEnd();
            field = toggleDelegate.f;
            if (field != null && field.getTransformationMethod() instanceof PasswordTransformationMethod) {
               passwordHidden = true;
            }

            if (passwordHidden) {
               toggleDelegate.f.setTransformationMethod(null);
            } else {
               toggleDelegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }

            if (selectionEnd >= 0) {
               toggleDelegate.f.setSelection(selectionEnd);
            }

            // q() runs after each toggle, but only when the field exists.
            toggleDelegate.q();
         }

      }
   }
}
