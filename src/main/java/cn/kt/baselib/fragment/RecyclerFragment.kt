/*
 * onViewCreated asks the subclass for its adapter once and wires it into the
 * SwipeRefreshRecyclerLayout with a vertical linear layout manager. The layout's refresh and
 * load-more events arrive at onRefresh and onLoadMore, which forward to the two open hooks.
 */
package cn.kt.baselib.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import cn.kt.baselib.adapter.HFRecyclerAdapter
import cn.kt.baselib.view.SwipeRefreshRecyclerLayout
import com.logistics.hs.R

/**
 * A page holding one list ([setAdapter]) under pull-to-refresh ([pullDownRefresh]) with paging
 * ([loadMore]); while the list is empty the empty view (setEmptyView) shows instead.
 */
abstract class RecyclerFragment : BaseFragment(), SwipeRefreshRecyclerLayout.OnRefreshListener {

    abstract fun setAdapter(): HFRecyclerAdapter<*>

    open fun pullDownRefresh() {
    }

    open fun loadMore() {
    }

    override fun contentViewId(): Int = R.layout.base_fragment_recycler

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = setAdapter()
        val layout = refreshLayout()
        layout.layoutManager = LinearLayoutManager(context)
        layout.adapter = adapter
        layout.onRefreshListener = this
        // The empty view follows onChanged only, that is notifyDataSetChanged. Item-range
        // notifications leave it as it was, and before the first such call it keeps its layout
        // visibility.
        adapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() {
                view.findViewById<View>(R.id.base_empty)!!.visibility =
                    if (adapter.itemCount == 0) View.VISIBLE else View.GONE
            }
        })
    }

    /**
     * This reads the fragment's view, so it works only between onCreateView and onDestroyView.
     */
    fun refreshLayout(): SwipeRefreshRecyclerLayout = view!!.findViewById(R.id.base_refresh)!!

    /**
     * drawId is drawn above the text; 0 draws no picture.
     */
    fun setEmptyView(tip: String, drawId: Int) {
        view!!.findViewById<TextView>(R.id.base_empty)!!.apply {
            text = tip
            setCompoundDrawablesWithIntrinsicBounds(0, drawId, 0, 0)
        }
    }

    override fun onRefresh() = pullDownRefresh()

    override fun onLoadMore() = loadMore()
}
