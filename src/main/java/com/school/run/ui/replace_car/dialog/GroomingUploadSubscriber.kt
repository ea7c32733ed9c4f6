/*
 * Handles the appearance-check response: on success it shows a toast and finishes the
 * AppearanceCheckDialog it was given. showToast returns the constructor flag, and onError passes
 * through to RespSubscriber unchanged.
 */
package com.school.run.ui.replace_car.dialog

import android.widget.Toast

import cn.kt.baselib.callback.ActivityCallback

import com.google.gson.JsonObject
import com.school.run.net.RespSubscriber

class GroomingUploadSubscriber(private val showMessage: Boolean, private val callback: ActivityCallback,
                               baseCallback: ActivityCallback, private val dialog: AppearanceCheckDialog)
    : RespSubscriber<JsonObject?>(baseCallback) {

    override fun onSuccess(resp: JsonObject?, msg: String?) {
        Toast.makeText(dialog, "上传成功", Toast.LENGTH_SHORT).show()
        dialog.finish()
    }

    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
