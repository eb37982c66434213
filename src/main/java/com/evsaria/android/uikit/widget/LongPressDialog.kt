/*
 * Shows a small horizontal menu of text actions as a popup window near a touch point. Callers
 * chain addAction and setLightTheme, then call showAt. The first show runs onCreate, which builds
 * one cell per action and sums the row's pixel width. showAt then uses that width to center the
 * window on x. Actions and listeners sit in two parallel lists matched by index and cleared on
 * dismiss.
 */
package com.evsaria.android.uikit.widget

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.evsaria.android.uikit.R
import com.evsaria.common.utility.UIUtils

class LongPressDialog(private val activity: Activity) : Dialog(activity) {
    /**
     * Pixel width of all cells and separators, summed while the content view is built and read by
     * showAt to center the popup.
     */
    private var totalWidth = 0
    private var menuHeight = 0

    private var container: LinearLayout? = null
    private var arrowView: View? = null

    /**
     * Parallel to clickListeners: entry i of one list belongs to entry i of the other.
     */
    private val actions = ArrayList<String>()
    private val clickListeners = ArrayList<View.OnClickListener>()
    private var lightMode = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE) // 去掉标题栏
        // The views are built once from the lists as they stand now, so every action must be added
        // before the first show.
        val contentView = createContentView()
        setContentView(contentView)

        applyWindowStyle(contentView)
    }

    private fun applyWindowStyle(contentView: View) {
        window?.decorView?.setPadding(0, 0, 0, 0) // 不留间隙
        window?.setBackgroundDrawableResource(android.R.color.transparent) // 背景透明

        contentView.apply {
            // Both dimensions wrap content, so the window shrinks to the row of actions.
            layoutParams = layoutParams.apply {
                width = ViewGroup.LayoutParams.WRAP_CONTENT
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun createContentView(): View {
        val layout = LayoutInflater.from(activity).inflate(R.layout.uikit_long_click_dialog, null)
        this.container = layout.findViewById(R.id.uikit_long_press_container)
        this.arrowView = layout.findViewById(R.id.uikit_long_press_down_arrow)
        // Each action becomes a fixed-width cell, and every cell after the first is preceded by a
        // thin separator, so n actions give n - 1 separators.
        for (action in 0 until actions.size) {
            val actionTv = TextView(activity)
            val width = UIUtils.dip2Px(activity, 58f)
            totalWidth += width.toInt()
            val lytp = LinearLayout.LayoutParams(width.toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
            actionTv.layoutParams = lytp
            actionTv.gravity = Gravity.CENTER
            actionTv.text = actions[action]
            actionTv.setTextColor(activity.resources.getColor(android.R.color.white))
            actionTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f)
            actionTv.setBackgroundColor(activity.resources.getColor(android.R.color.transparent))
            actionTv.setOnClickListener(clickListeners[action])

            if ((action != 0)) {
                val sep = View(activity)
                if (lightMode) {
                    sep.setBackgroundColor(activity.resources.getColor(android.R.color.white))
                } else {
                    sep.setBackgroundColor(activity.resources.getColor(R.color.s1))
                }
                val sepWidth = UIUtils.dip2Px(activity, 0.5f)
                totalWidth += sepWidth.toInt()
                val seplytp = LinearLayout.LayoutParams(sepWidth.toInt(), LinearLayout.LayoutParams.MATCH_PARENT)
                sep.layoutParams = seplytp
                container?.addView(sep)
            }

            container?.addView(actionTv)
        }
        // Light mode keeps the backgrounds from the inflated layout; dark mode swaps in the dark
        // container and arrow drawables, matching the s1 separators above.
        if (!lightMode) {
            container?.setBackground(activity.resources.getDrawable(R.drawable.uikit_long_click_dialog_dark))
            arrowView?.setBackground(activity.resources.getDrawable(R.drawable.handle_dialog_bottom))
        }
        return layout
    }


    fun addAction(action: String, clickListener: View.OnClickListener): LongPressDialog {
        this.actions.add(action)
        this.clickListeners.add(clickListener)
        return this
    }

    fun setLightTheme(light: Boolean): LongPressDialog {
        lightMode = light
        return this
    }

    fun showAt(x: Int, y: Int) {
        // show comes first because it triggers onCreate, which fills totalWidth for the position
        // math below.
        super.show()

        window?.let {
            val params = it.attributes
            params.width = WindowManager.LayoutParams.WRAP_CONTENT
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.gravity = Gravity.TOP or Gravity.LEFT
            // Clearing FLAG_DIM_BEHIND keeps the screen behind the popup undimmed.
            params.flags = (params.flags and WindowManager.LayoutParams.FLAG_DIM_BEHIND.inv())


            val statusBarHeight = UIUtils.getStatusBarHeight(activity)
            var leftX = if (x < 0) 0 else x
            // Example: three actions where dip2Px gives 116 per cell and 1 per separator make
            // totalWidth 350, so a touch at x = 400 puts the left edge at 225.
            leftX -= totalWidth / 2

            menuHeight = params.height
            // With y = 500 and dip2Px giving 104, topY is 396; outside fullscreen a 50-pixel
            // status bar moves it up to 346, and the clamp below keeps it from going above the
            // status bar.
            var topY = y - UIUtils.dip2Px(activity, 52f).toInt()
            val win = activity.window
            if (win.attributes.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
                topY -= statusBarHeight
            }
            topY = if (topY < statusBarHeight) statusBarHeight else topY


            params.x = leftX
            params.y = topY

            it.attributes = params
        }
    }

    override fun dismiss() {
        super.dismiss()

        // Clearing here means a later addAction starts an empty menu.
        actions.clear()
        clickListeners.clear()
    }
}
