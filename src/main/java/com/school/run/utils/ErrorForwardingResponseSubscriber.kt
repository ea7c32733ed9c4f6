/*
 * Bridges a RespSubscriber to two lambdas: a successful response goes to successCallback, and an
 * error runs the base class handling before reaching errorCallback.
 */
package com.school.run.utils

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

class ErrorForwardingResponseSubscriber(
    private val successCallback: (String?, Any?) -> Unit,
    private val showMessage: Boolean,
    private val errorCallback: (Int, String) -> Unit,
    private val callback: ActivityCallback,
    activityCallback: ActivityCallback
) : RespSubscriber<Any?>(activityCallback) {
    override fun onSuccess(resp: Any?, msg: String?) {
        // The lambda takes the message first and the response second, the reverse of onSuccess.
        successCallback(msg, resp)
    }

    /**
     * Reports the showMessage flag given at construction.
     */
    override fun showToast(): Boolean = showMessage

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
        // Runs only after super.onError has returned, so the lambda sees the error after the base
        // handling.
        errorCallback(code, msg)
    }
}
