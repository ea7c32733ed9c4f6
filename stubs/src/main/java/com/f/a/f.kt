// Stand-in for the immersive status-bar builder the code names com.f.a.f (a library under a scrambled name).
// a(colorRes) colours the status bar, c(fits) fits the content to the system windows, d(view) draws the
// content under the status bar with that title bar padded below it, f(dark) dark status-bar icons,
// b(enable) resizes for the keyboard; f() applies.
package com.f.a

import android.app.Activity
import android.graphics.Color
import android.os.Build
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager

class f private constructor(private val activity: Activity) {
    private var statusBarColor: Int? = null
    private var fits = false
    private var titleBar: View? = null
    private var darkFont = false
    private var keyboard = false

    fun a(colorRes: Int) = apply { statusBarColor = ContextCompat.getColor(activity, colorRes) }

    fun c(fitsSystemWindows: Boolean) = apply { fits = fitsSystemWindows }

    fun d(view: View) = apply { titleBar = view }

    fun f(dark: Boolean) = apply { darkFont = dark }

    fun b(enable: Boolean) = apply { keyboard = enable }

    fun f() {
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
        fun a(activity: Activity) = f(activity)
    }
}
