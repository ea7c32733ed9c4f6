package cn.kt.baselib.utils

import android.graphics.Paint
import android.view.View
import android.widget.TextView

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

fun View.show() = visible()

fun View.hide() = gone()

@JvmName("showOf")
fun show(view: View) = view.visible()

@JvmName("hideOf")
fun hide(view: View) = view.gone()

fun hideView(view: View) = view.gone()

/** Moves this bar's content below the status bar (for a screen drawn under it). */
fun View.adjustForStatusBar() {
    val id = resources.getIdentifier("status_bar_height", "dimen", "android")
    val height = if (id > 0) resources.getDimensionPixelSize(id) else 0
    setPadding(paddingLeft, paddingTop + height, paddingRight, paddingBottom)
}

/** Underlines the text, as a link. */
fun TextView.highlight() {
    paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
}
