package cn.kt.baselib.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.widget.Toast
import io.reactivex.disposables.CompositeDisposable

/**
 * What a screen (activity, page or dialog) keeps for its requests: their subscriptions, disposed
 * with the screen, and the one loading dialog behind showLoading/showDialog/showProgress.
 */
internal class RequestState {
    val disposables = CompositeDisposable()
    private var dialog: ProgressDialog? = null

    /** Shows [msg] (none for ""); the user may cancel it only when [cancelable]. */
    @Suppress("DEPRECATION")
    fun showLoading(context: Context?, msg: String, cancelable: Boolean) {
        context ?: return
        dialog = (dialog ?: ProgressDialog(context)).apply {
            setMessage(msg)
            setCancelable(cancelable)
            setCanceledOnTouchOutside(false)
            if (!isShowing) show()
        }
    }

    fun hideLoading() {
        dialog?.dismiss()
    }

    fun showMessage(context: Context?, msg: String) {
        context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
    }

    fun clear() {
        dialog?.dismiss()
        disposables.clear()
    }
}

fun Activity.showLoading(msg: String = "", cancelable: Boolean = true) {
    (this as? BaseActivity)?.showLoading(msg, cancelable)
}

fun Activity.showDialog(msg: String = "", cancelable: Boolean = true) = showLoading(msg, cancelable)

fun Activity.showProgress(msg: String = "", cancelable: Boolean = true) = showLoading(msg, cancelable)

fun Activity.showProgressDialog(cancelable: Boolean = true) = showLoading(cancelable = cancelable)
