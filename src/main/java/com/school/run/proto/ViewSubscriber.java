/*
 * Base RxJava subscriber that holds the view softly and ties its own lifetime to it. On
 * construction it registers itself as a disposable with the view, and each result or error hides
 * the view's loading indicator if the view is still reachable. Errors are also printed and, when
 * the view is a Context, written through AppUtilsKt.
 */
package com.school.run.proto;

import android.content.Context;

import cn.kt.baselib.callback.ActivityCallback;

import com.school.run.utils.AppUtilsKt;

import io.reactivex.subscribers.DisposableSubscriber;

import java.lang.ref.SoftReference;

public class ViewSubscriber<T> extends DisposableSubscriber<T> {

    // View接口类型的软引用
    protected SoftReference<ActivityCallback> viewRef;

    public ViewSubscriber(ActivityCallback view) {
        viewRef = new SoftReference<ActivityCallback>(view);
        // view接口不为空时，绑定关系
        if (isViewAttached()) {
            viewRef.get().addDisposable(this);
        }
    }

    /**
     * view接口是否为空
     *
     * @return true 不为空，反之，为空
     */
    protected boolean isViewAttached() {
        // False once the soft reference is cleared, so every view call is then skipped.
        return null != viewRef && null != viewRef.get();
    }

    @Override
    public void onNext(T t) {
        if (isViewAttached()) {
            // 只要请求有结果就停止刷新
            viewRef.get().hideLoading();
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        // 空指针判断
        if (isViewAttached()) {
            if (viewRef.get() instanceof Context) {
                AppUtilsKt.writeException((Context) viewRef.get(), e);
            }
            viewRef.get().hideLoading();
        }
    }
}
