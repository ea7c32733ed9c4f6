/*
 * Reads all conversations from the Hyphenate chat client's local store into the adapter's list,
 * sorted by last message time. There is no paging, so load more only shows the end text.
 */
package com.school.run.ui.user.fragment

import cn.kt.baselib.fragment.RecyclerFragment
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.school.run.ui.user.adapter.ConversationAdapter

/** The driver's chats, the latest first. */
class ChatMessageFragment : RecyclerFragment() {

    private val conversations = ArrayList<EMConversation>()
    private val conversationAdapter by lazy { ConversationAdapter(conversations) }

    override fun setAdapter(): ConversationAdapter = conversationAdapter

    override fun onFirstVisibleToUser() {
        pullDownRefresh()
    }

    override fun pullDownRefresh() {
        conversations.clear()
        conversations.addAll(EMClient.getInstance().chatManager().allConversations.values
                .sortedByDescending { it.lastMessage?.msgTime ?: 0L })
        conversationAdapter.notifyDataSetChanged()
        refreshLayout().isRefreshing = false
    }

    override fun loadMore() {
        refreshLayout().setLoadMoreText("没有更多了")
    }

    /** Deletes every chat with its messages. */
    fun clearChatMessages() {
        // The true flag tells the chat client to delete the messages as well. The local list is
        // then emptied to match.
        conversations.forEach { EMClient.getInstance().chatManager().deleteConversation(it.conversationId(), true) }
        conversations.clear()
        conversationAdapter.notifyDataSetChanged()
    }
}
