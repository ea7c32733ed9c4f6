/*
 * A numeric password field capped at LENGTH digits by a length filter. A TextWatcher reports every
 * text change to the single listener, and it also reports completion whenever the text is exactly
 * LENGTH characters long.
 */
package cn.kt.baselib.view

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.widget.EditText

/** A six-digit password field: each change is reported, and the whole entry once it is complete. */
class PasswordInputEdt(context: Context, attrs: AttributeSet? = null) : EditText(context, attrs) {

    interface OnInputOverListener {
        fun onInputOver(txt: String?)

        fun onTextChange(txt: String?)
    }

    private var listener: OnInputOverListener? = null

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
        // The LengthFilter also cuts pasted or programmatic text down to LENGTH, so the text can
        // never exceed it.
        filters = arrayOf(InputFilter.LengthFilter(LENGTH))
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // The listener is read at call time, so text set before setOnInputOverListener simply
            // goes unreported.
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString()
                listener?.onTextChange(text)
                // onTextChange always comes first, and onInputOver follows it only at exactly six
                // characters.
                if (text?.length == LENGTH) listener?.onInputOver(text)
            }
        })
    }

    fun setOnInputOverListener(listener: OnInputOverListener) {
        this.listener = listener
    }

    fun clearInput() {
        // Clearing the field also runs the watcher, so the listener receives onTextChange with an
        // empty string.
        setText("")
    }

    private companion object {
        const val LENGTH = 6
    }
}
