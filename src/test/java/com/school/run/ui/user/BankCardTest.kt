/*
 * Binds a bank card from start to finish. The owner-check screen takes a name, an id number and
 * both id-card photos. The bind screen takes the card details and an SMS code, and setting a trade
 * password leads to FinishSettingActivity. Each screen is built from the intent the previous one
 * started. The stub's driver record must then show a card and a pay password, and the wallet and
 * change-card screens show that card and its owner.
 */
package com.school.run.ui.user

import android.content.Intent
import cn.kt.baselib.activity.SelectPhotoDialog
import com.logistics.hs.R
import com.school.run.TestSupport
import com.school.run.ui.user.Users.answer
import com.school.run.ui.user.Users.click
import com.school.run.ui.user.Users.next
import com.school.run.ui.user.Users.open
import com.school.run.ui.user.Users.text
import com.school.run.ui.user.Users.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BankCardTest {

    @Test
    fun aCardIsBoundForTheCheckedOwnerWithATradePassword() {
        val servers = Users.servers()
        TestSupport.signIn(Users.PHONE, Users.PASSWORD)
        val valid = open(BindBankCardValidActivity::class.java)
        valid.type(R.id.et_name, "张师傅")
        valid.type(R.id.et_id_card, "110101199003071233")
        // Each side takes two answered results: first the picker's file URI, then the cropped path
        // under "data". The view id in the file name keeps the two sides apart.
        for (side in listOf(R.id.iv_idcard_front, R.id.iv_idcard_back)) {
            valid.click(side)
            valid.answer(Intent().putExtra(SelectPhotoDialog.EXTRA_URI, "file://" + Users.photo("id$side")))
            valid.answer(Intent().putExtra("data", Users.photo("cut$side")))
        }
        valid.click(R.id.tv_next)

        val bind = open(BindBankCardActivity::class.java, valid.next())
        // The owner name is carried over from the check screen.
        assertEquals("张师傅", bind.text(R.id.et_name))
        bind.type(R.id.et_bank_card, "6222020202020202020")
        bind.type(R.id.et_bank_name, "工商银行")
        bind.type(R.id.et_bank_open, "杭州分行")
        bind.type(R.id.et_bank_phone, Users.PHONE)
        bind.click(R.id.tv_get_code)
        TestSupport.idleUntil { servers.smsCode(Users.PHONE) != null }
        bind.type(R.id.et_bank_code, servers.smsCode(Users.PHONE)!!)
        bind.click(R.id.iv_driver_card)
        // The card photo is answered with a plain path under PATH, unlike the two-step id-card
        // sides.
        bind.answer(Intent().putExtra(SelectPhotoDialog.PATH, Users.photo("card")))
        bind.click(R.id.tv_next)

        val pwd = open(SetTradePwdActivity::class.java, bind.next())
        // The same six digits are entered twice into et_code before tv_finish.
        pwd.type(R.id.et_code, "135790")
        pwd.type(R.id.et_code, "135790")
        pwd.click(R.id.tv_finish)
        assertEquals(FinishSettingActivity::class.java.name, pwd.next().component!!.className)
        assertTrue(servers.driver("10001")!!.get("hasBankCard").asBoolean)
        assertTrue(servers.driver("10001")!!.get("hasPayPassword").asBoolean)

        val card = open(MyBankCardActivity::class.java)
        assertEquals("工商银行", card.text(R.id.tv_bank_name))
        // Only the trailing 2020 of the card number is checked.
        assertTrue(card.text(R.id.tv_bank_card).endsWith("2020"))
        // changing the card starts from the owner the wallet knows
        val change = open(ChangeBankCardActivity::class.java)
        // The test polls until the owner name is filled in, and then the id card field must be
        // disabled.
        TestSupport.idleUntil { change.text(R.id.et_name) == "张师傅" }
        assertFalse(change.findViewById<android.view.View>(R.id.et_id_card).isEnabled)
    }
}
