package cn.kt.baselib.utils

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.support.v4.content.ContextCompat
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

/** Styles ranges [start, end) of a text: size in sp, colour, bold; build() gives the styled text. */
class SpanStringBuilder(text: CharSequence) {
    private val span = SpannableString(text)

    private fun set(what: Any, start: Int, end: Int) = apply {
        span.setSpan(what, start, minOf(end, span.length), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    fun textSize(start: Int, end: Int, sizeSp: Int) = set(AbsoluteSizeSpan(sizeSp, true), start, end)
    fun setTextSize(start: Int, end: Int, sizeSp: Int) = textSize(start, end, sizeSp)
    fun setFontSize(start: Int, end: Int, sizeSp: Int) = textSize(start, end, sizeSp)
    fun setSpan(start: Int, end: Int, sizeSp: Int) = textSize(start, end, sizeSp)

    fun foregroundColor(context: Context, start: Int, end: Int, colorRes: Int) =
        set(ForegroundColorSpan(ContextCompat.getColor(context, colorRes)), start, end)

    fun setForegroundColor(context: Context, start: Int, end: Int, colorRes: Int) = foregroundColor(context, start, end, colorRes)
    fun colorSpan(context: Context, start: Int, end: Int, colorRes: Int) = foregroundColor(context, start, end, colorRes)
    fun setSpanColor(context: Context, start: Int, end: Int, colorRes: Int) = foregroundColor(context, start, end, colorRes)

    /** The accent colour, for callers without a context. */
    fun setColor(start: Int, end: Int) = set(ForegroundColorSpan(Color.parseColor("#2D7BE5")), start, end)

    /** Bold over [length] characters from [start] (to the end at most), in [size] sp when given. */
    fun bold(start: Int, length: Int, size: Int = 0) = apply {
        set(StyleSpan(Typeface.BOLD), start, start + length)
        if (size > 0) textSize(start, start + length, size)
    }

    fun build(): CharSequence = span
    fun span(): CharSequence = span
}
