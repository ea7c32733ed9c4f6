package com.school.run.utils

import android.os.Looper
import com.school.pay.PaySuccessListener
import com.school.run.models.PayInfo
import com.tencent.mm.opensdk.openapi.IWXAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WeChatPayTest {
    private var successes = 0

    @After
    fun tearDown() = IWXAPI.setPaid(false)

    private fun payOnce() {
        WeChatPay.register(RuntimeEnvironment.getApplication(), "YOUR_WX_APP_ID")
        WeChatPay.setPaySuccessListener(object : PaySuccessListener {
            override fun onPaySuccess() {
                successes++
            }
        })
        WeChatPay.pay(PayInfo().apply { appId = "wx1"; prepayId = "p1"; sign = "s" })
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aPaymentWeChatLeavesUnpaidIsNotReportedAsSuccess() {
        payOnce()
        assertEquals(0, successes)
    }

    @Test
    fun aPaymentWeChatReportsPaidTellsTheListenerOnce() {
        IWXAPI.setPaid(true)
        payOnce()
        assertEquals(1, successes)
    }
}
