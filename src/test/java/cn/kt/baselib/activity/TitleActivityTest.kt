package cn.kt.baselib.activity

import android.app.Dialog
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import com.logistics.hs.R
import io.reactivex.disposables.Disposables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class TitleActivityTest {

    class Screen : TitleActivity() {
        var finishedRequests = 0

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.base_fragment_recycler)
            setTitle("扣款明细")
        }

        override fun onRequestFinish() {
            finishedRequests++
        }
    }

    @Test
    fun theTitleBarShowsTheTitleAboveTheScreenAndBackClosesIt() {
        val screen = Robolectric.buildActivity(Screen::class.java).setup().get()

        assertEquals("扣款明细", screen.findViewById<TextView>(R.id.base_title)!!.text.toString())
        assertEquals("扣款明细", screen.titleView.text.toString())
        screen.title = "统计中心"
        assertEquals("统计中心", screen.titleView.text.toString())
        // the screen's own layout sits under the bar
        assertTrue(screen.findViewById<android.view.View>(R.id.base_refresh) != null)

        screen.backView.performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun aRequestShowsOneLoadingDialogUntilItFinishesAndDiesWithTheScreen() {
        val controller = Robolectric.buildActivity(Screen::class.java).setup()
        val screen = controller.get()

        screen.showLoading(cancelable = false)
        screen.showDialog()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertEquals(1, ShadowDialog.getShownDialogs().size)

        screen.hideLoading()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        assertEquals(1, screen.finishedRequests)

        val request = Disposables.empty()
        screen.addDisposable(request)
        controller.destroy()
        assertTrue(request.isDisposed)
    }
}
