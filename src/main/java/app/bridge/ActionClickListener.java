package app.bridge;

import android.content.Context;
import android.view.View;

import com.obdalio.urbanfriendshipstory.PermissionGuideActivity;

import kotlin.jvm.internal.Intrinsics;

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

      // Action code 0 closes the permission guide; the target must be that PermissionGuideActivity.
      switch(action) {
      case 0:
         Intrinsics.checkNotNullParameter((PermissionGuideActivity)target, "this$0");
         ((PermissionGuideActivity)target).getSharedPreferences("notification_polling", Context.MODE_PRIVATE).edit().putBoolean("permission_guide_shown", true).apply();
         ((PermissionGuideActivity)target).finish();
         return;
      }
   }
}
