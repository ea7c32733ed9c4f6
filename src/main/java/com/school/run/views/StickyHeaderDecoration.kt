package com.school.run.views

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Group headers for a sorted list: the first row of each group gets a header band with the group's
 * name, and the band of the group at the top stays pinned until the next group pushes it up.
 */
abstract class StickyHeaderDecoration : RecyclerView.ItemDecoration() {
    private var groupHeight = 0
    private var dividerHeight = 0
    private var textPaddingLeft = 0
    private val bgPaint = Paint()
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    abstract fun isSameGroup(priorGroupId: Int, nowGroupId: Int): Boolean

    abstract fun getGroupName(position: Int): String

    fun setGroupHeight(height: Int) = apply { groupHeight = height }
    fun setGroupTextSize(size: Int) = apply { textPaint.textSize = size.toFloat() }
    fun setDividerHeight(height: Int) = apply { dividerHeight = height }
    fun setGroupBackground(color: Int) = apply { bgPaint.color = color }
    fun setGroupTextColor(color: Int) = apply { textPaint.color = color }
    fun setTextPaddingLeft(padding: Int) = apply { textPaddingLeft = padding }

    private fun isGroupStart(position: Int) = position == 0 || !isSameGroup(position - 1, position)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        outRect.top = if (isGroupStart(position)) groupHeight else dividerHeight
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val bottom = if (i == 0) {
                val last = position + 1 >= state.itemCount || !isSameGroup(position, position + 1)
                if (last) minOf(groupHeight, child.bottom) else groupHeight
            } else if (isGroupStart(position)) child.top else continue
            val top = (bottom - groupHeight).toFloat()
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), bottom.toFloat(), bgPaint)
            val baseline = top + (groupHeight - textPaint.descent() - textPaint.ascent()) / 2
            c.drawText(getGroupName(position), (parent.paddingLeft + textPaddingLeft).toFloat(), baseline, textPaint)
        }
    }
}
