package com.school.run.home

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

/**
 * Once the server accepts the duty change, the home page takes the state it asked for (1 on duty,
 * 0 off duty).
 */
class StartOffWorkSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val fragment: MainFragment,
    private val state: Int,
    extra: MainFragment
) : RespSubscriber<Any?>(activityCallback) {

    override fun showToast() = showMessage

    override fun onSuccess(resp: Any?, msg: String?) {
        fragment.workState = state
        fragment.refreshWorkStateUI()
    }
}
