/*
 * Wraps the platform DatePickerDialog, opening on today. It turns the picked day into a
 * zero-padded string for the listener.
 */
package com.school.run.ui.user.dialogs

import android.app.DatePickerDialog
import android.app.Dialog
import android.os.Bundle
import android.support.v4.app.DialogFragment
import java.util.Calendar

/**
 * Picks a day between the "min" and "max" arguments (ms); the listener gets 1 and "yyyy-MM-dd".
 */
class DateSelectDialog : DialogFragment() {

    private var onDateSelected: ((Int, String?) -> Unit)? = null

    fun setOnDateSelected(listener: (Int, String?) -> Unit) {
        onDateSelected = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val now = Calendar.getInstance()
        // The picker's month is zero-based, hence the +1: month 2, day 5 is formatted ending in
        // -03-05.
        val dialog = DatePickerDialog(requireContext(), { _, year, month, day ->
            onDateSelected?.invoke(1, String.format("%04d-%02d-%02d", year, month + 1, day))
        }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH))
        // Each bound applies only when its key is present. With no arguments, any day can be
        // picked.
        arguments?.let {
            if (it.containsKey("min")) dialog.datePicker.minDate = it.getLong("min")
            if (it.containsKey("max")) dialog.datePicker.maxDate = it.getLong("max")
        }
        return dialog
    }
}
