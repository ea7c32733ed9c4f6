/*
 * Runs after login with the driver-info answer. It copies fields from the JSON into the default
 * MMKV under the keys the other screens read, and stores the login password it was given. It then
 * calls getSocketData on LoginActivity. A null answer stops the chain there.
 */
package com.school.run.ui.user

import cn.kt.baselib.callback.ActivityCallback
import com.google.gson.JsonObject
import com.school.run.net.RespSubscriber
import com.tencent.mmkv.MMKV

/**
 * Keeps the driver's details (with the bank card bound, if any) where the other screens read them,
 * then fetches the socket server.
 */
class DriverInfoSubscriber(
    private val showMessage: Boolean,
    callback: ActivityCallback,
    view: ActivityCallback,
    private val activity: LoginActivity,
    private val id: String,
    private val pwd: String
) : RespSubscriber<JsonObject>(view) {

    override fun showToast(): Boolean = showMessage

    override fun onSuccess(resp: JsonObject?, msg: String?) {
        val info = resp ?: return
        // Missing keys and JSON nulls both become null, so asString is never called on a JsonNull,
        // which would throw.
        fun str(key: String) = info.get(key)?.takeUnless { it.isJsonNull }?.asString
        with(MMKV.defaultMMKV()) {
            encode("userNick", str("name"))
            encode("userPwd", pwd)
            encode("userHead", str("avatar"))
            encode("userFaceUrl", str("faceUrl"))
            encode("userPhone", str("phone"))
            encode("userPhoneCode", str("areaNo"))
            encode("driverType", str("driverType"))
            // The same driverType value is stored under both keys.
            encode("userType", str("driverType"))
            encode("userModule", str("moduleId"))
            encode("bankCard", str("cardNo"))
            encode("bankName", str("bankName"))
            encode("bankCardUserName", str("ownerName"))
        }
        activity.getSocketData()
    }
}
