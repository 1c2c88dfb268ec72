package app.bridge

import android.app.Service
import android.content.Context
import android.graphics.PixelFormat
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.ImageView

/**
 * 悬浮窗：可拖拽。
 */
class FloatingWindow(private val service: Service) {

    private val wm = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val handler = Handler(Looper.getMainLooper())
    var iconView: ImageView? = null
    var callback: ChatServiceHolder? = null

    // ── 尺寸 & 位置参数 ────────────────────────────────────────────
    private val iconSizePx = dpToPx(56)            // 悬浮球尺寸
    private val params = WindowManager.LayoutParams(
        iconSizePx,
        iconSizePx,
        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
        PixelFormat.TRANSLUCENT
    ).apply {
        gravity = Gravity.TOP or Gravity.START
        // Start 70dp from the right edge; with the 56dp icon this leaves a 14dp margin.
        x = service.resources.displayMetrics.widthPixels - dpToPx(70)
        y = service.resources.displayMetrics.heightPixels / 3
    }

    fun dpToPx(dp: Int) = (dp * service.resources.displayMetrics.density).toInt()

    // ── 拖拽实现：记录触摸起点并更新位置 ────────────────────────────────
    fun setupDragListener() {
        var startX = 0
        var startY = 0
        var touchX = 0f
        var touchY = 0f
        var moved = false
        var longPressed = false
        // 按住超过长按时长后标记为长按
        val longPressRunnable = Runnable { longPressed = true }
        val view: View? = iconView
        view?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    startX = params.x
                    startY = params.y
                    touchX = event.rawX
                    touchY = event.rawY
                    moved = false
                    longPressed = false
                    handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout().toLong())
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - touchX
                    val dy = event.rawY - touchY
                    val slop = ViewConfiguration.get(service).scaledTouchSlop
                    // Once past the touch slop, moved stays true, so later small moves still drag;
                    // smaller jitter before that is ignored.
                    if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        moved = true
                        // Dragging cancels the pending long press so it cannot be flagged
                        // mid-drag.
                        handler.removeCallbacks(longPressRunnable)
                        // New position is the start offset plus the finger delta in raw screen
                        // pixels; for example, start 900 plus dx 40 gives x 940.
                        params.x = startX + dx.toInt()
                        params.y = startY + dy.toInt()
                        wm.updateViewLayout(v, params)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handler.removeCallbacks(longPressRunnable)
                    // A click fires only on UP with no drag and before the long-press timeout;
                    // CANCEL never clicks.
                    if (event.action == MotionEvent.ACTION_UP && !moved && !longPressed) {
                        v.performClick()
                    }
                }
            }
            // Returning true consumes every event so the view keeps receiving MOVE and UP.
            true
        }
    }
}
