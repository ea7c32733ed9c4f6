/*
 * Shows the wallet orders as swipeable tabs: the titles array fixes both the tab count (three) and
 * the labels, and each page's fragment comes from OrderFragmentFactory by its position.
 */
package com.school.run.ui.user

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import kotlinx.android.synthetic.main.activity_re_order_list.*

class WalletOrderListActivity : TitleActivity() {
    private val titles = arrayOf("未结算", "已结算", "结算异常")
    // Lazy, so the adapter and supportFragmentManager are first touched in onCreate, after
    // super.onCreate has run.
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment = OrderFragmentFactory.factory.createFragment(position)
            override fun getCount(): Int = titles.size
            override fun getPageTitle(position: Int): CharSequence? = titles[position]
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_re_order_list)
        setTitle("我的订单")
        // Setting the limit to the tab count keeps all three pages alive, so switching tabs does
        // not recreate their fragments.
        mViewPager.offscreenPageLimit = titles.size
        mViewPager.adapter = pageAdapter
        mTabLayout.setViewPager(mViewPager)
    }
}
