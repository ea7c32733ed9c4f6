/*
 * Extension helpers for RxJava chains. The paired form runs the upstream work on Schedulers.io and
 * delivers results on the Android main thread, and the one-step forms set only one of the two
 * sides. The Disposable helpers hand a subscription to an ActivityCallback through its
 * addDisposable. Most of the other names only forward to one of these base functions, so changing
 * a base function changes all of its aliases.
 */
package cn.kt.baselib.utils

import cn.kt.baselib.callback.ActivityCallback
import io.reactivex.Flowable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/** Work on the io scheduler, results on the main thread (the usual request chain). */
fun <T> Flowable<T>.applySchedulers(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/**
 * Without this name, the call would compile to the same static signature as the extension above,
 * applySchedulers(Flowable), and the two would clash on the JVM.
 */
@JvmName("applySchedulersOf")
fun <T> applySchedulers(flowable: Flowable<T>): Flowable<T> = flowable.applySchedulers()

fun <T> Flowable<T>.defaultScheduler() = applySchedulers()
fun <T> Flowable<T>.schedule() = applySchedulers()
fun <T> Flowable<T>.wrap() = applySchedulers()
fun <T> Flowable<T>.setupFlowable() = applySchedulers()
fun <T> Flowable<T>.commonTransformer() = applySchedulers()
fun <T> Flowable<T>.composeIoMain() = applySchedulers()
fun <T> Flowable<T>.runApi() = applySchedulers()

/**
 * Observable gets its own copy of the io and main chain because the Flowable functions do not
 * apply to it, so an edit to applySchedulers does not reach this one.
 */
fun <T> Observable<T>.schedule(): Observable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

/** Work on the io scheduler. */
fun <T> Flowable<T>.ioScheduler(): Flowable<T> = subscribeOn(Schedulers.io())
fun <T> Flowable<T>.subscribeOnIo() = ioScheduler()
fun <T> Flowable<T>.onIoThread() = ioScheduler()

/** Results on the main thread. */
fun <T> Flowable<T>.main(): Flowable<T> = observeOn(AndroidSchedulers.mainThread())
fun <T> Flowable<T>.mainUi() = main()
fun <T> Flowable<T>.uiScheduler() = main()
fun <T> Flowable<T>.observeOnMain() = main()

/** Disposes this with [owner] (a screen). */
fun Disposable.autoDispose(owner: ActivityCallback) = owner.addDisposable(this)
fun Disposable.bindLifecycle(owner: ActivityCallback) = autoDispose(owner)
fun Disposable.addToLifecycle(owner: ActivityCallback) = autoDispose(owner)
/**
 * This plain form takes the disposable first, for callers that do not use extension syntax, and
 * forwards to autoDispose.
 */
fun addDisposable(disposable: Disposable, owner: ActivityCallback) = disposable.autoDispose(owner)
