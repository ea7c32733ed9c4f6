package com.school.run.ui.user

import android.os.Bundle
import android.view.View
import cn.kt.baselib.utils.applySchedulers
import com.logistics.hs.R
import com.school.run.models.Record
import com.school.run.proto.ApiClient
import com.school.run.ui.user.adapter.AllRecordAdapter
import com.school.run.utils.toRequestBody

/** Money in and out of the wallet, with the totals above the list. */
class IncomeDetailActivity : PageListActivity() {

    val recordList = ArrayList<Record>()
    val adapter by lazy { AllRecordAdapter(recordList) }
    val headerView: View by lazy { findViewById<View>(R.id.ll_header) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_income_detail)
        initList("收支明细", adapter)
    }

    override fun getData() {
        ApiClient.instance.service.request("driver/wallet/recordList", pageParams().toRequestBody())
                .applySchedulers()
                .subscribe(RecordsCallback(true, this, this, this))
    }
}

/** The wallet's records are shown by the income detail screen. */
typealias AllRecordsActivity = IncomeDetailActivity
