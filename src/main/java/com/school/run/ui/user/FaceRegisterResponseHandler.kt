/*
 * Response subscriber for the face registration request: on success it opens the
 * finish-registration screen from the given activity, and it passes every error to the inherited
 * handling.
 */
package com.school.run.ui.user

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber
import org.jetbrains.anko.startActivityForResult

class FaceRegisterResponseHandler(private val showMessage: Boolean,
                                  callback: ActivityCallback,
                                  view: ActivityCallback,
                                  private val activity: FaceRegisterActivity) : RespSubscriber<Any?>(view) {

    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onSuccess(resp: Any?, msg: String?) {
        // Launched with request code 2, so the outcome returns to the given activity under that
        // code.
        activity.startActivityForResult<FinishRegisterActivity>(2)
    }

    override fun onError(code: Int, msg: String) {
        // The when has only an else branch, so every error code reaches the base onError.
        when (code) {
            else -> super.onError(code, msg)
        }
    }
}
