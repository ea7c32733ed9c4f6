package cn.kt.baselib.view

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class InputViewsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aTradePasswordIsHandedOverOnceAllSixDigitsAreIn() {
        val field = PasswordInputEdt(context)
        val done = ArrayList<String?>()
        field.setOnInputOverListener(object : PasswordInputEdt.OnInputOverListener {
            override fun onInputOver(txt: String?) {
                done += txt
            }

            override fun onTextChange(txt: String?) {}
        })
        field.setText("12345")
        assertEquals(0, done.size)
        field.append("67")
        assertEquals(listOf("123456"), done)
        assertEquals("123456", field.text.toString())

        field.clearInput()
        assertEquals("", field.text.toString())
    }

    @Test
    fun feedbackHoldsTwoHundredCharactersCountingHalfWidthOnesAsHalf() {
        val field = LengthEditText(context)
        field.setText("好".repeat(199) + "abcd")
        assertEquals("好".repeat(199) + "ab", field.text.toString())
    }
}
