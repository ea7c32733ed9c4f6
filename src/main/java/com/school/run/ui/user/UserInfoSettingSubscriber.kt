/*
 * Takes the settings list loaded for UserInfoActivity, stores it on the application when that is
 * an MApplication, then hands it to UserInfoActivity.showProtocol. Toasts appear only when
 * shouldShow is true.
 */
package com.school.run.ui.user

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.application.MApplication
import com.school.run.models.AppSetting
import com.school.run.net.RespSubscriber

class UserInfoSettingSubscriber(
    val shouldShow: Boolean,
    val callback: ActivityCallback?,
    superCallback: ActivityCallback?,
    val activity: UserInfoActivity
) : RespSubscriber<ArrayList<AppSetting>>(superCallback) {
    override fun showToast(): Boolean {
        return shouldShow
    }

    override fun onSuccess(resp: ArrayList<AppSetting>?, msg: String?) {
        // A null response is stored as an empty list, but showProtocol still receives the raw,
        // possibly null, value.
        if (activity.application is MApplication) {
            (activity.application as MApplication).setAppSetting(resp ?: arrayListOf())
        }
        // Runs whether or not the settings were stored, since it sits outside the MApplication
        // check.
        UserInfoActivity.showProtocol(activity,resp)

    }


    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
