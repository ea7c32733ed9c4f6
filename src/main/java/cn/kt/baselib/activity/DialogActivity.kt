package cn.kt.baselib.activity

/** A screen shown as a dialog (its manifest theme makes the window a dialog). */
open class DialogActivity : BaseActivity()
