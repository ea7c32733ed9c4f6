// Stand-in for ImmersionBar, the immersive status-bar builder (its served builds need AndroidX; this app is on the
// support library). statusBarColor colours the status bar, fitsSystemWindows fits the content to the system windows,
// titleBar draws the content under the status bar with that title bar padded below it, statusBarDarkFont gives dark
// status-bar icons, keyboardEnable resizes for the keyboard; init applies.
package com.gyf.immersionbar

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

class ImmersionBar private constructor(private val activity: Activity) {
    private var statusBarColor: Int? = null
    private var fits = false
    private var titleBar: View? = null
    private var darkFont = false
    private var keyboard = false

    fun statusBarColor(colorRes: Int) = apply { statusBarColor = ContextCompat.getColor(activity, colorRes) }

    fun fitsSystemWindows(fitsSystemWindows: Boolean) = apply { fits = fitsSystemWindows }

    fun titleBar(view: View) = apply { titleBar = view }

    fun statusBarDarkFont(dark: Boolean) = apply { darkFont = dark }

    fun keyboardEnable(enable: Boolean) = apply { keyboard = enable }

    fun init() {
        val window = activity.window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        var flags = window.decorView.systemUiVisibility
        val bar = titleBar
        if (bar != null) {
            window.statusBarColor = Color.TRANSPARENT
            flags = flags or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            val res = activity.resources
            val id = res.getIdentifier("status_bar_height", "dimen", "android")
            val height = if (id > 0) res.getDimensionPixelSize(id) else 0
            bar.setPadding(bar.paddingLeft, bar.paddingTop + height, bar.paddingRight, bar.paddingBottom)
            bar.layoutParams?.let { if (it.height > 0) it.height += height }
        } else {
            statusBarColor?.let { window.statusBarColor = it }
        }
        if (darkFont && Build.VERSION.SDK_INT >= 23) flags = flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        window.decorView.systemUiVisibility = flags
        if (fits) activity.findViewById<ViewGroup>(android.R.id.content)?.getChildAt(0)?.fitsSystemWindows = true
        if (keyboard) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = ImmersionBar(activity)
    }
}
