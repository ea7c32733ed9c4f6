/*
 * Handles the settings request for the running-errand trip screen: the base RespSubscriber unwraps
 * the answer, and onSuccess hands it to that screen.
 */
package com.school.run.ui.running_errand

import cn.kt.baselib.callback.ActivityCallback
import com.school.run.models.AppSetting
import com.school.run.net.RespSubscriber

/**
 * The platform's customer-service number for the trip screen's "联系客服".
 */
class AppSettingSubscriber(
    private val showMessage: Boolean,
    callback: ActivityCallback,
    activityCallback: ActivityCallback,
    private val activity: REOrderDetailActivity
) : RespSubscriber<AppSetting?>(activityCallback) {
    override fun showToast() = showMessage

    override fun onSuccess(resp: AppSetting?, msg: String?) {
        // A null answer is passed on as well, so refreshData must accept null.
        activity.refreshData(resp)
    }
}
