package com.app.res

import com.logistics.hs.R

/** The view ids of the records list, by name. */
object ResIds {
    object ViewId {
        val tv_income = R.id.tv_income
        val tv_withdraw = R.id.tv_withdraw
        val mSwipeRefreshLayout = R.id.mSwipeRefreshLayout
    }
}
