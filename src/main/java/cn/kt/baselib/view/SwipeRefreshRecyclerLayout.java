/*
 * A SwipeRefreshLayout whose single child is a vertical LinearLayout holding a RecyclerView over a
 * footer TextView. The library's refresh callback and a scroll listener on the list both feed one
 * OnRefreshListener: a pull calls onRefresh, and reaching the bottom in Mode.Both calls
 * onLoadMore. The loadingMore flag latches after each load-more call. Only setRefreshing(false)
 * resets it, so the caller must make that call after a page arrives as well as after a refresh.
 */
package cn.kt.baselib.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A list under pull-to-refresh. In Mode.Both, scrolling to the end of the list asks for the next
 * page (OnRefreshListener.onLoadMore) once until setRefreshing(false); Mode.Top only refreshes.
 * setLoadMoreText shows a line under the list ("" hides it).
 */
public class SwipeRefreshRecyclerLayout extends SwipeRefreshLayout {

    public enum Mode { Top, Both }

    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private final RecyclerView recyclerView;
    private final TextView loadMoreView;
    private Mode mode = Mode.Both;
    private OnRefreshListener onRefreshListener;
    /**
     * This flag is true from an onLoadMore call until the next setRefreshing(false), and it blocks
     * further load-more calls in between.
     */
    private boolean loadingMore;

    public SwipeRefreshRecyclerLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshRecyclerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        recyclerView = new RecyclerView(context);
        // A height of 0 with weight 1 gives the list all the height the footer leaves free,
        // keeping the footer pinned below it.
        content.addView(recyclerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        loadMoreView = new TextView(context);
        loadMoreView.setGravity(Gravity.CENTER);
        // These padding values are raw pixels, not dp.
        loadMoreView.setPadding(0, 24, 0, 24);
        loadMoreView.setVisibility(View.GONE);
        content.addView(loadMoreView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The wrapper looks up onRefreshListener on each pull, so a listener set later is still
        // reached, and a pull with none set does nothing.
        super.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (onRefreshListener != null) {
                    onRefreshListener.onRefresh();
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // All conditions must hold: a downward scroll (dy > 0), Mode.Both, no load already
                // latched, no refresh running, and the list unable to scroll further down. A list
                // too short to scroll reports no dy > 0 and so never asks for more.
                if (dy > 0 && mode == Mode.Both && !loadingMore && !isRefreshing()
                        && !view.canScrollVertically(1) && onRefreshListener != null) {
                    loadingMore = true;
                    onRefreshListener.onLoadMore();
                }
            }
        });
    }

    @Override
    public boolean canChildScrollUp() {
        // The direct child is the LinearLayout, not the list, so the check is made on the list
        // itself. A pull therefore starts only when the list is scrolled to its top.
        return recyclerView.canScrollVertically(-1);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        super.setRefreshing(refreshing);
        if (!refreshing) {
            // Turning refreshing off also ends a pending load-more, which lets the next
            // bottom-of-list scroll ask again.
            loadingMore = false;
        }
    }

    public void setLoadMoreText(String text) {
        loadMoreView.setText(text);
        // Both null and empty text hide the footer, and any other text shows it.
        loadMoreView.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public OnRefreshListener getOnRefreshListener() {
        return onRefreshListener;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        onRefreshListener = listener;
    }

    public RecyclerView.LayoutManager getLayoutManager() {
        return recyclerView.getLayoutManager();
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
    }

    public RecyclerView.Adapter getAdapter() {
        return recyclerView.getAdapter();
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recyclerView.setAdapter(adapter);
    }
}
