package com.school.run.net

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.proto.ResponseSubscriber

/**
 * proto.ResponseSubscriber under the name and hooks most screens use: [showToast] is
 * shouldShowMessage, [onError] (code, msg) is handleErrorCode.
 */
abstract class RespSubscriber<T>(view: ActivityCallback?) : ResponseSubscriber<T>(view) {

    open fun showToast(): Boolean = true

    open fun onError(code: Int, msg: String) = super.handleErrorCode(code, msg)

    final override fun shouldShowMessage() = showToast()

    final override fun handleErrorCode(code: Int, msg: String) = onError(code, msg)
}
