package cn.kt.baselib.fragment

import android.support.v4.app.FragmentActivity
import com.logistics.hs.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BaseFragmentTest {

    class Page : BaseFragment() {
        var firstVisible = 0

        override fun contentViewId() = R.layout.base_fragment_recycler

        override fun onFirstVisibleToUser() {
            firstVisible++
        }
    }

    private fun show(page: Page): FragmentActivity {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        return activity
    }

    @Test
    fun aPageIsToldOnceWhenItIsFirstSeen() {
        val page = Page()
        show(page)
        assertEquals(1, page.firstVisible)

        page.onPause()
        page.onResume()
        assertEquals(1, page.firstVisible)
    }

    @Test
    fun aPagerPageNotYetShownWaitsUntilItIs() {
        val page = Page()
        page.userVisibleHint = false
        show(page)
        assertEquals(0, page.firstVisible)

        page.userVisibleHint = true
        assertEquals(1, page.firstVisible)
    }
}
