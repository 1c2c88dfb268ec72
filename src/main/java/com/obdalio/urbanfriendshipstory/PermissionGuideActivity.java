/*
 * Builds a scrollable screen entirely in code that guides the user through three system
 * permissions, auto-start, battery optimisation and notifications, each shown as a numbered card,
 * with a finish button below them. The first two cards come from createPermissionCard, and each
 * acts through its own PermissionGuideTask when its button is clicked. The notification card is
 * built inline in onCreate so it can show a live status, and its card, badge and status views are
 * kept in fields. refreshNotificationStatus restyles those three views from the current
 * notification permission. It runs on every onResume and again when the permission request made at
 * the end of onCreate returns.
 */
package com.obdalio.urbanfriendshipstory;

import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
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

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public final class PermissionGuideActivity extends AppCompatActivity {
    public static final int DEFAULT_STATE = 0;

    /**
     * onCreate sets these three fields to the notification card's status text, badge and card.
     * refreshNotificationStatus reads all three and throws if any of them is still null.
     */
    public TextView notificationStatus;
    public TextView notificationCircle;
    public MaterialCardView notificationCard;

    /**
     * Returns one card with a round badge (badgeText), a title, a description, an optional hint
     * line (hint) and an outlined button (buttonText). Each card gets its own task, so a click acts
     * only on that card's permission.
     */
    public final MaterialCardView createPermissionCard(String badgeText, String title, String description, String hint, String buttonText, final PermissionGuideTask permissionGuideTask) {
        // The radius, stroke and colors match those of the notification card built in onCreate and
        // its not-enabled look in refreshNotificationStatus.
        MaterialCardView card = new MaterialCardView(this);
        card.setRadius(dpToPx(12));
        card.setCardElevation(0.0f);
        card.setStrokeWidth(dpToPx(1));
        card.setStrokeColor(-1513240);
        card.setCardBackgroundColor(-328966);
        card.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(dpToPx(16), dpToPx(18), dpToPx(16), dpToPx(18));
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView badge = new TextView(this);
        badge.setText(badgeText);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        badge.setTextColor(Color.WHITE);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setGravity(Gravity.CENTER);
        // The badge is a 26 dp square with an oval background, so it renders as a circle around
        // the number.
        int badgeSize = dpToPx(26);
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(badgeSize, badgeSize);
        badgeParams.setMarginEnd(dpToPx(14));
        badge.setLayoutParams(badgeParams);
        GradientDrawable badgeShape = new GradientDrawable();
        badgeShape.setShape(GradientDrawable.OVAL);
        badgeShape.setColor(-13421773);
        badge.setBackground(badgeShape);
        row.addView(badge);
        LinearLayout textColumn = new LinearLayout(this);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        // A width of 0 with weight 1 lets the text column take all the row width left after the
        // badge, so long text wraps instead of widening the row.
        textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        titleView.setTextColor(-15066598);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        textColumn.addView(titleView);
        TextView descriptionView = new TextView(this);
        descriptionView.setText(description);
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        descriptionView.setTextColor(-7829368);
        descriptionView.setPadding(0, dpToPx(3), 0, 0);
        textColumn.addView(descriptionView);
        // A null hint leaves the hint line out entirely. The battery card passes null.
        if (hint != null) {
            TextView hintView = new TextView(this);
            hintView.setText(hint);
            hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11.0f);
            hintView.setTextColor(-5592406);
            hintView.setPadding(0, dpToPx(3), 0, 0);
            textColumn.addView(hintView);
        }
        // Passing the outlined-button style attribute as the default style draws the button with
        // an outline rather than a filled background.
        MaterialButton button = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
        button.setText(buttonText);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
        button.setCornerRadius(dpToPx(8));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(WRAP_CONTENT, dpToPx(40));
        buttonParams.topMargin = dpToPx(10);
        button.setLayoutParams(buttonParams);
        // Only the button, not the card, reacts to clicks here, and it hands each click to this
        // card's own task.
        button.setOnClickListener(new PermissionClickListener(permissionGuideTask, 1));
        textColumn.addView(button);
        row.addView(textColumn);
        card.addView(row);
        return card;
    }

    /**
     * applyDimension multiplies dp by the display density, and the cast truncates toward zero.
     * With density 2.0, dpToPx(12) gives 24; with density 1.5, dpToPx(1) gives 1 rather than 1.5.
     */
    public final int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) dp, getResources().getDisplayMetrics());
    }

    public final void refreshNotificationStatus() {
        // Before API 33, notifications need no runtime permission, so the state counts as enabled
        // and short-circuiting skips checkSelfPermission. From API 33 on, the state is enabled
        // only when POST_NOTIFICATIONS is granted.
        boolean enabled = Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED;
        MaterialCardView card = this.notificationCard;
        // If onCreate has not yet assigned a field, the Kotlin helper throws an exception that
        // names it, so the throw null after it is never reached.
        if (card == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationCard");
            throw null;
        }
        TextView circle = this.notificationCircle;
        if (circle == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationCircle");
            throw null;
        }
        TextView status = this.notificationStatus;
        if (status == null) {
            Intrinsics.throwUninitializedPropertyAccessException("notificationStatus");
            throw null;
        }
        // color holds the status text color, which is applied after both branches. In the enabled
        // branch it equals the badge fill.
        int color;
        if (enabled) {
            // When granted, the card and badge switch to the enabled colors, the badge shows a
            // check mark and the status text reads as enabled.
            card.setStrokeColor(-2034967);
            card.setCardBackgroundColor(-590856);
            GradientDrawable circleShape = new GradientDrawable();
            circleShape.setShape(GradientDrawable.OVAL);
            color = -11751600;
            circleShape.setColor(-11751600);
            circle.setBackground(circleShape);
            circle.setText("✓");
            status.setText("已开启");
        } else {
            // When not granted, the card colors, badge fill and badge number 3 go back to the
            // values onCreate set, so the look follows the permission both ways.
            card.setStrokeColor(-1513240);
            card.setCardBackgroundColor(-328966);
            GradientDrawable circleShape = new GradientDrawable();
            circleShape.setShape(GradientDrawable.OVAL);
            circleShape.setColor(-13421773);
            circle.setBackground(circleShape);
            circle.setText("3");
            status.setText("未开启");
            color = -3407872;
        }
        status.setTextColor(color);
    }

    /**
     * Returns a full-width blank view heightDp dp tall, for vertical gaps between blocks.
     */
    public final View createSpacer(int heightDp) {
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(heightDp)));
        return view;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // content is a vertical column holding, in order, a top spacer, the title, the intro text,
        // the three cards, a weighted filler and the finish button.
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(createSpacer(56));
        TextView titleView = new TextView(this);
        titleView.setText("通知设置");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28.0f);
        titleView.setTextColor(-15066598);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setPadding(dpToPx(24), 0, dpToPx(24), dpToPx(8));
        content.addView(titleView);
        TextView introView = new TextView(this);
        introView.setText("为保证退出游戏后仍能收到Yuki的消息，需要开启以下系统权限。");
        introView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f);
        introView.setTextColor(-10066330);
        introView.setLineHeight(dpToPx(22));
        introView.setPadding(dpToPx(24), 0, dpToPx(24), dpToPx(32));
        content.addView(introView);
        LinearLayout cards = new LinearLayout(this);
        cards.setOrientation(LinearLayout.VERTICAL);
        cards.setPadding(dpToPx(20), 0, dpToPx(20), 0);
        // Each card gets its own PermissionGuideTask with a distinct second argument: 0 here, 1
        // for the battery card and 2 for the notification card.
        cards.addView(createPermissionCard("1", "自启动权限", "允许应用被系统唤醒以检查新消息", "如弹出「获取应用列表」请先允许，再找到本应用开启", "去开启", new PermissionGuideTask(this, 0)));
        cards.addView(createSpacer(12));
        cards.addView(createPermissionCard("2", "电池优化白名单", "防止省电模式阻止后台消息检查", null, "去设置", new PermissionGuideTask(this, 1)));
        cards.addView(createSpacer(12));
        PermissionGuideTask notificationTask = new PermissionGuideTask(this, 2);
        // This card repeats createPermissionCard's card and badge styling but has no button. The
        // whole card takes the click, and a status text sits at the end of the row.
        MaterialCardView card = new MaterialCardView(this);
        card.setRadius(dpToPx(12));
        card.setCardElevation(0.0f);
        card.setStrokeWidth(dpToPx(1));
        card.setStrokeColor(-1513240);
        card.setCardBackgroundColor(-328966);
        card.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT));
        // Setting clickable and focusable makes the card itself the touch and focus target for the
        // notification task.
        card.setClickable(true);
        card.setFocusable(true);
        card.setOnClickListener(new PermissionClickListener(notificationTask, 0));
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(dpToPx(16), dpToPx(18), dpToPx(16), dpToPx(18));
        row.setGravity(Gravity.CENTER_VERTICAL);
        TextView badge = new TextView(this);
        badge.setText("3");
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        badge.setTextColor(Color.WHITE);
        badge.setTypeface(Typeface.DEFAULT_BOLD);
        badge.setGravity(Gravity.CENTER);
        int badgeSize = dpToPx(26);
        LinearLayout.LayoutParams badgeParams = new LinearLayout.LayoutParams(badgeSize, badgeSize);
        badgeParams.setMarginEnd(dpToPx(14));
        badge.setLayoutParams(badgeParams);
        GradientDrawable badgeShape = new GradientDrawable();
        badgeShape.setShape(GradientDrawable.OVAL);
        badgeShape.setColor(-13421773);
        badge.setBackground(badgeShape);
        row.addView(badge);
        LinearLayout textColumn = new LinearLayout(this);
        textColumn.setOrientation(LinearLayout.VERTICAL);
        textColumn.setLayoutParams(new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1.0f));
        TextView cardTitle = new TextView(this);
        cardTitle.setText("通知权限");
        cardTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        cardTitle.setTextColor(-15066598);
        cardTitle.setTypeface(Typeface.DEFAULT_BOLD);
        textColumn.addView(cardTitle);
        TextView cardDescription = new TextView(this);
        cardDescription.setText("允许应用发送消息通知");
        cardDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        cardDescription.setTextColor(-7829368);
        cardDescription.setPadding(0, dpToPx(3), 0, 0);
        textColumn.addView(cardDescription);
        row.addView(textColumn);
        TextView statusView = new TextView(this);
        // The status starts as not enabled. The onResume that follows onCreate replaces it with
        // the real state.
        statusView.setText("未开启");
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13.0f);
        statusView.setTextColor(-3407872);
        statusView.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout.LayoutParams statusParams = new LinearLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        statusParams.setMarginStart(dpToPx(8));
        statusView.setLayoutParams(statusParams);
        row.addView(statusView);
        card.addView(row);
        // refreshNotificationStatus depends on these assignments, and they happen before the first
        // onResume.
        this.notificationCard = card;
        this.notificationCircle = badge;
        this.notificationStatus = statusView;
        cards.addView(card);
        content.addView(cards);
        // The zero-height filler with weight 1 absorbs spare vertical space, which pushes the
        // finish button to the bottom when the content is shorter than the screen.
        View filler = new View(this);
        filler.setLayoutParams(new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1.0f));
        content.addView(filler);
        MaterialButton finishButton = new MaterialButton(this, null);
        finishButton.setText("完成");
        finishButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);
        finishButton.setCornerRadius(dpToPx(8));
        LinearLayout.LayoutParams finishParams = new LinearLayout.LayoutParams(MATCH_PARENT, dpToPx(48));
        finishParams.setMargins(dpToPx(24), dpToPx(16), dpToPx(24), dpToPx(36));
        finishButton.setLayoutParams(finishParams);
        finishButton.setOnClickListener(new ActionClickListener(0, this));
        content.addView(finishButton);
        ScrollView scrollView = new ScrollView(this);
        scrollView.setBackgroundColor(Color.WHITE);
        // fillViewport stretches content to at least the screen height. Without it the filler
        // would have no spare space to take, and the button would sit right under the cards.
        scrollView.setFillViewport(true);
        scrollView.addView(content);
        setContentView(scrollView);
        // The request is made only on API 33 and above, and only while the permission is missing.
        // Its answer arrives in onRequestPermissionsResult under the same request code, 10086.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, 10086);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both checks throw if either array arrives as null.
        Intrinsics.checkNotNullParameter(permissions, "permissions");
        Intrinsics.checkNotNullParameter(grantResults, "grantResults");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the notification request made in onCreate uses 10086, so other request codes leave
        // the status unchanged.
        if (requestCode == 10086) {
            refreshNotificationStatus();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Refreshing on every resume picks up changes made while the activity was in the
        // background, such as the permission being granted or revoked in system settings.
        refreshNotificationStatus();
    }
}
