package com.school.run.ui.user

import android.widget.TextView
import android.widget.Toast
import cn.kt.baselib.callback.ActivityCallback
import com.school.run.R
import com.school.run.net.RespSubscriber
import com.tencent.mmkv.MMKV

class ChangePhoneActivity{
    // Reads the stored user id from the default MMKV instance
    internal object  UserIdReader:()->String?{
        override fun invoke(): String? {
            // Yields null when no user id has been stored.
            return MMKV.defaultMMKV().decodeString("userId")
        }
    }
    class  SendCodeSubscriber( val showMessage:Boolean,
    val activityCallback: ActivityCallback,
    activityCallback2 : ActivityCallback,
    private val activity: ChangePhoneActivity) :
        RespSubscriber<Any?>(activityCallback2) {

        override fun showToast(): Boolean {
            return showMessage
        }

        override fun onError(errorCode: Int, apiMessage: String) {
            super.onError(errorCode, apiMessage)
        }

        override fun onSuccess(result: Any?, message: String?) {
            // Only a true result shows the toast, disables sending and starts the countdown; a
            // false result leaves the screen unchanged.
            if(result as Boolean){
                val toast =
                    Toast.makeText(activity,"发送成功", Toast.LENGTH_SHORT)
                toast.show()
                val tvSend = activity.findViewById<TextView>(R.id.tv_send)
                // Disabled before the countdown starts, so no second code request can be sent from
                // this button meanwhile.
                tvSend.isEnabled = false
                activity.getCountDownTimer().start()
            }
        }
    }
}
