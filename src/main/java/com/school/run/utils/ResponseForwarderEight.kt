/*
 * Bridges a RespSubscriber to one success lambda; errors get only the base class handling, and
 * showToast reports the showMessage flag given at construction.
 */
package com.school.run.utils

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

class ResponseForwarderEight(
    private val successCallback: (String?, Any?) -> Unit,
    private val showMessage: Boolean,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback
) : RespSubscriber<Any?>(activityCallback) {
    override fun onSuccess(resp: Any?, msg: String?) {
        // The order is swapped: message first, then response.
        successCallback(msg, resp)
    }

    override fun showToast(): Boolean = showMessage

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
