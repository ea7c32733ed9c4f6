/*
 * Handles the reply to a bank-card binding request from SetTradePwdActivity. A false reply shows a
 * failure toast. A true reply saves the card number, bank name and holder name in default MMKV,
 * then opens FinishSettingActivity with the activity's type and closes the activity.
 */
package com.school.run.ui.user

import android.app.Activity
import android.widget.Toast
import cn.kt.baselib.callback.ActivityCallback
import com.school.run.net.RespSubscriber
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.startActivity

class BindBankCardSubscriber(
    private val showMessage: Boolean,
    private val callback: ActivityCallback?,
    activityCallback: ActivityCallback?,
    private val activity: SetTradePwdActivity,
    private val bankCard: String,
    private val bankCardUserName: String
) : RespSubscriber<Any>(activityCallback) {
    override fun showToast(): Boolean {
        return showMessage
    }

    override fun onSuccess(resp: Any?, msg: String?) {
        if (!(resp as Boolean)) {
            Toast.makeText(activity, "绑定失败", Toast.LENGTH_SHORT).show()
        } else {
            MMKV.defaultMMKV().encode("bankCard", bankCard)
            MMKV.defaultMMKV().encode("bankName", activity.getBankName())
            MMKV.defaultMMKV().encode("bankCardUserName", bankCardUserName)
            activity.startActivity<FinishSettingActivity>(
                "type" to activity.getType()
            )
            // The result is set before finish so the launching screen receives RESULT_OK once this
            // activity closes.
            activity.setResult(Activity.RESULT_OK)
            activity.finish()
        }
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }
}
