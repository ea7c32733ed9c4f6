/*
 * Renders chat conversations as rows showing the peer's name and avatar, an unread badge, and a
 * digest and time of the last message. The name and avatar are looked up by conversation id. The
 * digest is converted to a spannable with smiley images, so it is set with the SPANNABLE buffer
 * type.
 */
package com.school.run.ui.user.adapter

import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.hyphenate.chat.EMConversation
import com.hyphenate.easeui.utils.EaseCommonUtils
import com.hyphenate.easeui.utils.EaseSmileUtils
import com.hyphenate.easeui.utils.EaseUserUtils
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.DateUtils
import com.logistics.hs.R

class ConversationAdapter(mData: ArrayList<EMConversation>) : HFRecyclerAdapter<EMConversation>(mData, R.layout.item_list_conversation) {
    override fun onBind(holder: ViewHolder, position: Int, data: EMConversation) {
        val headView = holder.bind<SimpleDraweeView>(R.id.headView)
        val tvName = holder.bind<TextView>(R.id.tv_name)
        // The EaseUI helper fills the name and avatar views from the conversation id, not from
        // fields held by this adapter.
        EaseUserUtils.setUserInfo(data.conversationId(), tvName, headView)
        val tvUnRead = holder.bind<TextView>(R.id.tv_unRead)
        // A count of zero hides the badge with gone, so it takes no space in the row.
        if (data.unreadMsgCount > 0) {
            //显示与此用户的消息未读数
            tvUnRead.text = data.unreadMsgCount.toString()
            CommonUtils.show(tvUnRead)
        } else {
            CommonUtils.gone(tvUnRead)
        }
        // lastMessage is read only when the conversation has messages. With none, the content and
        // time views are emptied.
        if (data.allMsgCount != 0) {
            //把最后一条消息的内容作为item的message内容
            val lastMessage = data.lastMessage
            holder.setText(R.id.tv_content, EaseSmileUtils.getSmiledText(context, EaseCommonUtils.getMessageDigest(lastMessage, context)), TextView.BufferType.SPANNABLE)
            // Only the hour and minute are shown, for example 09:05, with no date part.
            holder.setText(R.id.tv_time, DateUtils.format(lastMessage.msgTime, "HH:mm"))
        } else {
            holder.setText(R.id.tv_content, "")
            holder.setText(R.id.tv_time, "")
        }
    }
}
