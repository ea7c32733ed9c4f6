package cn.kt.baselib.net

import cn.kt.baselib.callback.ActivityCallback

/** The screen a request reports to. */
typealias RequestHelper = ActivityCallback
