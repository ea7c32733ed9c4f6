package com.school.run.ui.user

/** The text pages (agreements, about us) are shown by the web page screen from its "content". */
typealias CommonViewActivity = cn.kt.baselib.activity.WebViewActivity
