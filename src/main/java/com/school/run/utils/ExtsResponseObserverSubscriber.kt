/*
 * Forwards RespSubscriber success callbacks to block, with the message first and the result
 * second, and leaves errors to the superclass.
 */
package com.school.run.utils

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber

class ExtsResponseObserverSubscriber<T : Any?>(
    val block: (response: String?, result: T?) -> Unit,
    val showToast: Boolean,
    val activity: ActivityCallback?,
    callback: ActivityCallback?
) : RespSubscriber<T>(callback) {
    override fun onSuccess(resp: T?, msg: String?) {
        block(msg, resp)
    }

    override fun showToast(): Boolean {
        return showToast
    }

    /**
     * Adds nothing beyond super.onError, so the code and message are handled as the base class
     * does.
     */
    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
