/*
 * Checks under Robolectric that LengthEditText keeps 200 units, a half-width letter counting half:
 * 199 wide characters plus "abcd" make 201, so "cd" is cut.
 */
package cn.kt.baselib.view

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LengthEditTextTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun feedbackHoldsTwoHundredCharactersCountingHalfWidthOnesAsHalf() {
        val field = LengthEditText(context)
        field.setText("好".repeat(199) + "abcd")
        assertEquals("好".repeat(199) + "ab", field.text.toString())
    }
}
