package com.obdalio.urbanfriendshipstory;

import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import app.bridge.ActionClickListener;
import app.bridge.PermissionClickListener;
import app.bridge.PermissionGuideTask;

import kotlin.jvm.internal.Intrinsics;

/**
 * Builds a guide screen of three numbered permission cards in code, with no layout resource. The
 * notification card's views are kept in fields so its status can be redrawn whenever the
 * permission may have changed.
 */
public final class PermissionGuideActivity extends AppCompatActivity {
    public static final int DEFAULT_STATE = 0;

    public TextView notificationStatus;
    public TextView notificationCircle;
    public MaterialCardView notificationCard;

    /**
     * Returns one card with a round badge (str), a title (str2), a description (str3), an optional
     * hint line (str4) and an outlined button (str5). Each card gets its own task, so a click acts
     * only on that card's permission.
     */
    public final MaterialCardView createPermissionCard(String str, String str2, String str3, String str4, String str5, final PermissionGuideTask permissionGuideTask) {
        MaterialCardView materialCardView = new MaterialCardView(this);
        materialCardView.setRadius(dpToPx(12));
        materialCardView.setCardElevation(0.0f);
        materialCardView.setStrokeWidth(dpToPx(1));
        materialCardView.setStrokeColor(-1513240);
        materialCardView.setCardBackgroundColor(-328966);
        materialCardView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(0);
        linearLayout.setPadding(dpToPx(16), dpToPx(18), dpToPx(16), dpToPx(18));
        linearLayout.setGravity(16);
        TextView textView = new TextView(this);
        textView.setText(str);
        textView.setTextSize(2, 13.0f);
        textView.setTextColor(-1);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setGravity(17);
        // Width and height are the same 26dp and the background shape is an oval, so the badge
        // draws as a circle.
        int iDpToPx = dpToPx(26);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iDpToPx, iDpToPx);
        layoutParams.setMarginEnd(dpToPx(14));
        textView.setLayoutParams(layoutParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(-13421773);
        textView.setBackground(gradientDrawable);
        linearLayout.addView(textView);
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(1);
        // A width of 0 with weight 1 lets the text column take whatever width the badge leaves, so
        // long titles wrap instead of pushing the row wider.
        linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView textView2 = new TextView(this);
        textView2.setText(str2);
        textView2.setTextSize(2, 16.0f);
        textView2.setTextColor(-15066598);
        textView2.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout2.addView(textView2);
        TextView textView3 = new TextView(this);
        textView3.setText(str3);
        textView3.setTextSize(2, 13.0f);
        textView3.setTextColor(-7829368);
        textView3.setPadding(0, dpToPx(3), 0, 0);
        linearLayout2.addView(textView3);
        // A null str4 leaves the hint line out entirely. The battery card passes null.
        if (str4 != null) {
            TextView textView4 = new TextView(this);
            textView4.setText(str4);
            textView4.setTextSize(2, 11.0f);
            textView4.setTextColor(-5592406);
            textView4.setPadding(0, dpToPx(3), 0, 0);
            linearLayout2.addView(textView4);
        }
        MaterialButton materialButton = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        materialButton.setText(str5);
        materialButton.setTextSize(2, 14.0f);
        materialButton.setCornerRadius(dpToPx(8));
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, dpToPx(40));
        layoutParams2.topMargin = dpToPx(10);
        materialButton.setLayoutParams(layoutParams2);
        materialButton.setOnClickListener(new PermissionClickListener(permissionGuideTask, 1));
        linearLayout2.addView(materialButton);
        linearLayout.addView(linearLayout2);
        materialCardView.addView(linearLayout);
        return materialCardView;
    }

    /**
     * Converts dp to pixels with the screen density, and the int cast truncates. For example, 26dp
     * at density 2.75 gives 71.5, which becomes 71.
     */
    public final int dpToPx(int i) {
        return (int) TypedValue.applyDimension(1, (float) i, getResources().getDisplayMetrics());
    }

    /**
     * Redraws the notification card for the current permission state. Call it only after onCreate
     * has assigned the three view fields, or the null branches below are taken.
     */
    public final void refreshNotificationStatus() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33, so older devices always
        // count as enabled.
        boolean z = Build.VERSION.SDK_INT < 33 || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == 0;
        MaterialCardView materialCardView = this.notificationCard;
        if (materialCardView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationCard");
            throw null;
        }
        TextView textView = this.notificationCircle;
        if (textView == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationCircle");
            throw null;
        }
        TextView textView2 = this.notificationStatus;
        if (textView2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationStatus");
            throw null;
        }
        // The status text colour is chosen in each branch and applied once after them.
        int color;
        if (z) {
            materialCardView.setStrokeColor(-2034967);
            materialCardView.setCardBackgroundColor(-590856);
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(1);
            color = -11751600;
            gradientDrawable.setColor(-11751600);
            textView.setBackground(gradientDrawable);
            textView.setText("✓");
            textView2.setText("已开启");
        } else {
            materialCardView.setStrokeColor(-1513240);
            materialCardView.setCardBackgroundColor(-328966);
            GradientDrawable gradientDrawable2 = new GradientDrawable();
            gradientDrawable2.setShape(1);
            gradientDrawable2.setColor(-13421773);
            textView.setBackground(gradientDrawable2);
            textView.setText("3");
            textView2.setText("未开启");
            color = -3407872;
        }
        textView2.setTextColor(color);
    }

    /**
     * Returns a full-width blank view i dp tall, for vertical gaps between blocks.
     */
    public final View createSpacer(int i) {
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, dpToPx(i)));
        return view;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(1);
        linearLayout.setBackgroundColor(-1);
        linearLayout.addView(createSpacer(56));
        TextView textView = new TextView(this);
        textView.setText("通知设置");
        textView.setTextSize(2, 28.0f);
        textView.setTextColor(-15066598);
        textView.setTypeface(Typeface.DEFAULT_BOLD);
        textView.setPadding(dpToPx(24), 0, dpToPx(24), dpToPx(8));
        linearLayout.addView(textView);
        TextView textView2 = new TextView(this);
        textView2.setText("为保证退出游戏后仍能收到Yuki的消息，需要开启以下系统权限。");
        textView2.setTextSize(2, 15.0f);
        textView2.setTextColor(-10066330);
        textView2.setLineHeight(dpToPx(22));
        textView2.setPadding(dpToPx(24), 0, dpToPx(24), dpToPx(32));
        linearLayout.addView(textView2);
        LinearLayout linearLayout2 = new LinearLayout(this);
        linearLayout2.setOrientation(1);
        linearLayout2.setPadding(dpToPx(20), 0, dpToPx(20), 0);
        LinearLayout linearLayout3 = linearLayout2;
        // The cards are added in the order of their badge numbers 1, 2 and 3, with a 12dp gap
        // between them.
        linearLayout3.addView(createPermissionCard("1", "自启动权限", "允许应用被系统唤醒以检查新消息", "如弹出「获取应用列表」请先允许，再找到本应用开启", "去开启", new PermissionGuideTask(this, 0)));
        linearLayout3.addView(createSpacer(12));
        linearLayout3.addView(createPermissionCard("2", "电池优化白名单", "防止省电模式阻止后台消息检查", null, "去设置", new PermissionGuideTask(this, 1)));
        linearLayout3.addView(createSpacer(12));
        // This card is built inline rather than through createPermissionCard. It shows a status
        // label instead of a button, the whole card is the click target, and its views must be
        // kept for refreshNotificationStatus.
        PermissionGuideTask permissionGuideTask = new PermissionGuideTask(this, 2);
        MaterialCardView materialCardView = new MaterialCardView(this);
        materialCardView.setRadius(dpToPx(12));
        materialCardView.setCardElevation(0.0f);
        materialCardView.setStrokeWidth(dpToPx(1));
        materialCardView.setStrokeColor(-1513240);
        materialCardView.setCardBackgroundColor(-328966);
        materialCardView.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        materialCardView.setClickable(true);
        materialCardView.setFocusable(true);
        materialCardView.setOnClickListener(new PermissionClickListener(permissionGuideTask, 0));
        LinearLayout linearLayout4 = new LinearLayout(this);
        linearLayout4.setOrientation(0);
        linearLayout4.setPadding(dpToPx(16), dpToPx(18), dpToPx(16), dpToPx(18));
        linearLayout4.setGravity(16);
        TextView textView3 = new TextView(this);
        textView3.setText("3");
        textView3.setTextSize(2, 13.0f);
        textView3.setTextColor(-1);
        textView3.setTypeface(Typeface.DEFAULT_BOLD);
        textView3.setGravity(17);
        int iDpToPx = dpToPx(26);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(iDpToPx, iDpToPx);
        layoutParams.setMarginEnd(dpToPx(14));
        textView3.setLayoutParams(layoutParams);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(1);
        gradientDrawable.setColor(-13421773);
        textView3.setBackground(gradientDrawable);
        linearLayout4.addView(textView3);
        LinearLayout linearLayout5 = new LinearLayout(this);
        linearLayout5.setOrientation(1);
        linearLayout5.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.0f));
        TextView textView4 = new TextView(this);
        textView4.setText("通知权限");
        textView4.setTextSize(2, 16.0f);
        textView4.setTextColor(-15066598);
        textView4.setTypeface(Typeface.DEFAULT_BOLD);
        linearLayout5.addView(textView4);
        TextView textView5 = new TextView(this);
        textView5.setText("允许应用发送消息通知");
        textView5.setTextSize(2, 13.0f);
        textView5.setTextColor(-7829368);
        textView5.setPadding(0, dpToPx(3), 0, 0);
        linearLayout5.addView(textView5);
        linearLayout4.addView(linearLayout5);
        TextView textView6 = new TextView(this);
        // The label starts in the not-enabled state. onResume runs after onCreate and replaces it
        // with the real state.
        textView6.setText("未开启");
        textView6.setTextSize(2, 13.0f);
        textView6.setTextColor(-3407872);
        textView6.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-2, -2);
        layoutParams2.setMarginStart(dpToPx(8));
        textView6.setLayoutParams(layoutParams2);
        linearLayout4.addView(textView6);
        materialCardView.addView(linearLayout4);
        // These fields must be set before onResume, because refreshNotificationStatus reaches them
        // from there.
        this.notificationCard = materialCardView;
        this.notificationCircle = textView3;
        this.notificationStatus = textView6;
        linearLayout3.addView(materialCardView);
        linearLayout.addView(linearLayout2);
        View view = new View(this);
        // A height of 0 with weight 1 takes all spare height, which pushes the finish button to
        // the bottom of the screen.
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, 0, 1.0f));
        linearLayout.addView(view);
        MaterialButton materialButton = new MaterialButton(this, null);
        materialButton.setText("完成");
        materialButton.setTextSize(2, 16.0f);
        materialButton.setCornerRadius(dpToPx(8));
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(-1, dpToPx(48));
        layoutParams3.setMargins(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(36));
        materialButton.setLayoutParams(layoutParams3);
        materialButton.setOnClickListener(new ActionClickListener(0, this));
        linearLayout.addView(materialButton);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(-1);
        // fillViewport stretches the content to at least the screen height. Without it the
        // weighted spacer would have no spare height to fill.
        scrollView.setFillViewport(true);
        scrollView.addView(linearLayout);
        setContentView(scrollView);
        // Asks only on API 33 and above, and only when the permission is not yet granted. 10086 is
        // the request code that onRequestPermissionsResult checks for.
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 10086);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        Intrinsics.checkNotNullParameter(strArr, "permissions");
        Intrinsics.checkNotNullParameter(iArr, "grantResults");
        super.onRequestPermissionsResult(i, strArr, iArr);
        // Other request codes are ignored, so only this screen's notification request triggers a
        // redraw.
        if (i == 10086) {
            refreshNotificationStatus();
        }
    }

    @Override
    public final void onResume() {
        // Refreshing here also catches changes the user made in system settings while away from
        // this screen.
        super.onResume();
        refreshNotificationStatus();
    }
}
