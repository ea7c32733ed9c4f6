package com.school.run.views

import android.content.Context
import android.support.v4.widget.NestedScrollView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * The scrolling trip card over the map. A touch that starts on the transparent touch view at its
 * top is not taken: it goes through to the map beneath.
 */
class HomeBottomScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : NestedScrollView(context, attrs) {
    private var touchView: View? = null

    fun setTouchView(view: View?) {
        touchView = view
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        val v = touchView
        if (v != null && ev.actionMasked == MotionEvent.ACTION_DOWN && ev.y + scrollY < v.bottom) return false
        return super.dispatchTouchEvent(ev)
    }
}
