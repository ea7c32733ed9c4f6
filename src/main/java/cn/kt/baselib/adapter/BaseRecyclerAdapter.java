package cn.kt.baselib.adapter;

import java.util.ArrayList;

/** A plain list adapter (see BaseAdapter). */
public abstract class BaseRecyclerAdapter<T> extends BaseAdapter<T> {

    public BaseRecyclerAdapter(ArrayList<T> mData, int layoutRes) {
        super(mData, layoutRes);
    }
}
