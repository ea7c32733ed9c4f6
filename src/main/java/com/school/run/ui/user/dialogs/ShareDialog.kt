package com.school.run.ui.user.dialogs

/** The invitation is shared by the one share dialog. */
typealias ShareDialog = ShareDialogFragment
