/*
 * Each page owns a RequestState. Subscriptions added through addDisposable are disposed, and the
 * loading dialog dismissed, in onDestroy. hideLoading also calls onRequestFinish. The
 * first-visible check runs from both onResume and setUserVisibleHint because either may arrive
 * last, and the firstVisible flag lets it fire a single time per fragment instance.
 */
package cn.kt.baselib.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.activity.RequestState
import cn.kt.baselib.callback.ActivityCallback
import io.reactivex.disposables.Disposable

/**
 * A page inflated from [contentViewId]; [onFirstVisibleToUser] runs once, the first time the page
 * is both resumed and visible (a pager page when it is first shown). Requests are tied to the page
 * as in BaseActivity.
 */
abstract class BaseFragment : Fragment(), ActivityCallback {
    private val state = RequestState()
    /**
     * This becomes false after the first call, so returning to the page does not run
     * onFirstVisibleToUser again; a new instance starts over.
     */
    private var firstVisible = true

    /**
     * Subclasses supply the layout by overriding either this or contentViewId, which defaults to
     * it.
     */
    open fun getLayoutId(): Int = 0

    open fun contentViewId(): Int = getLayoutId()

    open fun onFirstVisibleToUser() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(contentViewId(), container, false)

    override fun onResume() {
        super.onResume()
        checkFirstVisible()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        checkFirstVisible()
    }

    private fun checkFirstVisible() {
        // A pager page not yet shown has userVisibleHint false, so resuming alone does not fire. A
        // hint that turns true before resume waits for onResume.
        if (firstVisible && isResumed && userVisibleHint) {
            firstVisible = false
            onFirstVisibleToUser()
        }
    }

    override fun addDisposable(disposable: Disposable) {
        state.disposables.add(disposable)
    }

    /**
     * The dialog belongs to the host activity; while the page has no activity nothing is shown.
     */
    fun showLoading(msg: String = "", cancelable: Boolean = true) = state.showLoading(activity, msg, cancelable)

    fun showDialog(msg: String = "", cancelable: Boolean = true) = showLoading(msg, cancelable)

    override fun hideLoading() {
        state.hideLoading()
        onRequestFinish()
    }

    open fun onRequestFinish() {
    }

    override fun showMessage(msg: String) = state.showMessage(activity, msg)

    override fun onDestroy() {
        state.clear()
        super.onDestroy()
    }
}
