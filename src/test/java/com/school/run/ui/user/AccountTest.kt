/*
 * Exercises the signed-in driver's account screens through the Users helpers against stub servers.
 * The tests cover changing the bound phone in two code-checked steps, resetting the trade password
 * after proving the phone, the profile, feedback and logging out. Each test starts with signIn,
 * which also stores the phone that screens prefill. Assertions read both the local MMKV store and
 * the stub's record for driver 10001.
 */
package com.school.run.ui.user

import android.view.View
import android.widget.TextView
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.ui.user.Users.click
import com.school.run.ui.user.Users.next
import com.school.run.ui.user.Users.open
import com.school.run.ui.user.Users.text
import com.school.run.ui.user.Users.type
import com.school.run.ui.user.dialogs.ChangeBoundPhoneDialog
import com.school.run.ui.user.dialogs.ConfirmDialogFragment
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StubServers

/** The driver's own account: phone, trade password, profile, feedback, logging out. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {
    /**
     * Set for each test by signIn. It gives the tests the SMS codes that were sent and the stored
     * driver records.
     */
    private lateinit var servers: StubServers

    @Before
    fun signIn() {
        servers = Users.servers()
        TestSupport.signIn(Users.PHONE, Users.PASSWORD)
        // The screens prefill the phone from this key, as the et_phone assertions in the first two
        // tests show.
        MMKV.defaultMMKV().encode("userPhone", Users.PHONE)
    }

    @Test
    fun theBoundPhoneIsProvedThenTheNewOneBoundWithItsOwnCode() {
        val screen = open(ChangePhoneActivity::class.java)
        assertEquals(Users.PHONE, screen.text(R.id.et_phone))
        screen.click(R.id.tv_send)
        // Polls until the stub has recorded a code for the phone, and the code is then read back
        // from it.
        TestSupport.idleUntil { servers.smsCode(Users.PHONE) != null }
        screen.type(R.id.et_code, servers.smsCode(Users.PHONE)!!)
        screen.click(R.id.tv_sure)
        var dialog: View? = null
        // The second step is a ChangeBoundPhoneDialog tagged "cbp". as? gives null for any other
        // fragment under that tag, so polling goes on.
        TestSupport.idleUntil {
            dialog = (screen.supportFragmentManager.findFragmentByTag("cbp") as? ChangeBoundPhoneDialog)?.view
            dialog != null
        }
        // The new number gets its own code, separate from the one that proved the old number.
        dialog!!.findViewById<TextView>(R.id.et_phone).text = "13800000077"
        dialog!!.findViewById<View>(R.id.tv_get_code).performClick()
        TestSupport.idleUntil { servers.smsCode("13800000077") != null }
        dialog!!.findViewById<TextView>(R.id.et_code).text = servers.smsCode("13800000077")
        dialog!!.findViewById<View>(R.id.tv_change_phone).performClick()
        TestSupport.idleUntil { screen.isFinishing }
        // Both the local copy and the server's record now hold the new number.
        assertEquals("13800000077", MMKV.defaultMMKV().decodeString("userPhone"))
        assertEquals("13800000077", servers.driver("10001")!!.get("phone").asString)
    }

    @Test
    fun theTradePasswordIsResetFromTheAccountSettingsOnceTheBoundPhoneIsProved() {
        val settings = open(AccountSafeActivity::class.java)
        settings.click(R.id.tv_trade_pwd)
        // next() returns the intent that tv_trade_pwd started, so ValidPhoneActivity receives its
        // extras.
        val prove = open(ValidPhoneActivity::class.java, settings.next())
        assertEquals(Users.PHONE, prove.text(R.id.et_phone))
        prove.click(R.id.tv_send)
        TestSupport.idleUntil { servers.smsCode(Users.PHONE) != null }
        prove.type(R.id.et_code, servers.smsCode(Users.PHONE)!!)
        prove.click(R.id.tv_sure)

        val toReset = prove.next()
        // getIntExtra falls back to 0 here, so a missing extra fails this check just as a wrong
        // one would.
        assertEquals(1, toReset.getIntExtra("type", 0))
        val reset = open(ResetTradePwdActivity::class.java, toReset)
        reset.type(R.id.et_code, "246810")
        reset.type(R.id.et_code, "246810")
        reset.click(R.id.tv_finish)
        TestSupport.idleUntil { reset.isFinishing }
        // The server now records a pay password for the driver.
        assertTrue(servers.driver("10001")!!.get("hasPayPassword").asBoolean)
    }

    @Test
    fun theProfileShowsTheDriverAndTheAgreementPage() {
        val info = open(UserInfoActivity::class.java)
        // The name is only checked after tv_protocol has become visible.
        TestSupport.idleUntil { info.findViewById<View>(R.id.tv_protocol).visibility == View.VISIBLE }
        assertEquals("张师傅", info.text(R.id.tv_name))
    }

    @Test
    fun feedbackReachesThePlatform() {
        val feedback = open(FeedBackActivity::class.java)
        feedback.type(R.id.et_content, "希望增加夜间订单")
        feedback.click(R.id.tv_right)
        TestSupport.idleUntil { feedback.isFinishing }
        // The newest feedback entry on the stub carries the typed text.
        assertEquals("希望增加夜间订单", servers.feedback().last().get("content").asString)
    }

    @Test
    fun settingsShowThePlatformPhoneAndLoggingOutEndsTheSession() {
        val settings = open(SetttingActivity::class.java)
        // The platform phone shows up only after a load, so the test polls for it.
        TestSupport.idleUntil { settings.text(R.id.tv_platform_phone) == "4000000000" }
        settings.click(R.id.tv_logout)
        // Logging out first asks for confirmation in a ConfirmDialogFragment tagged "cd", and its
        // tv_right confirms.
        TestSupport.idleUntil { settings.supportFragmentManager.findFragmentByTag("cd") != null }
        (settings.supportFragmentManager.findFragmentByTag("cd") as ConfirmDialogFragment).view!!
                .findViewById<View>(R.id.tv_right).performClick()
        assertEquals(LoginActivity::class.java.name, settings.next().component!!.className)
        // Once confirmed, LoginActivity is started and userId is cleared.
        assertNull(MMKV.defaultMMKV().decodeString("userId"))
    }
}
