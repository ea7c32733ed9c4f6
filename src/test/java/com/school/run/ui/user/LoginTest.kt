/*
 * Covers login, a forgotten password and an ended session. The first test binds a card while
 * signed in, wipes the local login data, and then logs in through LoginActivity. The protocol must
 * be agreed first, a wrong password stores nothing, and the right one stores the user, token and
 * bound card. The other tests reset the password with an SMS code, and show that a rejected token
 * brings up ReLoginDialog, whose confirm clears the session and opens LoginActivity.
 */
package com.school.run.ui.user

import cn.kt.baselib.utils.encodeBase64
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.application.MApplication
import com.school.run.ui.MainActivity
import com.school.run.ui.user.Users.click
import com.school.run.ui.user.Users.next
import com.school.run.ui.user.Users.open
import com.school.run.ui.user.Users.type
import com.school.run.ui.user.dialogs.ReLoginDialog
import com.school.run.utils.clearLoginInfo
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Declared as a getter, so every use calls defaultMMKV() afresh.
     */
    private val kv get() = MMKV.defaultMMKV()

    @Test
    fun aDriverLogsInAndTheSessionIsKeptForTheOtherScreens() {
        Users.servers()
        // a card bound in an earlier session, which logging out forgot on this phone
        TestSupport.signIn(Users.PHONE, Users.PASSWORD)
        // The card number and owner are sent Base64-encoded, and later bankCard is expected back
        // in the same encoded form.
        TestSupport.call("api/freight/open/driver/bindBank", "bankName" to "工商银行",
                "cardNo" to "6222020202020202020".encodeBase64(), "ownerName" to "张师傅".encodeBase64())
        // Wipes the local session, so only the login below can bring back the user and the bank
        // fields.
        clearLoginInfo()
        val login = open(LoginActivity::class.java)
        login.type(R.id.et_phone, Users.PHONE)
        login.type(R.id.et_pwd, "654321")
        login.click(R.id.tv_login)
        // Without tv_protocol_agree, tapping login only shows this toast.
        assertEquals("请先阅读并同意用户协议及隐私政策", ShadowToast.getTextOfLatestToast())
        login.click(R.id.tv_protocol_agree)
        login.click(R.id.tv_login)
        // Waits for a second toast after the protocol one. After the wrong password, no userId has
        // been stored.
        TestSupport.idleUntil { ShadowToast.shownToastCount() > 1 }
        assertNull(kv.decodeString("userId"))

        login.type(R.id.et_pwd, Users.PASSWORD)
        login.click(R.id.tv_login)
        assertEquals(MainActivity::class.java.name, login.next().component!!.className)
        assertEquals("10001", kv.decodeString("userId"))
        assertEquals("张师傅", kv.decodeString("userNick"))
        assertEquals(Users.PASSWORD, kv.decodeString("userPwd"))
        assertEquals("PERSON", kv.decodeString("driverType"))
        assertEquals("2", kv.decodeString("userModule"))
        assertEquals(Users.PHONE, kv.decodeString("userPhone"))
        assertFalse(kv.decodeString("user_token").isNullOrEmpty())
        assertEquals("工商银行", kv.decodeString("bankName"))
        assertEquals("6222020202020202020".encodeBase64(), kv.decodeString("bankCard"))
    }

    @Test
    fun aForgottenPasswordIsSetAgainWithACodeSentToThePhone() {
        val servers = Users.servers()
        val forget = open(ForgetPwdPhoneActivity::class.java)
        forget.type(R.id.et_phone, Users.PHONE)
        forget.click(R.id.tv_send)
        TestSupport.idleUntil { servers.smsCode(Users.PHONE) != null }
        forget.type(R.id.et_code, servers.smsCode(Users.PHONE)!!)
        forget.type(R.id.et_pwd, "abcdef")
        forget.click(R.id.tv_sure)
        TestSupport.idleUntil { forget.isFinishing }
        // The new password signs in, and signIn returns the driver's id.
        assertEquals("10001", TestSupport.signIn(Users.PHONE, "abcdef"))
    }

    @Test
    fun anEndedSessionAsksForANewLogin() {
        Users.servers()
        // Cleared first; after the dialog is confirmed the flag must be false again.
        MApplication.isReLoginShowing = false
        kv.encode("userId", "10001")
        // With this token stored, opening StatisticalActivity must end in a ReLoginDialog tagged
        // "lod".
        kv.encode("user_token", "ended")
        val stats = open(StatisticalActivity::class.java)
        TestSupport.idleUntil { (stats.supportFragmentManager.findFragmentByTag("lod") as? ReLoginDialog)?.view != null }
        stats.supportFragmentManager.findFragmentByTag("lod")!!.view!!.findViewById<android.view.View>(R.id.tv_right).performClick()
        assertEquals(LoginActivity::class.java.name, stats.next().component!!.className)
        assertNull(kv.decodeString("userId"))
        assertFalse(MApplication.isReLoginShowing)
    }
}
