package cn.kt.baselib.adapter;

import java.util.ArrayList;

/** The list adapter the pages use; its rows are all of the one type ITEM_TYPE (no header rows). */
public abstract class HFRecyclerAdapter<T> extends BaseAdapter<T> {
    public static final int ITEM_TYPE = 0;

    public HFRecyclerAdapter(ArrayList<T> mData, int layoutRes) {
        super(mData, layoutRes);
    }

    public int getHeaderCount() {
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return ITEM_TYPE;
    }
}
