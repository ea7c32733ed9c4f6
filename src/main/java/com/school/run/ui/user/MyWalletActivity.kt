/*
 * Wallet screen whose five buttons open recharge, income, deduction, settlement and withdrawal
 * screens. onCreate shows a dialog and then calls getData. getData posts the user id to the
 * walletHome endpoint and hands the response to a BalanceSubscriber, which fills this activity's
 * balance views. Recharge is started for a result, so a successful recharge triggers getData
 * again.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.activity.showDialog
import cn.kt.baselib.utils.applySchedulers
import com.logistics.hs.R
import com.school.run.proto.ApiClient
import com.school.run.utils.toRequestBody
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult

class MyWalletActivity : TitleActivity() {
    /**
     * Read through UserIdReader on first use in getData, then kept for this activity's lifetime,
     * even if the stored value changes later.
     */
    private val userId by lazy(UserIdReader)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_wallet)
        setTitle("我的钱包")

        findViewById<TextView>(R.id.tv_recharge).setOnClickListener {
            // Request code 1 is the one onActivityResult checks before reloading.
            startActivityForResult<RechargeActivity>(1)
        }
        findViewById<TextView>(R.id.tv_income_detail).setOnClickListener {
            startActivity<IncomeDetailActivity>()
        }

        findViewById<TextView>(R.id.tv_deduct_money_detail).setOnClickListener {
            startActivity<DeductMoneyDetailActivity>()
        }
        findViewById<TextView>(R.id.tv_settlement_records).setOnClickListener {
            startActivity<SettlementRecordsActivity>()
        }
        findViewById<TextView>(R.id.tv_withdraw).setOnClickListener {
            startActivity<WithdrawActivity>()
        }

        showDialog()
        getData()
    }

    /** A recharge that succeeded ([RechargeActivity] answers RESULT_OK) changes the balance. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) getData()
    }

    private fun getData() {
        // The body is {"id": userId}, and userId may be null when nothing is stored.
        ApiClient.instance.getService().request(
            "api/freight/open/driver/walletHome", mapOf("id" to userId).toRequestBody()
        )
            .applySchedulers()
            .subscribe(BalanceSubscriber(true, this, this, this))
    }

}
