/*
 * A (code, message) callback that ignores both arguments and does nothing.
 */
package com.school.run.ui.order

internal object NoOpAction : (Int, String?) -> Unit {
    override fun invoke(code: Int, msg: String?) {

    }
}
