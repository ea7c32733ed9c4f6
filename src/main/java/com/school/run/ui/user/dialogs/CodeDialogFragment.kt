package com.school.run.ui.user.dialogs

import android.widget.Toast
import com.logistics.hs.R
import kotlinx.android.synthetic.main.dialog_code.*

/** Asks for the code that ends a trip; the callback gets 1 and the code. */
class CodeDialogFragment : ConfirmDialogFragment() {

    override val layoutId = R.layout.dialog_code

    override fun choose(which: Int) {
        val code = et_code.text.toString().trim()
        if (which == 1 && code.isEmpty()) {
            Toast.makeText(requireContext(), "请输入验证码", Toast.LENGTH_SHORT).show()
            return
        }
        dismiss()
        callback?.onResult(which, code)
    }
}
