package com.school.run.utils

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/**
 * A vertical list that does not scroll by itself: it is laid out at full height inside the trip
 * card, which does the scrolling.
 */
class MyLinearLayoutManager(context: Context) : LinearLayoutManager(context) {
    override fun canScrollVertically() = false
}
