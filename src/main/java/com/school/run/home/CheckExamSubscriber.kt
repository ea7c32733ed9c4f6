package com.school.run.home

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

/**
 * A passed exam may change what the driver may do, so the home page reloads its state.
 */
class CheckExamSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val fragment: MainFragment
) : RespSubscriber<Any?>(activityCallback) {

    override fun showToast() = showMessage

    override fun onSuccess(resp: Any?, msg: String?) {
        fragment.onRefresh()
    }
}
