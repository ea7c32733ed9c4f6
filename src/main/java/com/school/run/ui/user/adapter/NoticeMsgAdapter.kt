/*
 * Renders a message row with an unread dot, a type label, the formatted creation time, the title
 * and, for messages whose msgType code is "NOTICE", an image from handlerUrl. Each branch compares
 * that code string, so a message with a null msgType falls on the system-message side everywhere.
 * Every branch sets the visibility of the dot and the image explicitly, so recycled rows do not
 * keep stale state.
 */
package com.school.run.ui.user.adapter

import android.view.View
import com.facebook.drawee.view.SimpleDraweeView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.formatTime
import cn.kt.baselib.utils.hide
import cn.kt.baselib.utils.show
import com.logistics.hs.R
import com.school.run.models.NoticeMsg
import com.school.run.proto.ApiClient
import java.util.ArrayList

class NoticeMsgAdapter(mData: ArrayList<NoticeMsg>) : HFRecyclerAdapter<NoticeMsg>(mData, R.layout.item_list_notice_msg) {
    override fun onBind(holder: ViewHolder, position: Int, data: NoticeMsg) {

        val dotView = holder.getView<View>(R.id.tv_msg_state)
        // Both read branches hide the dot, so only isRead decides it: true hides it, while false
        // or null shows it.
        when {
            data.isRead == true && data.msgType?.code == "NOTICE" -> dotView.hide()
            data.isRead == true && data.msgType?.code != "NOTICE" -> dotView.hide()
            else -> dotView.show()
        }


        holder.setText(R.id.tv_msg_type, if (data.msgType?.code != "NOTICE") {
            "系统消息"
        } else {
            "平台公告"
        })

        holder.setText(R.id.tv_time, data.createTime.formatTime())

        val iconView = holder.getView<SimpleDraweeView>(R.id.imageView)
        // Non-notice rows hide the image, so a recycled notice row's picture does not stay
        // visible.
        if (data.msgType?.code != "NOTICE") {
            holder.setText(R.id.tv_content, data.title)
            iconView.hide()
        } else {
            holder.setText(R.id.tv_content, data.title)
            iconView.show()
            // relative image paths are resolved against the API base URL
            iconView.setImageURI(if (data.handlerUrl?.startsWith("http") == true) {
                data.handlerUrl
            } else {
                "${ApiClient.instance.baseUrl}${data.handlerUrl}"
            })
        }


    }
}
