package com.school.run.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.TextView

/**
 * The trip card's action bar: the driver drags from left to right across most of its width to
 * confirm the next step; a shorter drag springs back and does nothing.
 */
class SlidingButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {
    private var listener: (() -> Unit)? = null
    private var downX = 0f
    private var offset = 0f
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x55FFFFFF }

    fun setOnSwipeListener(l: () -> Unit) {
        listener = l
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_MOVE -> offset = (event.x - downX).coerceIn(0f, width.toFloat())
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val done = event.actionMasked == MotionEvent.ACTION_UP && event.x - downX >= width * 0.6f
                offset = 0f
                if (done) listener?.invoke()
            }
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, offset + height, height.toFloat(), thumbPaint)
        super.onDraw(canvas)
    }
}
