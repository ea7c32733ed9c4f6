package com.school.run.behavior

import android.view.View

/**
 * The customer panel at the top of the trip screen: expanded it shows whole, collapsed it slides up
 * and leaves only its bottom strip (the arrow that opens it again) in view. States follow the
 * bottom-sheet numbering: 3 expanded, 4 collapsed.
 */
class SheetBehavior<V : View> private constructor(private val view: V) {
    var state = STATE_EXPANDED
        private set
    var isHideable = false
    private var callback: SheetCallback? = null

    abstract class SheetCallback {
        abstract fun onStateChanged(bottomSheet: View, newState: Int)
        abstract fun onSlide(bottomSheet: View, slideOffset: Float)
    }

    fun setBottomSheetCallback(callback: SheetCallback?) {
        this.callback = callback
    }

    fun expand() = moveTo(STATE_EXPANDED, 0f)

    fun collapsed() = moveTo(STATE_COLLAPSED, -(view.height - view.resources.displayMetrics.density * PEEK_DP).coerceAtLeast(0f))

    private fun moveTo(newState: Int, translation: Float) {
        view.translationY = translation
        state = newState
        callback?.onSlide(view, if (newState == STATE_EXPANDED) 1f else 0f)
        callback?.onStateChanged(view, newState)
    }

    companion object {
        const val STATE_EXPANDED = 3
        const val STATE_COLLAPSED = 4
        private const val PEEK_DP = 40

        fun <V : View> from(view: V): SheetBehavior<V> = SheetBehavior(view)
    }
}
