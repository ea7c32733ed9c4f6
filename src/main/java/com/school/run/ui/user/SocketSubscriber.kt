package com.school.run.ui.user

import cn.kt.baselib.callback.ActivityCallback
import com.google.gson.JsonObject
import com.school.run.net.RespSubscriber
import com.school.run.ui.MainActivity
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.startActivity

/**
 * Keeps the socket server's answer and enters the app (whose home page opens the socket): the last step
 * of login.
 */
class SocketSubscriber(
    private val showMessage: Boolean,
    callback: ActivityCallback,
    view: ActivityCallback,
    private val activity: LoginActivity
) : RespSubscriber<JsonObject>(view) {

    override fun showToast(): Boolean = showMessage

    override fun onSuccess(resp: JsonObject?, msg: String?) {
        MMKV.defaultMMKV().encode("res_netty", resp?.toString())
        activity.startActivity<MainActivity>()
        activity.finish()
    }
}
