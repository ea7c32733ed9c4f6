/*
 * Each date field opens a DateSelectDialog, and the picked day is written into that field. The
 * right button then reports both fields' current texts joined by a comma.
 */
package com.school.run.ui.user.dialogs

import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.logistics.hs.R
import kotlinx.android.synthetic.main.dialog_date_filter.*

/** Picks a date range; the callback gets 1 and "begin,end", "不限" standing for no bound. */
class DateFilterDialog : ConfirmDialogFragment() {

    override val layoutId = R.layout.dialog_date_filter

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listOf(tv_begin, tv_end).forEach { tv ->
            tv.setOnClickListener { pick(tv) }
        }
    }

    private fun pick(target: TextView) {
        val dialog = DateSelectDialog()
        dialog.setOnDateSelected { _, day -> target.text = day }
        dialog.show(childFragmentManager, "std")
    }

    override fun choose(which: Int) {
        dismiss()
        // Whatever text each field shows is sent, so an untouched field sends its layout text. The
        // left button sends null.
        callback?.onResult(which, if (which == 1) "${tv_begin.text},${tv_end.text}" else null)
    }
}
