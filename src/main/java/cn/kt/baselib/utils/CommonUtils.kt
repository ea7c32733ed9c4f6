/*
 * Gathers the package's top-level helpers under one object so that Java can call them as
 * CommonUtils members. Most members forward to the same few helpers under several names, and each
 * name behaves like its siblings.
 */
package cn.kt.baselib.utils

import android.app.Activity
import android.content.Context
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import cn.kt.baselib.callback.ActivityCallback
import com.school.run.utils.callPhone
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable

/** Opens the dialer with [phone] (see com.school.run.utils.callPhone). */
fun Fragment.callPhone(phone: String?) {
    // Does nothing when the fragment has no activity.
    activity?.callPhone(phone)
}

/** The helpers of this package, called through one object. */
object CommonUtils {
    /**
     * The fully qualified name reaches the top-level function; a plain call would resolve to this
     * member and call itself.
     */
    fun <T> applySchedulers(flowable: Flowable<T>) = cn.kt.baselib.utils.applySchedulers(flowable)

    /**
     * The extension is what applyScheduler and the names after it call. Its JvmName prevents a
     * clash with applySchedulers(Flowable), which compiles to the same JVM signature.
     */
    @JvmName("applySchedulersExt")
    fun <T> Flowable<T>.applySchedulers(): Flowable<T> = cn.kt.baselib.utils.applySchedulers(this)

    fun <T> applyScheduler(flowable: Flowable<T>) = flowable.applySchedulers()
    fun <T> schedule(flowable: Flowable<T>) = flowable.applySchedulers()
    fun <T> rxSchedule(flowable: Flowable<T>) = flowable.applySchedulers()
    fun <T> defaultScheduler(flowable: Flowable<T>) = flowable.applySchedulers()
    /**
     * These two go through ioScheduler, not applySchedulers.
     */
    fun <T> ioScheduler(flowable: Flowable<T>) = flowable.ioScheduler()
    fun <T> ioSchedule(flowable: Flowable<T>) = flowable.ioScheduler()

    /**
     * Both names hand the disposable to autoDispose with owner.
     */
    fun bindLifecycle(disposable: Disposable, owner: ActivityCallback) = disposable.autoDispose(owner)
    fun bindToActivity(disposable: Disposable, owner: ActivityCallback) = disposable.autoDispose(owner)

    fun isPhoneNumber(phone: String) = cn.kt.baselib.utils.isPhoneNumber(phone)
    fun isPhone(phone: String) = cn.kt.baselib.utils.isPhoneNumber(phone)

    fun formatMoney(money: Double?) = cn.kt.baselib.utils.formatMoney(money)
    fun formatAmount(money: Double?) = cn.kt.baselib.utils.formatMoney(money)
    fun format(money: Double?) = cn.kt.baselib.utils.formatMoney(money)

    fun show(view: View) = view.visible()
    fun gone(view: View) = view.gone()
    fun hide(view: View) = view.gone()

    fun enable(view: View) {
        view.isEnabled = true
    }

    fun disable(view: View) {
        view.isEnabled = false
    }

    /** A password as the server keeps it (its digest). */
    fun encrypt(text: String) = digest(text)

    /**
     * Overloads choose the fragment or activity version by argument type.
     */
    fun callPhone(fragment: Fragment, phone: String?) = fragment.callPhone(phone)
    fun callPhone(activity: FragmentActivity, phone: String?) = activity.callPhone(phone)

    /**
     * A null versionName comes back as "". An unknown package name throws NameNotFoundException
     * from getPackageInfo.
     */
    fun getAppVersion(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
}
