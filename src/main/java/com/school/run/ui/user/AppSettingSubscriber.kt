package com.school.run.ui.user

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.application.MApplication
import com.school.run.models.AppSetting
import com.school.run.net.RespSubscriber

/** Keeps the platform's settings for the app and hands them to the face registration screen. */
class AppSettingSubscriber(
    private val onSuccessCallback: FaceRegisterActivity,
    context: ActivityCallback,
    private val openProtocol: Boolean = false
) : RespSubscriber<ArrayList<AppSetting>>(context) {

    override fun onSuccess(resp: ArrayList<AppSetting>?, msg: String?) {
        (onSuccessCallback.application as? MApplication)?.setAppSetting(resp ?: arrayListOf())
        onSuccessCallback.refreshData(resp, openProtocol)
    }
}
