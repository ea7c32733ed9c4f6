package com.school.run.ui.user.dialogs

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.school.run.application.MApplication
import com.school.run.socket.SocketClient
import com.school.run.ui.user.LoginActivity
import com.school.run.utils.clearLoginInfo
import kotlinx.android.synthetic.main.dialog_confirm.*
import org.jetbrains.anko.intentFor

/**
 * Shown when the server says the session is over ("msg" may carry its reason): the only way on
 * is a fresh login, with the stored session dropped.
 */
class ReLoginDialog : ConfirmDialogFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isCancelable = false
        if (arguments?.getString("msg").isNullOrEmpty()) tv_msg.text = "登录已失效，请重新登录"
        tv_left.visibility = View.GONE
        tv_right.text = "重新登录"
    }

    override fun choose(which: Int) {
        dismiss()
        MApplication.isReLoginShowing = false
        clearLoginInfo()
        SocketClient.disconnect()
        startActivity(requireActivity().intentFor<LoginActivity>()
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
    }
}
