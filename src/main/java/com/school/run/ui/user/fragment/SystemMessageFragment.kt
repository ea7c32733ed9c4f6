/*
 * Posts the paging parameters from PageListFragment to the message list endpoint and feeds each
 * answer to showPage. showPage replaces the list on page 1 and appends later pages.
 */
package com.school.run.ui.user.fragment

import cn.kt.baselib.utils.applySchedulers
import com.logistics.hs.R
import com.school.run.models.NoticeMsg
import com.school.run.net.RespSubscriber
import com.school.run.proto.ApiClient
import com.school.run.ui.user.adapter.NoticeMsgAdapter
import com.school.run.utils.toRequestBody

/** The platform's notices and system messages to the driver, newest first. */
class SystemMessageFragment : PageListFragment() {

    private val mMsgs = ArrayList<NoticeMsg>()
    private val msgAdapter by lazy { NoticeMsgAdapter(mMsgs) }

    override fun setAdapter(): NoticeMsgAdapter = msgAdapter

    override fun onFirstVisibleToUser() {
        // The empty view is set before the parent's first load, so it is in place when the first
        // page arrives.
        setEmptyView(tip = "暂无消息", drawId = R.mipmap.home_empty)
        super.onFirstVisibleToUser()
    }

    override fun getData() {
        ApiClient.instance.service.post("api/freight/open/driver/msgList", pageParams().toRequestBody())
                .applySchedulers()
                .subscribe(object : RespSubscriber<ArrayList<NoticeMsg>>(this) {
                    override fun onSuccess(resp: ArrayList<NoticeMsg>?, msg: String?) = showPage(mMsgs, resp, msgAdapter)
                })
    }

    /** The notices were cleared on the server: empty the list too. */
    fun clearList() {
        // This only clears the list on screen; no request is made here.
        mMsgs.clear()
        msgAdapter.notifyDataSetChanged()
    }
}
