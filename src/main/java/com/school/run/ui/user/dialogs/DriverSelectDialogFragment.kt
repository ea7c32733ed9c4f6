/*
 * Requires both name and phone only for the right button. Either button then closes the dialog and
 * reports the two trimmed fields joined by a comma, so the left button sends "," when both are
 * empty.
 */
package com.school.run.ui.user.dialogs

import android.widget.Toast
import com.logistics.hs.R
import kotlinx.android.synthetic.main.dialog_driver_select.*

/** Names the driver an order is handed to; the callback gets 1 and "name,phone". */
class DriverSelectDialogFragment : ConfirmDialogFragment() {

    override val layoutId = R.layout.dialog_driver_select

    override fun choose(which: Int) {
        val name = et_name.text.toString().trim()
        val phone = et_phone.text.toString().trim()
        if (which == 1 && (name.isEmpty() || phone.isEmpty())) {
            Toast.makeText(requireContext(), "请填写司机姓名和手机号", Toast.LENGTH_SHORT).show()
            return
        }
        dismiss()
        callback?.onResult(which, "$name,$phone")
    }
}
