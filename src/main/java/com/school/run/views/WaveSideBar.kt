package com.school.run.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View

/**
 * The A-Z index strip beside a sorted list: touching or sliding over a letter reports it once to
 * the listener, so the list can jump to that group.
 */
class WaveSideBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val indexItems = ('A'..'Z').map { it.toString() } + "#"
    private var current = -1
    private var listener: OnSelectIndexItemListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textAlign = Paint.Align.CENTER
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11f, resources.displayMetrics)
    }

    interface OnSelectIndexItemListener {
        fun onSelectIndexItem(index: String?)
    }

    fun setOnSelectIndexItemListener(l: OnSelectIndexItemListener?) {
        listener = l
    }

    override fun onDraw(canvas: Canvas) {
        val itemHeight = height.toFloat() / indexItems.size
        indexItems.forEachIndexed { i, s ->
            canvas.drawText(s, width / 2f, itemHeight * i + (itemHeight - paint.ascent() - paint.descent()) / 2, paint)
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                val index = (event.y * indexItems.size / height.coerceAtLeast(1)).toInt().coerceIn(0, indexItems.size - 1)
                if (index != current) {
                    current = index
                    listener?.onSelectIndexItem(indexItems[index])
                }
            }
            else -> current = -1
        }
        return true
    }
}
