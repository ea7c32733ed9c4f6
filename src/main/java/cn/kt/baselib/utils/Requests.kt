package cn.kt.baselib.utils

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.utils.response
import io.reactivex.Flowable
import okhttp3.ResponseBody

/**
 * Subscribes a ResponseSubscriber for [owner]: [onSuccess] (msg, data) on code 0, [onError] (code,
 * msg) after the usual error handling.
 */
inline fun <reified T> Flowable<ResponseBody>.request(
    owner: ActivityCallback,
    crossinline onSuccess: (msg: String?, data: T?) -> Unit,
    crossinline onError: (code: Int, msg: String) -> Unit = { _, _ -> }
) = response<T>(owner, true, onSuccess, onError)
