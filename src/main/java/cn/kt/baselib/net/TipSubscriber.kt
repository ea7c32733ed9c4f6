package cn.kt.baselib.net

import android.content.Context
import cn.kt.baselib.callback.ActivityCallback
import com.school.run.proto.ResponseSubscriber

/**
 * ResponseSubscriber whose failures all reach [onError] (Throwable): a server error code arrives
 * as an [ApiThrowable]; what onError passes on to super is shown as usual ([showTip]).
 */
abstract class TipSubscriber<T>(
    @Suppress("UNUSED_PARAMETER") context: Context,
    view: ActivityCallback,
    private val showTip: Boolean
) : ResponseSubscriber<T>(view) {
    private var inOnError = false

    abstract fun onSuccess(t: T?)

    override fun onSuccess(t: T?, msg: String?) = onSuccess(t)

    override fun shouldShowMessage() = showTip

    override fun onError(e: Throwable) {
        inOnError = true
        try {
            super.onError(e)
        } finally {
            inOnError = false
        }
    }

    override fun handleErrorCode(code: Int, msg: String) {
        if (inOnError) super.handleErrorCode(code, msg) else onError(ApiThrowable(code, msg))
    }
}
