package com.school.run.home

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

/**
 * The reply to getExamList. No screen in the app takes the list (the answers would come back to
 * MainFragment as request 2), so only errors are shown.
 */
class ExamListSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val fragment: MainFragment
) : RespSubscriber<Any?>(activityCallback) {

    override fun showToast() = showMessage

    override fun onSuccess(resp: Any?, msg: String?) {
    }
}
