/*
 * Rows come from mData by position. onCreateViewHolder inflates layoutRes and records the parent's
 * context. onBindViewHolder attaches a click handler for that position and then passes the item to
 * the subclass's onBind. The click listener can be set as an OnItemClickListener or as a Kotlin
 * function of (View, Integer). Both forms store the same listener field, so the last one set wins.
 */
package cn.kt.baselib.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import cn.kt.baselib.adapter.util.ViewHolder;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * A list adapter over mData: each row is inflated from layoutRes and filled by onBind; a tap on a
 * row goes to the item click listener with the row's position.
 */
public abstract class BaseAdapter<T> extends RecyclerView.Adapter<ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * The adapter holds the caller's list itself, not a copy, so a change to that list shows only
     * after a notify call.
     */
    protected ArrayList<T> mData;
    private final int layoutRes;
    /**
     * Set on attach and on each row creation; it stays null until one of them has run.
     */
    private Context context;
    private OnItemClickListener listener;

    public BaseAdapter(ArrayList<T> mData, int layoutRes) {
        this.mData = mData;
        this.layoutRes = layoutRes;
    }

    public abstract void onBind(ViewHolder holder, int position, T data);

    public Context getContext() {
        return context;
    }

    public List<T> getData() {
        return mData;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setOnItemClick(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Wraps the listener current at this call in a function, or returns null when none is set. A
     * listener set later does not change an already returned wrapper.
     */
    public Function2<View, Integer, Unit> getOnItemClickListener() {
        final OnItemClickListener l = listener;
        return l == null ? null : new Function2<View, Integer, Unit>() {
            @Override
            public Unit invoke(View view, Integer position) {
                l.onItemClick(view, position);
                return Unit.INSTANCE;
            }
        };
    }

    /**
     * A null function clears the listener.
     */
    public void setOnItemClickListener(final Function2<View, Integer, Unit> f) {
        listener = f == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                f.invoke(view, position);
            }
        };
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        context = recyclerView.getContext();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        return new ViewHolder(LayoutInflater.from(context).inflate(layoutRes, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // The handler reads listener at tap time, so a listener set after binding still receives
        // the tap, with the position captured at bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(v, position);
                }
            }
        });
        onBind(holder, position, mData.get(position));
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }
}
