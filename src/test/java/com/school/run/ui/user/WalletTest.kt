/*
 * Robolectric tests that sign the test driver in against freshly reset stub servers before each
 * test, open the wallet, recharge, withdrawal, statistics, record and message screens, and drive
 * them by typing and tapping. Each step that depends on a server reply waits through
 * TestSupport.idleUntil instead of asserting at once. The WeChat paid flag that one test turns on
 * is turned off again after every test.
 */
package com.school.run.ui.user

import android.app.Activity
import android.view.View
import cn.kt.baselib.utils.CommonUtils
import cn.kt.baselib.utils.encodeBase64
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.ui.MessageCenterActivity
import com.school.run.ui.user.Users.click
import com.school.run.ui.user.Users.next
import com.school.run.ui.user.Users.open
import com.school.run.ui.user.Users.text
import com.school.run.ui.user.Users.type
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.school.run.ui.user.fragment.SystemMessageFragment
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServers

/** Money and messages: wallet, recharge, statistics, records, the message centre. */
@RunWith(RobolectricTestRunner::class)
class WalletTest {
    private lateinit var servers: StubServers

    @Before
    fun signIn() {
        // The servers are reset before signing in, so the balance of 100 that the tests start from
        // is not changed by an earlier test.
        servers = Users.servers()
        TestSupport.signIn(Users.PHONE, Users.PASSWORD)
    }

    @After
    fun unpaid() = IWXAPI.setPaid(false)

    @Test
    fun theWalletShowsTheBalanceAndARechargeCountsOnlyWhenWeChatSaysPaid() {
        val wallet = open(MyWalletActivity::class.java)
        TestSupport.idleUntil { wallet.text(R.id.tv_balance).contains("100") }

        wallet.click(R.id.tv_recharge)
        // The wallet opens the recharge screen for a result. This intent is kept so that the
        // result can be handed back to the wallet.
        val toRecharge = shadowOf(wallet).nextStartedActivityForResult.intent
        val recharge = open(RechargeActivity::class.java, toRecharge)
        recharge.type(R.id.et_money, "50")
        recharge.click(R.id.tv_pay)
        // runCatching absorbs the failure of idleUntil when the screen has not finished within
        // 1500. Without a WeChat payment, the screen must stay open.
        runCatching { TestSupport.idleUntil(1500) { recharge.isFinishing } }
        assertFalse(recharge.isFinishing)
        IWXAPI.setPaid(true)
        recharge.click(R.id.tv_pay)
        TestSupport.idleUntil { recharge.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(recharge).resultCode)

        // WeChat's notice of the payment reaches the server; the wallet shows the new balance.
        val unpaid = TestSupport.call("api/freight/open/driver/walletOrderList", "state" to "PAYMENTS")!!.asJsonArray
        // The first unpaid order is the 50 recharge just made. Completing it on the server raises
        // the balance from 100 to 150.
        servers.completePayment(unpaid[0].asJsonObject.get("orderNo").asString)
        // Handing the recharge result back to the wallet is what the test relies on to see the new
        // balance.
        shadowOf(wallet).receiveResult(toRecharge, Activity.RESULT_OK, null)
        TestSupport.idleUntil { wallet.text(R.id.tv_balance).contains("150") }
    }

    @Test
    fun aWithdrawalTakesFromTheBalanceAndAwaitsReview() {
        // A card and the pay password 135790 are bound first. The password typed at et_pwd must
        // match it for the withdrawal to go through.
        TestSupport.call("api/freight/open/driver/bindBank", "bankName" to "工商银行",
                "cardNo" to "6222020202020202020".encodeBase64(), "payPassword" to CommonUtils.encrypt("135790"))
        val wallet = open(MyWalletActivity::class.java)
        wallet.click(R.id.tv_withdraw)
        val withdraw = open(WithdrawActivity::class.java, wallet.next())
        TestSupport.idleUntil { withdraw.text(R.id.tv_balance).contains("100") }
        withdraw.type(R.id.et_money, "30")
        withdraw.type(R.id.et_pwd, "135790")
        withdraw.click(R.id.tv_sure)
        assertEquals(WithdrawSuccessActivity::class.java.name, withdraw.next().component!!.className)
        // The server deducts the withdrawal at once, so 100 − 30 leaves 70, even though the
        // request still awaits review.
        assertEquals(70.0, servers.driver("10001")!!.get("balanceMoney").asDouble, 0.001)

        val records = open(SettlementRecordsActivity::class.java)
        // The list fills only after the server replies, so the test waits before reading entry 0.
        TestSupport.idleUntil { records.recordList.isNotEmpty() }
        assertEquals(30.0, records.recordList[0].applyMoney!!, 0.001)
    }

    @Test
    fun statisticsShowTheChosenPeriod() {
        val stats = open(StatisticalActivity::class.java)
        TestSupport.idleUntil { stats.text(R.id.tv_onTime).startsWith("在线时长：") }
        assertTrue(stats.text(R.id.tv_total_order).isNotEmpty())
    }

    @Test
    fun theRecordsListTheWalletsMoneyInAndOut() {
        // This recharge order is created and paid directly on the server, bypassing the screens,
        // so the income list has a 30 entry to show.
        val order = TestSupport.call("api/freight/open/driver/createRechargeOrder", "buyMoney" to "30")!!
        servers.completePayment(order.asJsonObject.get("orderNo").asString)
        val records = open(IncomeDetailActivity::class.java)
        TestSupport.idleUntil { records.recordList.isNotEmpty() }
        assertEquals(30.0, records.recordList[0].amount!!, 0.001)
        assertTrue(records.text(R.id.tv_income).contains("30"))
    }

    @Test
    fun clearingTheNoticesEmptiesTheList() {
        val center = open(MessageCenterActivity::class.java)
        var notices: SystemMessageFragment? = null
        TestSupport.idleUntil {
            notices = center.supportFragmentManager.fragments.filterIsInstance<SystemMessageFragment>().firstOrNull()
            notices != null
        }
        // setAdapter returns the adapter, and the test then watches its item count go from 2 to 0.
        val list = notices!!.setAdapter()
        TestSupport.idleUntil { list.itemCount == 2 }
        center.click(R.id.tv_clear)
        // Tapping clear shows a confirm dialog tagged "clear". Its tv_right button confirms the
        // clearing.
        TestSupport.idleUntil { center.supportFragmentManager.findFragmentByTag("clear") != null }
        (center.supportFragmentManager.findFragmentByTag("clear") as ConfirmDialogFragment).view!!
                .findViewById<View>(R.id.tv_right).performClick()
        TestSupport.idleUntil { list.itemCount == 0 }
    }
}
