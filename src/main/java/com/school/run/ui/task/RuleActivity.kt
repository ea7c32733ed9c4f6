/*
 * Billing-rules screen: onCreate runs the base title activity's setup, inflates the layout, sets
 * the title, then loads the image at ApiClient.instance.getCarMoneyUrl() into the drawee view.
 */
package com.school.run.ui.task

import android.annotation.SuppressLint
import android.os.Bundle
import cn.kt.baselib.activity.TitleActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.logistics.hs.R
import com.school.run.proto.ApiClient

class RuleActivity : TitleActivity() {

    @SuppressLint("MissingSuperCall")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rule)
        title = "计费规则"
        findViewById<SimpleDraweeView>(R.id.sv_rule).setImageURI(ApiClient.instance.getCarMoneyUrl())
    }

}
