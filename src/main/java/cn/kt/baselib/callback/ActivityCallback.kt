package cn.kt.baselib.callback

import io.reactivex.disposables.Disposable

/**
 * What a request subscriber needs from its screen: tie the subscription to the screen's life, end
 * the loading state, show a message.
 */
interface ActivityCallback {
    fun addDisposable(disposable: Disposable)

    fun hideLoading()

    fun showMessage(msg: String)
}
