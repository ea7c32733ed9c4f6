/*
 * Shows the stored phone number, prefixed with "+" and the stored country code and masked by
 * hidePhone, inside the str_current_phone template with extra styling. Its button opens
 * ChangePhoneActivity.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.widget.TextView
import cn.kt.baselib.activity.TitleActivity
import cn.kt.baselib.utils.SpanStringBuilder
import cn.kt.baselib.utils.hidePhone
import com.logistics.hs.R
import com.tencent.mmkv.MMKV
import org.jetbrains.anko.startActivity

class MyPhoneActivity : TitleActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_phone)
        setTitle("手机号")
        findViewById<TextView>(R.id.tv_change_phone).setOnClickListener {
            startActivity<ChangePhoneActivity>()
        }

        getPhoneInfo()
    }

    private fun getPhoneInfo() {
        // The code defaults to "", so a missing code still gives "+ " followed by the masked
        // number.
        val phone =  MMKV.defaultMMKV().decodeString("userPhoneCode", "") +
                " " + MMKV.defaultMMKV().decodeString("userPhone").hidePhone()
        val fullStr = getString(R.string.str_current_phone, "+$phone")
        setPhoneStyle(fullStr)
    }

    private fun setPhoneStyle(text: String) {
        val tv = findViewById<TextView>(R.id.tv_phone)
        val sb = SpanStringBuilder(text)
        // Size 16 and the colour cover index 8 to the end, a fixed offset that relies on the
        // template's prefix length.
        tv.text = sb.setFontSize(8, text.length, 16)
            .setColor(8, text.length)
            .build()
    }

}
