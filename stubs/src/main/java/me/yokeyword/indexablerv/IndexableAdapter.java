// Stand-in for indexablerv's IndexableAdapter (its support-library version isn't served).
// The entries sorted by the pinyin of their index text, a title row before each initial (A-Z, then "#"
// for the rest), and the view holders the subclass makes for both kinds of row.
package me.yokeyword.indexablerv;

import android.icu.text.Transliterator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class IndexableAdapter<T extends IndexableEntity> {
    public interface OnItemContentClickListener<T> {
        void onItemClick(View v, int originalPosition, int currentPosition, T entity);
    }

    private static final int TITLE = 0, CONTENT = 1;

    private final List<T> datas = new ArrayList<>();
    /** Each row: a title (String) or the entry's index in datas (Integer). */
    private final List<Object> rows = new ArrayList<>();
    private OnItemContentClickListener<T> contentClickListener;

    final RecyclerView.Adapter<RecyclerView.ViewHolder> rowAdapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        @Override public int getItemCount() { return rows.size(); }

        @Override public int getItemViewType(int position) { return rows.get(position) instanceof String ? TITLE : CONTENT; }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return viewType == TITLE ? onCreateTitleViewHolder(parent) : onCreateContentViewHolder(parent);
        }

        @Override public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            Object row = rows.get(position);
            if (row instanceof String) {
                onBindTitleViewHolder(holder, (String) row);
                return;
            }
            final int original = (Integer) row;
            final T entity = datas.get(original);
            onBindContentViewHolder(holder, entity);
            holder.itemView.setOnClickListener(v -> {
                if (contentClickListener != null) contentClickListener.onItemClick(v, original, holder.getAdapterPosition(), entity);
            });
        }
    };

    public abstract RecyclerView.ViewHolder onCreateTitleViewHolder(ViewGroup parent);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent);

    public abstract void onBindTitleViewHolder(RecyclerView.ViewHolder holder, String indexTitle);

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, T entity);

    public void setDatas(List<T> datas) {
        this.datas.clear();
        this.datas.addAll(datas);
        // android.icu's Transliterator exists only from API 29, so setDatas here needs Android 10
        // or later, which indexablerv's own pinyin conversion does not.
        Transliterator toLatin = Transliterator.getInstance("Han-Latin; Latin-ASCII");
        List<String> pinyins = new ArrayList<>();
        List<Integer> order = new ArrayList<>();
        for (int i = 0; i < datas.size(); i++) {
            String text = datas.get(i).getFieldIndexBy();
            pinyins.add(text == null ? "" : toLatin.transliterate(text).toUpperCase());
            order.add(i);
        }
        Collections.sort(order, (a, b) -> {
            String pa = pinyins.get(a), pb = pinyins.get(b);
            boolean ha = initialOf(pa).equals("#"), hb = initialOf(pb).equals("#");
            return ha != hb ? (ha ? 1 : -1) : pa.compareTo(pb);
        });
        rows.clear();
        String last = null;
        for (int i : order) {
            String initial = initialOf(pinyins.get(i));
            if (!initial.equals(last)) rows.add(last = initial);
            rows.add(i);
        }
        rowAdapter.notifyDataSetChanged();
    }

    public void setOnItemContentClickListener(OnItemContentClickListener<T> listener) {
        contentClickListener = listener;
    }

    private static String initialOf(String pinyin) {
        char c = pinyin.isEmpty() ? '#' : pinyin.charAt(0);
        return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
    }
}
