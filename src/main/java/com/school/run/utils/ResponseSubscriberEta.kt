/*
 * Adapts ResponseSubscriber to Any? payloads: a success passes the message and payload to a
 * supplied lambda, and a constructor flag decides whether messages are shown.
 */
package com.school.run.utils

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.proto.ResponseSubscriber

class ResponseSubscriberEta(
    private val callback: (msg: String?, data: Any?) -> Unit,
    private val showMessage: Boolean,
    private val activityCallback: ActivityCallback,
    superCallback: ActivityCallback?
) : ResponseSubscriber<Any?>(superCallback) {
    /**
     * The argument order flips here, since the lambda takes msg before resp.
     */
    override fun onSuccess(resp: Any?, msg: String?) {
        callback.invoke(msg, resp)
    }

    override fun shouldShowMessage(): Boolean {
        return showMessage
    }

    override fun handleErrorCode(code: Int, msg: String) {
        super.handleErrorCode(code, msg)
    }
}
