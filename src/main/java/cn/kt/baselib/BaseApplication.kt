package cn.kt.baselib

import android.app.Application
import android.util.Log

open class BaseApplication : Application() {

    /** Reports an exception the app caught; here it goes to the log. */
    open fun reportException(e: Throwable) {
        Log.e("BaseApplication", "reported exception", e)
    }
}
