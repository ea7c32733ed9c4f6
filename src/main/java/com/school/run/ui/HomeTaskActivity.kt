/*
 * Shows the task hall with two tabs, plain orders and assigned orders. Each tab holds a
 * TaskListFragment created from its tab position. A lazily built FragmentPagerAdapter supplies the
 * pages and their titles, and the tab layout is bound to the pager once the adapter is in place.
 */
package com.school.run.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import cn.kt.baselib.activity.TitleActivity
import com.logistics.hs.R
import com.school.run.ui.task.TaskListFragment
import kotlinx.android.synthetic.main.activity_home_task.*

class HomeTaskActivity : TitleActivity() {

    // The array order sets the position passed to newInstance: 0 is the first title and 1 is the
    // second.
    private val titles = arrayOf("普通订单", "指定订单")
    private val pageAdapter by lazy {
        object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return TaskListFragment.newInstance(position)
            }

            override fun getCount(): Int {
                return titles.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return titles[position]
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home_task)
        setTitle("任务大厅")

        // A limit equal to the page count keeps both list pages alive, so switching tabs does not
        // recreate either one.
        mViewPager_t.offscreenPageLimit = titles.size
        mViewPager_t.adapter = pageAdapter
        // Bound after the adapter is set, so the pager already has its pages and titles.
        mTabLayout_t.setViewPager(mViewPager_t)
    }
}
