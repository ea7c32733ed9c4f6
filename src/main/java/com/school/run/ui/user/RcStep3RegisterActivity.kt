/*
 * Third registration step, built the same way as step 2: it takes the RegisterBody from the "data"
 * extra and lets the user pick one photo through SelectPhotoDialog. The photo's path is stored in
 * drivingCertificateImg. Next requires that path and then forwards the body to
 * RcStep4RegisterActivity with request code 100. A RESULT_OK from that step is passed back up the
 * chain.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.school.run.models.RegisterBody
import kotlinx.android.synthetic.main.activity_replace_register_step3.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class RcStep3RegisterActivity : TitleActivity() {


    /**
     * Lazily deserialized from the intent; it already carries the ID-card paths set in step 2.
     */
    private val registerBody by lazy {
        intent.getSerializableExtra("data") as RegisterBody
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replace_register_step3)
        title = "实名认证"

        // All three steps are shown as reached.
        tv_dot_step1.isSelected = true
        tv_dot_step2.isSelected = true
        tv_dot_step3.isSelected = true

        tv_line_step1.isSelected = true
        tv_line_step2.isSelected = true
        tv_line_step3.isSelected = true

        tv_step1.isSelected = true
        tv_step2.isSelected = true
        tv_step3.isSelected = true

        iv_driver_license2.setOnClickListener {
            // Request code 0 marks the result as this single photo in onActivityResult.
            startActivityForResult<SelectPhotoDialog>(0)
        }

        tv_next.setOnClickListener {
            next()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 0) {
                data?.let {
                    val path = it.getStringExtra(SelectPhotoDialog.PATH)
                    iv_driver_license.setImageURI("file://$path")
                    registerBody.drivingCertificateImg = path
                }
            } else if (requestCode == 100) {
                // the following step completed the registration
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }


    private fun next() {
        // An empty path shows a toast and blocks moving to step 4.
        if (registerBody.drivingCertificateImg.isEmpty()) {
            toast("请上传手持身份证图片")
            return
        }

        startActivityForResult<RcStep4RegisterActivity>(
                100, "data" to registerBody)
    }

}
