package com.school.run.ui.user

import android.view.View
import com.logistics.hs.R
import com.school.run.models.Record
import com.school.run.ui.user.adapter.AllRecordAdapter

/** Money in and out of the wallet, with the totals above the list. */
class IncomeDetailActivity : PageListActivity<Record>("收支明细", "driver/wallet/recordList") {

    override val layoutId = R.layout.activity_income_detail
    override val adapter by lazy { AllRecordAdapter(recordList) }
    val headerView: View by lazy { findViewById<View>(R.id.ll_header) }

    override fun pageSubscriber() = RecordsCallback(true, this, this, this)
}

/** The wallet's records are shown by the income detail screen. */
typealias AllRecordsActivity = IncomeDetailActivity
