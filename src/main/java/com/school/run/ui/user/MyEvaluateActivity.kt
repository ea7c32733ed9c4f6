package com.school.run.ui.user

import android.os.Bundle
import cn.kt.baselib.utils.applySchedulers
import com.logistics.hs.R
import com.school.run.models.Evaluate
import com.school.run.net.RespSubscriber
import com.school.run.proto.ApiClient
import com.school.run.ui.user.adapter.EvaluateAdapter
import com.school.run.utils.toRequestBody

/** What the customers said about the driver's trips. */
class MyEvaluateActivity : PageListActivity() {

    private val evaluates = ArrayList<Evaluate>()
    private val evaluateAdapter by lazy { EvaluateAdapter(evaluates) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_refresh_list)
        initList("我的评价", evaluateAdapter)
    }

    override fun getData() {
        ApiClient.instance.service.request("api/freight/open/driver/evaluateList", pageParams().toRequestBody())
                .applySchedulers()
                .subscribe(object : RespSubscriber<ArrayList<Evaluate>>(this) {
                    override fun onSuccess(resp: ArrayList<Evaluate>?, msg: String?) = showPage(evaluates, resp, evaluateAdapter)
                })
    }
}
