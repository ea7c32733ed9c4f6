package com.school.run.ui.user

import cn.kt.baselib.callback.ActivityCallback
import com.google.gson.JsonObject
import com.school.run.net.RespSubscriber
import com.tencent.mmkv.MMKV

/**
 * Keeps the session the login answers with (driver id, token, signing key), then asks for the
 * driver's details.
 */
class LoginSubscriber(
    private val showMessage: Boolean,
    callback: ActivityCallback,
    view: ActivityCallback,
    private val activity: LoginActivity,
    private val pwd: String
) : RespSubscriber<JsonObject>(view) {

    override fun showToast(): Boolean = showMessage

    override fun onSuccess(resp: JsonObject?, msg: String?) {
        val userId = resp?.get("userId")?.asString ?: return
        with(MMKV.defaultMMKV()) {
            encode("userId", userId)
            encode("user_token", resp.get("token")?.asString)
            encode("random_key", resp.get("randomKey")?.asString)
        }
        activity.getDriverInfo(userId, pwd)
    }
}
