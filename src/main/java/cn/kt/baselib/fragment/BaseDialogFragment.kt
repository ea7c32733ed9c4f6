package cn.kt.baselib.fragment

import android.support.v4.app.DialogFragment
import android.support.v4.app.FragmentManager
import cn.kt.baselib.activity.RequestState
import cn.kt.baselib.callback.ActivityCallback
import io.reactivex.disposables.Disposable

/** Hands a dialog's outcome to whoever opened it. */
fun interface DialogCallback<T> {
    fun onResult(which: Int, data: T)
}

/** A dialog page that can run requests (tied to it, as in BaseActivity) and report a result. */
open class BaseDialogFragment<T> : DialogFragment(), ActivityCallback {
    private val state = RequestState()

    var callback: DialogCallback<T>? = null

    /** Shows this dialog unless one with [tag] is already there; it may come after onSaveInstanceState. */
    fun showDialog(manager: FragmentManager, tag: String) {
        if (manager.findFragmentByTag(tag) == null) {
            manager.beginTransaction().add(this, tag).commitAllowingStateLoss()
        }
    }

    override fun addDisposable(disposable: Disposable) {
        state.disposables.add(disposable)
    }

    fun showLoading(msg: String = "", cancelable: Boolean = true) = state.showLoading(activity, msg, cancelable)

    override fun hideLoading() = state.hideLoading()

    override fun showMessage(msg: String) = state.showMessage(activity, msg)

    override fun onDestroy() {
        state.clear()
        super.onDestroy()
    }
}
