/*
 * Turns ResponseSubscriber's (data, msg) success call into (msg, data). Only view goes to the
 * superclass; owner is accepted but not used.
 */
package cn.kt.baselib.net

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.proto.ResponseSubscriber

/** ResponseSubscriber taking (msg, data) on success; [showMessage] as shouldShowMessage. */
abstract class DataSubscriber<T>(
    private val showMessage: Boolean,
    @Suppress("UNUSED_PARAMETER") owner: ActivityCallback,
    view: ActivityCallback
) : ResponseSubscriber<T>(view) {

    abstract fun onSuccess(msg: String?, data: T?)

    override fun onSuccess(t: T?, msg: String?) = onSuccess(msg, t)

    override fun shouldShowMessage() = showMessage
}
