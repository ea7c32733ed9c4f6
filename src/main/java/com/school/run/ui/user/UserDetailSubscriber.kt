/*
 * Fills the header of a UserInfoActivity from a User response: on success it sets the avatar
 * image, the name text and the name view's selected state. Toasts appear only when shouldShow is
 * true.
 */
package com.school.run.ui.user

import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.logistics.hs.R
import com.school.run.models.User
import com.school.run.net.RespSubscriber
import cn.kt.baselib.callback.ActivityCallback

class UserDetailSubscriber(
        val shouldShow: Boolean,
        val callback: ActivityCallback?,
        superCallback: ActivityCallback?,
        val activity: UserInfoActivity
) : RespSubscriber<User>(superCallback) {
    override fun showToast(): Boolean {
        return shouldShow
    }

    override fun onError(code: Int, msg: String) {
        super.onError(code, msg)
    }

    override fun onSuccess(resp: User?, msg: String?) {
        // A null response leaves the views unchanged.
        resp?.let {
            activity.findViewById<SimpleDraweeView>(R.id.headView).setImageURI(it.avatar)
            activity.findViewById<TextView>(R.id.tv_name).apply {
                text = it.name
            }
            // Only an exact match of the gender description selects the view; a null gender leaves
            // it unselected.
            activity.findViewById<TextView>(R.id.tv_name).isSelected = it.gender?.desc == "女"
        }

    }

}
