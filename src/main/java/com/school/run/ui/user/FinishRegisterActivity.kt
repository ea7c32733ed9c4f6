/*
 * Ends the registration flow: its confirm button returns RESULT_OK to the caller and closes the
 * screen.
 */
package com.school.run.ui.user

import android.app.Activity
import android.os.Bundle
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.adjustForStatusBar
import com.logistics.hs.R

class FinishRegisterActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finish_register)
        setTitle("完成注册流程")
        getTitleBar().adjustForStatusBar()
        findViewById<TextView>(R.id.tv_sure).setOnClickListener {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * This empty override does not call super, so back does nothing and the confirm button is the
     * only way out.
     */
    override fun onBackPressed() {
    }
}
