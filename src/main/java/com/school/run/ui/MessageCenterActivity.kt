/*
 * Shows a message center whose first tab lists system notices and whose other tabs list chat
 * messages, with a back button and a clear button. Clearing first asks for confirmation in a
 * dialog. On tab 0 a confirmed clear posts a request keyed by the stored userId, and on success
 * every SystemMessageFragment empties its list. On any other tab, each ChatMessageFragment held by
 * the fragment manager clears itself without a request.
 */
package com.school.run.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.widget.Toast
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.callback.ActivityCallback
import cn.kt.baselib.utils.applySchedulers
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.net.RespSubscriber
import com.school.run.ui.user.fragment.ChatMessageFragment
import com.school.run.ui.user.fragment.SystemMessageFragment
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.utils.toRequestBody
import com.tencent.mmkv.MMKV
import kotlinx.android.synthetic.main.activity_message_center.*
import org.jetbrains.anko.support.v4.withArguments

class MessageCenterActivity : BaseActivity() {

    /**
     * Read lazily from the default MMKV store and sent as driverId, so it is whatever value was
     * stored under "userId".
     */
    private val userId by lazy { MMKV.defaultMMKV().decodeString("userId") }
    /**
     * Both the page count and the tab titles come from this array.
     */
    private val titles by lazy { resources.getStringArray(R.array.msg_type) }
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            /**
             * Only position 0 gives system messages; every other position gives a chat page.
             */
            override fun getItem(position: Int): Fragment = if (position == 0) SystemMessageFragment() else ChatMessageFragment()

            override fun getCount(): Int = titles.size

            override fun getPageTitle(position: Int): CharSequence? = titles[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_center)

        // Keeps every page alive, so supportFragmentManager.fragments holds the fragments that
        // clearing iterates.
        mViewPager.offscreenPageLimit = titles.size
        mViewPager.adapter = pageAdapter
        mTabLayout.setViewPager(mViewPager)
        with(mTabLayout) {
            indicatorHeight = 0f
            setTextSelectColor(ContextCompat.getColor(this@MessageCenterActivity, R.color.color_33))
        }

        tv_back.setOnClickListener { onBackPressed() }
        tv_clear.setOnClickListener {
            // Captured at click time, so the dialog text and the action match the tab shown when
            // clear was tapped.
            val currentItem = mViewPager.currentItem
            ConfirmDialogFragment().apply {
                withArguments("msg" to "您确定要清空${if (currentItem == 0) "所有公告消息" else "所有聊天消息"}吗？", "left" to "点错，不删除")
                setCallback { which, _ ->
                    if (which == 1) {
                        if (currentItem == 0) clearMessages() else {
                            supportFragmentManager.fragments?.forEach {
                                when (it) {
                                    is ChatMessageFragment -> it.clearChatMessages()
                                }
                            }
                        }
                    }
                }
            }.show(supportFragmentManager, "clear")
        }

    }

    private fun clearMessages() {
        showLoading()
        ApiClient.instance.service.post("api/freight/open/driver/msgClear", mapOf("driverId" to userId).toRequestBody())
                .applySchedulers()
                .subscribe(ClearSubscriber(true, this, this, this))
    }

    private class ClearSubscriber(
            private val showMessage: Boolean,
            private val viewCallback: ActivityCallback,
            callback: ActivityCallback,
            private val activity: MessageCenterActivity)
        : RespSubscriber<Any>(callback) {
        /**
         * Here showMessage is true, so the base subscriber may show a toast on errors.
         */
        override fun showToast(): Boolean = showMessage

        override fun onError(code: Int, msg: String) {
            super.onError(code, msg)
        }

        override fun onSuccess(resp: Any?, msg: String?) {
            Toast.makeText(activity, "清除成功", Toast.LENGTH_SHORT).show()
            // Only SystemMessageFragment pages are emptied; chat pages stay unchanged.
            activity.supportFragmentManager.fragments?.forEach {
                when (it) {
                    is SystemMessageFragment -> it.clearList()
                }
            }
        }
    }
}
