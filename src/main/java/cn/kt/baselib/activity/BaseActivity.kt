package cn.kt.baselib.activity

import android.support.v4.app.FragmentActivity
import cn.kt.baselib.callback.ActivityCallback
import io.reactivex.disposables.Disposable

/**
 * Base of every screen: the requests it starts are disposed with it, one loading dialog shows
 * while a request runs, and hideLoading (a request finished) calls [onRequestFinish].
 */
open class BaseActivity : FragmentActivity(), ActivityCallback {
    private val state = RequestState()

    override fun addDisposable(disposable: Disposable) {
        state.disposables.add(disposable)
    }

    fun showLoading(msg: String = "", cancelable: Boolean = true) = state.showLoading(this, msg, cancelable)

    fun showDialog(msg: String = "", cancelable: Boolean = true) = showLoading(msg, cancelable)

    fun showProgress(msg: String = "", cancelable: Boolean = true) = showLoading(msg, cancelable)

    fun showProgressDialog(cancelable: Boolean = true) = showLoading(cancelable = cancelable)

    fun refreshLoading(cancelable: Boolean = true) = showLoading(cancelable = cancelable)

    override fun hideLoading() {
        state.hideLoading()
        onRequestFinish()
    }

    fun hideProgress() = hideLoading()

    /** A request of this screen has finished (success or failure). */
    open fun onRequestFinish() {
    }

    override fun showMessage(msg: String) = state.showMessage(this, msg)

    fun closePage() = finish()

    override fun onDestroy() {
        state.clear()
        super.onDestroy()
    }
}
