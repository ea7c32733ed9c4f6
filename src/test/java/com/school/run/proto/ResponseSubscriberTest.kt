/*
 * Drives RespSubscriber with canned JSON bodies and checks how it routes them. Code 0 goes to
 * onSuccess as typed data, while other codes go to onError and, when showToast is true, show the
 * server's message as a toast. The session codes used here open a single ReLoginDialog tagged
 * "lod" and set the static MApplication.isReLoginShowing flag, which blocks a second dialog.
 * Because that flag is static and outlives a test, reset clears it after each one.
 */
package com.school.run.proto

import android.os.Looper
import cn.kt.baselib.activity.BaseActivity
import cn.kt.baselib.callback.ActivityCallback
import com.school.run.application.MApplication
import com.school.run.models.Order
import com.school.run.net.RespSubscriber
import com.school.run.ui.user.dialogs.ReLoginDialog
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ResponseSubscriberTest {

    @After
    fun reset() {
        MApplication.isReLoginShowing = false
    }

    /**
     * Flowable.just emits synchronously on subscribe, so each assertion can follow its subscribe
     * call directly.
     */
    private fun reply(json: String) = Flowable.just(ResponseBody.create(MediaType.parse("application/json"), json))

    private fun screen() = Robolectric.buildActivity(BaseActivity::class.java).setup().get()

    /**
     * The dialog is shown through the fragment manager, so the main looper is idled before the
     * lookup by tag.
     */
    private fun BaseActivity.reLogin() = run {
        shadowOf(Looper.getMainLooper()).idle()
        supportFragmentManager.findFragmentByTag("lod")
    }

    class OrderReply(view: ActivityCallback, private val toast: Boolean = true) : RespSubscriber<Order>(view) {
        var order: Order? = null
        /**
         * Holds "code msg" from the last onError, so a silent subscriber's failure can be checked
         * without a toast.
         */
        var failed = ""

        override fun onSuccess(resp: Order?, msg: String?) {
            order = resp
        }

        override fun showToast() = toast

        override fun onError(code: Int, msg: String) {
            failed = "$code $msg"
            // Calling super keeps the base handling (toast or re-login), so this subclass only
            // records.
            super.onError(code, msg)
        }
    }

    @Test
    fun successHandsTheTypedDataAndOtherCodesTheServersMessage() {
        val screen = screen()
        val ok = OrderReply(screen)
        reply("""{"code":0,"msg":"ok","data":{"id":"7","orderNo":"N7"}}""").subscribe(ok)
        assertEquals("N7", ok.order!!.orderNo)

        reply("""{"code":500,"msg":"订单已取消"}""").subscribe(OrderReply(screen))
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast())

        val silent = OrderReply(screen, toast = false)
        reply("""{"code":501,"msg":"静默"}""").subscribe(silent)
        assertEquals("501 静默", silent.failed)
        // The latest toast is still the earlier message, so code 501 with showToast false produced
        // no new toast.
        assertEquals("订单已取消", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun anExpiredSessionAsksForLoginOnceInsteadOfAToast() {
        val screen = screen()
        reply("""{"code":40004,"msg":"token invalid"}""").subscribe(OrderReply(screen))
        assertTrue(screen.reLogin() is ReLoginDialog)
        assertNull(ShadowToast.getLatestToast())
        assertTrue(MApplication.isReLoginShowing)

        // A second screen gets no dialog, because isReLoginShowing is still true from the first.
        val other = screen()
        reply("""{"code":700,"msg":"relogin"}""").subscribe(OrderReply(other))
        assertNull(other.reLogin())
    }

    @Test
    fun aViewThatCannotShowTheDialogLeavesItForTheNextScreen() {
        val noScreen = object : ActivityCallback {
            override fun addDisposable(disposable: Disposable) {}
            override fun hideLoading() {}
            override fun showMessage(msg: String) {}
        }
        reply("""{"code":40001,"msg":"expired"}""").subscribe(OrderReply(noScreen))
        // With a callback that is not a BaseActivity the flag stays false, so the next real screen
        // can still show the dialog.
        assertFalse(MApplication.isReLoginShowing)

        val screen = screen()
        reply("""{"code":40001,"msg":"expired"}""").subscribe(OrderReply(screen))
        assertTrue(screen.reLogin() is ReLoginDialog)
    }

    @Test
    fun anEmptyReplyIsAFailedRequest() {
        val screen = screen()
        val subscriber = OrderReply(screen)
        reply("").subscribe(subscriber)
        assertNull(subscriber.order)
        // An empty body gives no typed data, so order stays null and the generic
        // ErrorMessages.requestErrorMsg is toasted.
        assertEquals(ErrorMessages.requestErrorMsg, ShadowToast.getTextOfLatestToast())
    }
}
