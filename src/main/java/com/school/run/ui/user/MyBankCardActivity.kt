/*
 * Shows the user's saved bank card in masked form and lets them change it through
 * ValidPhoneActivity. getData() reads the name, bank and card number from MMKV, decodes the name
 * and card, and masks them. It runs on create and again whenever the change flow returns
 * RESULT_OK, so the screen shows the newly saved card.
 */
package com.school.run.ui.user

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Base64
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.maskCardNo
import cn.kt.baselib.utils.maskName
import com.logistics.hs.R
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.startActivityForResult

class MyBankCardActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_bank_card)
        setTitle("银行卡")

        findViewById<TextView>(R.id.tv_change_card).setOnClickListener {
            // onActivityResult ignores request code 0 and only checks the result code.
            startActivityForResult<ValidPhoneActivity>(0, "type" to 2)
        }

        getData()
    }

    private fun getData() {
        //显示保存的银行卡信息（Base64 编码存储）
        val cardNo = MMKV.defaultMMKV().decodeString("bankCard","")
        val bankName = MMKV.defaultMMKV().decodeString("bankName","")
        val bankCardUserName = MMKV.defaultMMKV().decodeString("bankCardUserName","")
        // An empty or missing value skips decoding, and the field keeps its layout text.
        if (!bankCardUserName.isNullOrEmpty()) {
            val name = Base64.decode(bankCardUserName.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).toString(Charsets.UTF_8)
            findViewById<TextView>(R.id.tv_name).text = name.maskName()
        }
        // The bank name is shown as stored, with no decoding or masking.
        findViewById<TextView>(R.id.tv_bank_name).text = bankName
        if (!cardNo.isNullOrEmpty()) {
            val card = Base64.decode(cardNo.toByteArray(Charsets.UTF_8), Base64.NO_WRAP).toString(Charsets.UTF_8)
            findViewById<TextView>(R.id.tv_bank_card).text = card.maskCardNo()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The data reloads only on RESULT_OK; a cancelled change leaves the shown card as it was.
        if (resultCode == Activity.RESULT_OK) {
            getData()
        }
    }
}
