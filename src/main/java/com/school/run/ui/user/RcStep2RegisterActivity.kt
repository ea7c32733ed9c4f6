/*
 * Second step of a multi-step real-name registration, working on a RegisterBody passed in under
 * the "data" extra. Tapping either ID-card placeholder opens SelectPhotoDialog; the returned file
 * path is previewed and stored on the body as the front or back image. When both paths are set,
 * the same body goes to RcStep3RegisterActivity with request code 100. A RESULT_OK from that step
 * is passed back up, so finishing registration closes this screen as well.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cn.kt.baselib.activity.SelectPhotoDialog
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.school.run.models.RegisterBody
import kotlinx.android.synthetic.main.activity_replace_register_step2.*
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.toast

class RcStep2RegisterActivity : TitleActivity() {


    /**
     * Read lazily from the launching intent on first use; the cast throws if "data" is missing or
     * holds another type. The paths set here reach later steps because this same object is
     * forwarded.
     */
    private val registerBody by lazy {
        intent.getSerializableExtra("data") as RegisterBody
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_replace_register_step2)
        title = "实名认证"

        // Highlights the first two steps in the progress indicator.
        tv_dot_step1.isSelected = true
        tv_dot_step2.isSelected = true

        tv_line_step1.isSelected = true
        tv_line_step2.isSelected = true

        tv_step1.isSelected = true
        tv_step2.isSelected = true

        // Request codes 14 and 15 tell onActivityResult whether the chosen photo is the front or
        // the back of the card.
        iv_idcard_front2.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(14)
        }
        iv_idcard_back2.setOnClickListener {
            startActivityForResult<SelectPhotoDialog>(15)
        }
        tv_next.setOnClickListener {
            next()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 14) {
                data?.let {
                    val path = it.getStringExtra(SelectPhotoDialog.PATH)
                    iv_idcard_front.setImageURI("file://$path")
                    registerBody.idCardFront = path
                }
            } else if (requestCode == 15) {
                data?.let {
                    val path = it.getStringExtra(SelectPhotoDialog.PATH)
                    iv_idcard_back.setImageURI("file://$path")
                    registerBody.idCardBack = path
                }
            } else if (requestCode == 100) {
                // the following step completed the registration
                setResult(Activity.RESULT_OK)
                finish()
            }
        }
    }

    private fun next() {
        // Front is checked before back, so only the first missing image is reported and the step
        // stays put.
        if (registerBody.idCardFront.isEmpty()) {
            toast("请上传身份证人像面")
            return
        }

        if (registerBody.idCardBack.isEmpty()) {
            toast("请上传身份证国徽面")
            return
        }

        startActivityForResult<RcStep3RegisterActivity>(
                100, "data" to registerBody)
    }

}
