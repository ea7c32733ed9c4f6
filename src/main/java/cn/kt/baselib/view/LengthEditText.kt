package cn.kt.baselib.view

import android.content.Context
import android.text.InputFilter
import android.util.AttributeSet
import android.widget.EditText

/**
 * A text field holding at most [maxCount] characters, where a half-width (ASCII) character counts
 * as half of one.
 */
class LengthEditText(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {
    private val maxCount = 200

    init {
        filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
            val kept = dest.removeRange(dstart, dend)
            var room = maxCount - weight(kept)
            var taken = start
            while (taken < end && room >= weight(source[taken].toString())) {
                room -= weight(source[taken].toString())
                taken++
            }
            if (taken == end) null else source.subSequence(start, taken)
        })
    }

    private fun weight(text: CharSequence) = text.sumOf { if (it.code < 128) 0.5 else 1.0 }
}
