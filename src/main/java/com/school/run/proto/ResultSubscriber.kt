package com.school.run.proto

import cn.kt.baselib.callback.ActivityCallback

/** ResponseSubscriber for callers that want the data only; [showMessage] as shouldShowMessage. */
abstract class ResultSubscriber<T>(
    private val showMessage: Boolean,
    @Suppress("UNUSED_PARAMETER") owner: ActivityCallback,
    view: ActivityCallback
) : ResponseSubscriber<T>(view) {

    abstract fun onSuccess(t: T?)

    override fun onSuccess(t: T?, msg: String?) = onSuccess(t)

    override fun shouldShowMessage() = showMessage
}
