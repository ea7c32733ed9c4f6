/*
 * Adapts RespSubscriber so a successful response goes to a caller-supplied lambda. The toast
 * choice is reported through showToast, and errors are left to the base class through
 * super.onError.
 */
package com.school.run.utils

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

/**
 * 请求成功时把结果交给 callback 的订阅者
 */
class ExtsResponseSubscriberTwo<T> : RespSubscriber<T> {
    private var activityCallback: ActivityCallback
    private var showMessage: Boolean
    private var callback: (msg: String?, resp: T?) -> Unit

    constructor(
        callback: (msg: String?, resp: T?) -> Unit,
        showMessage: Boolean,
        activityCallback: ActivityCallback,
        activity: ActivityCallback
    ) : super(activity) {
        this.callback = callback
        this.showMessage = showMessage
        this.activityCallback = activityCallback
    }

    /**
     * The lambda takes the message first and the response second, the reverse of onSuccess, and
     * either may be null.
     */
    override fun onSuccess(resp: T?, msg: String?) {
        callback(msg, resp)
    }

    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }


}
