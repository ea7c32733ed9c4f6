/*
 * Plugs evaluations into PageListActivity. The base class posts the paging request to the
 * evaluation path, and this subscriber hands each page to showPage, which replaces or extends
 * recordList for EvaluateAdapter.
 */
package com.school.run.ui.user

import com.school.run.models.Evaluate
import com.school.run.net.RespSubscriber
import com.school.run.ui.user.adapter.EvaluateAdapter

/** What the customers said about the driver's trips. */
class MyEvaluateActivity : PageListActivity<Evaluate>("我的评价", "api/freight/open/driver/evaluateList") {

    override val adapter by lazy { EvaluateAdapter(recordList) }

    override fun pageSubscriber() = object : RespSubscriber<ArrayList<Evaluate>>(this) {
        override fun onSuccess(resp: ArrayList<Evaluate>?, msg: String?) = showPage(resp)
    }
}
