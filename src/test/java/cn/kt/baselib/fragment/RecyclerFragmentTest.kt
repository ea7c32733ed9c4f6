package cn.kt.baselib.fragment

import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.adapter.util.ViewHolder
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.logistics.hs.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecyclerFragmentTest {

    class Rows(rows: ArrayList<String>) : HFRecyclerAdapter<String>(rows, android.R.layout.simple_list_item_1) {
        override fun onBind(holder: ViewHolder, position: Int, data: String) {
            holder.setText(android.R.id.text1, data)
        }
    }

    class ListPage : RecyclerFragment() {
        val rows = ArrayList<String>()
        val adapter = Rows(rows)
        var pages = 0

        override fun setAdapter() = adapter

        override fun loadMore() {
            pages++
        }
    }

    private fun show(page: ListPage) {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().visible().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, page).commitNow()
        page.setEmptyView(tip = "无数据", drawId = 0)
    }

    private fun SwipeRefreshRecyclerLayout.list(): RecyclerView =
        (0 until childCount).map { getChildAt(it) }.filterIsInstance<ViewGroup>()
            .first { it.getChildAt(0) is RecyclerView }.getChildAt(0) as RecyclerView

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theEmptyTipShowsWhileTheListHasNoRowsAndARowTapGivesItsPosition() {
        val page = ListPage()
        show(page)
        val empty = page.view!!.findViewById<View>(R.id.base_empty)!!
        page.adapter.notifyDataSetChanged()
        assertEquals(View.VISIBLE, empty.visibility)

        page.rows += listOf("甲", "乙", "丙")
        page.adapter.notifyDataSetChanged()
        idle()
        assertEquals(View.GONE, empty.visibility)

        var tapped = -1
        page.adapter.onItemClickListener = { _, position -> tapped = position }
        page.refreshLayout().list().findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        assertEquals(2, tapped)
    }

    @Test
    fun reachingTheEndAsksForTheNextPageOnceUntilTheRequestEnds() {
        val page = ListPage()
        show(page)
        page.rows += (1..60).map { "row $it" }
        page.adapter.notifyDataSetChanged()
        idle()
        val list = page.refreshLayout().list()

        list.scrollBy(0, 100_000)
        list.scrollBy(0, -50)
        list.scrollBy(0, 100)
        assertEquals(1, page.pages)

        page.refreshLayout().isRefreshing = false
        list.scrollBy(0, -50)
        list.scrollBy(0, 100)
        assertEquals(2, page.pages)

        page.refreshLayout().mode = SwipeRefreshRecyclerLayout.Mode.Top
        page.refreshLayout().isRefreshing = false
        list.scrollBy(0, -50)
        list.scrollBy(0, 100)
        assertEquals(2, page.pages)
    }
}
