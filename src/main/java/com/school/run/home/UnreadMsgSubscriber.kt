/*
 * Handles the unread-count reply for MainFragment: the RespSubscriber base hands the parsed Int to
 * onSuccess, which writes it onto the fragment's tv_unread view.
 */
package com.school.run.home

import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.hide
import cn.kt.baselib.utils.show
import com.school.run.net.RespSubscriber
import kotlinx.android.synthetic.main.fragment_main.*

/**
 * Shows the unread message count on the home page's message entry; none hides the badge.
 */
class UnreadMsgSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val fragment: MainFragment
) : RespSubscriber<Int?>(activityCallback) {

    override fun showToast() = showMessage

    override fun onSuccess(resp: Int?, msg: String?) {
        // The synthetic view is null once the fragment's view is gone, so a late reply changes
        // nothing.
        val badge = fragment.tv_unread ?: return
        // A count of 3 shows "3", while a null, 0 or negative count hides the badge.
        if (resp != null && resp > 0) {
            badge.text = resp.toString()
            badge.show()
        } else {
            badge.hide()
        }
    }
}
