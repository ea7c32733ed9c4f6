package com.school.run.app

import android.app.Activity
import com.school.run.application.MApplication

/**
 * The app's open activities (as MApplication tracks them), closed together on logout.
 */
class AppManager private constructor() {

    /** Finishes every open activity except [keep]. */
    fun clearActivities(keep: Activity) {
        ArrayList(MApplication.activities).forEach {
            if (it != null && it !== keep) it.finish()
        }
    }

    companion object {
        private val instance = AppManager()

        fun getInstance() = instance
    }
}
