package com.school.run.ui.task

import android.app.Activity
import com.school.run.ui.user.FaceAuthActivity

/** The face check before going on duty: it answers RESULT_OK when the face matches. */
class FaceAuthOnActivity : FaceAuthActivity() {

    override fun onFacePassed() {
        setResult(Activity.RESULT_OK)
        finish()
    }
}
