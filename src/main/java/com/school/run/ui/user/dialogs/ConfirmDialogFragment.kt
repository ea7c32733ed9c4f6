/*
 * Inflates layoutId, which subclasses swap for their own layouts, and applies the optional texts
 * and flags from the arguments. Both buttons go through choose, which subclasses override to check
 * input or attach a result string before calling the callback.
 */
package com.school.run.ui.user.dialogs

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.fragment.BaseDialogFragment
import cn.kt.baselib.fragment.DialogCallback
import com.logistics.hs.R
import kotlinx.android.synthetic.main.dialog_confirm.*

/**
 * A question with two answers. Arguments: "msg", "left", "right", "showLeft" (default true),
 * "cancelable" (default true). The callback gets 1 for the right button, 0 for the left one.
 */
open class ConfirmDialogFragment : BaseDialogFragment<String?>() {

    // An overriding layout must contain tv_left and tv_right, which are always wired below. It
    // also needs tv_msg when a msg argument is passed.
    protected open val layoutId = R.layout.dialog_confirm

    fun setCallback(onResult: (Int, String?) -> Unit) {
        callback = DialogCallback { which, data -> onResult(which, data) }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With no arguments, an empty Bundle gives every default: cancelable, both buttons shown,
        // layout texts kept.
        val args = arguments ?: Bundle()
        isCancelable = args.getBoolean("cancelable", true)
        args.getCharSequence("msg")?.let { tv_msg.text = it }
        args.getString("left")?.let { tv_left.text = it }
        args.getString("right")?.let { tv_right.text = it }
        if (!args.getBoolean("showLeft", true)) tv_left.visibility = View.GONE
        tv_left.setOnClickListener { choose(0) }
        tv_right.setOnClickListener { choose(1) }
    }

    // By default the dialog closes first, then reports the button with no data.
    protected open fun choose(which: Int) {
        dismiss()
        callback?.onResult(which, null)
    }
}
