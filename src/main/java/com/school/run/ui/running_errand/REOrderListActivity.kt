/*
 * Shows a tabbed order list: a SlidingTabLayout is bound to a ViewPager whose adapter builds one
 * ReplaceCarFragment per entry in titles and passes the tab index as its argument. onCreate must
 * set the layout before it touches mViewPager and mTabLayout. It must also attach the adapter
 * before setViewPager so that the tab strip can read the page count and titles.
 */
package com.school.run.ui.running_errand

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import cn.kt.baselib.activity.TitleActivity
import com.flyco.tablayout.SlidingTabLayout
import com.logistics.hs.R
import com.school.run.ui.replace_car.list.ReplaceCarFragment
import kotlinx.android.synthetic.main.activity_re_order_list.*

class REOrderListActivity : TitleActivity() {

    // Lazy, so the adapter and its supportFragmentManager lookup are only created when onCreate
    // first reads pageAdapter.
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {

            override fun getItem(position: Int): Fragment {

                // The position 0 to 3 is the tab index, so each fragment learns which title it
                // sits under.
                return ReplaceCarFragment.newInstance(position)
            }

            override fun getCount(): Int {
                // The tab count comes from titles, so adding an entry there adds a page without
                // touching the adapter.
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {

                return titles[position]
            }

        }
    }
    private val titles = arrayOf("全部", "待付款", "已完成", "已取消")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_re_order_list)
        setTitle("我的订单")

        // Set to 4 for four pages, so every page stays in memory and switching tabs never
        // recreates a fragment.
        mViewPager.offscreenPageLimit = titles.size
        mViewPager.adapter = pageAdapter
        mTabLayout.setViewPager(mViewPager)
    }


}
