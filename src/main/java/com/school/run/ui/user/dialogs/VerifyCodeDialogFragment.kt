package com.school.run.ui.user.dialogs

/** The trip-end code is asked for by the one code dialog. */
typealias VerifyCodeDialogFragment = CodeDialogFragment
