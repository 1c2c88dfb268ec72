/*
 * Shows a draggable icon above other apps through WindowManager. show() adds the ImageView with
 * the shared layout params and installs the touch listener, and remove() detaches it. While
 * dragging, the listener moves the window by rewriting the same params object. On each press it
 * posts a delayed long-press task on the main-thread handler, and cancels it once a drag passes
 * the touch slop or the finger lifts.
 */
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
import app.dispatch.TaskDispatcher
import com.obdalio.urbanfriendshipstory.R
import kotlin.jvm.internal.Ref

/**
 * 悬浮窗：可拖拽；长按停止桌面宠物（TaskDispatcher case 12）。
 */
class FloatingWindow(private val service: Service) {

    private val wm = service.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val handler = Handler(Looper.getMainLooper())
    var iconView: ImageView? = null
    @JvmField
    var serviceHolder: ChatServiceHolder? = null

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
        // The icon starts 70dp from the right edge and is 56dp wide, so it sits 14dp in; at 1080px
        // width and density 3, x = 1080 - 210 = 870.
        x = service.resources.displayMetrics.widthPixels - dpToPx(70)
        y = service.resources.displayMetrics.heightPixels / 3
    }

    /** Adds the pet icon over other apps; ChatForegroundService calls it once per pet start. */
    fun show() {
        // Repeat calls do nothing, so a second icon view is never added while one is showing.
        if (iconView != null) return
        iconView = ImageView(service).apply { setImageResource(R.drawable.ic_notification) }
        wm.addView(iconView, params)
        setupDragListener()
    }

    fun remove() {
        // Clearing the reference afterwards lets a later show() add the icon again.
        iconView?.let { wm.removeView(it) }
        iconView = null
    }

    /**
     * The result is truncated toward zero: 56dp at density 2.75 gives 154px.
     */
    fun dpToPx(dp: Int) = (dp * service.resources.displayMetrics.density).toInt()

    // ── 拖拽实现：记录触摸起点并更新位置 ────────────────────────────────
    fun setupDragListener() {
        var startX = 0
        var startY = 0
        var touchX = 0f
        var touchY = 0f
        var moved = false
        // This one flag object is handed to the dispatcher and read on ACTION_UP, so a finished
        // long press does not also count as a click.
        val longPressed = Ref.BooleanRef()
        // 按住超过长按时长后标记为长按，并停止桌面宠物
        val longPressRunnable = TaskDispatcher(longPressed, 12, this)
        val view: View? = iconView
        view?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    // Moves are applied as offsets from these press-time positions, so rounding
                    // does not build up across events.
                    startX = params.x
                    startY = params.y
                    touchX = event.rawX
                    touchY = event.rawY
                    moved = false
                    longPressed.element = false
                    handler.postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout().toLong())
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - touchX
                    val dy = event.rawY - touchY
                    val slop = ViewConfiguration.get(service).scaledTouchSlop
                    // Once moved is set, even small later movements are applied: with a slop of
                    // 24px, dx = 10 does nothing, then dx = 30 sets x = startX + 30.
                    if (moved || Math.abs(dx) > slop || Math.abs(dy) > slop) {
                        moved = true
                        handler.removeCallbacks(longPressRunnable)
                        params.x = startX + dx.toInt()
                        params.y = startY + dy.toInt()
                        wm.updateViewLayout(v, params)
                    }
                }
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    handler.removeCallbacks(longPressRunnable)
                    if (event.action == MotionEvent.ACTION_UP && !moved && !longPressed.element) {
                        v.performClick()
                    }
                }
            }
            // Every event is consumed so the view keeps receiving MOVE and UP after DOWN.
            true
        }
    }
}
