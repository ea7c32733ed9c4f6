package com.school.run.ui.running_errand.subscribers

// Choice handler that ignores the selection.
internal object NoOpCallback : (Int, String?) -> Unit {
    /**
     * Both arguments are ignored, so choosing any option does nothing.
     */
    override fun invoke(which: Int, data: String?) {
    }
}
