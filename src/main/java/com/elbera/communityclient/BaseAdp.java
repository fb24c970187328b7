package com.elbera.communityclient;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the list adapters: holds the rows, the context and an inflater. Rows of any model type
 * are kept; datas.get(position) hands a row back as the type the subclass reads it as.
 */
public abstract class BaseAdp extends BaseAdapter {
    protected Context context;
    protected LayoutInflater mInflater;
    /**
     * Kept as Rows, not a typed List, so one adapter holds rows of any model type and each read
     * casts to the type the caller expects.
     */
    protected Rows datas = new Rows();

    public BaseAdp(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows and redraws the list.
     */
    public void setDatas(List<?> list) {
        // Clears even when list is null, so setDatas(null) empties the adapter.
        datas.clear();
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Adds a further page of rows after the ones shown and redraws the list.
     */
    public void appendDatas(List<?> list) {
        if (list != null) {
            datas.addAll(list);
        }
        notifyDataSetChanged();
    }

    public Rows getDatas() {
        return datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when rows are replaced or removed.
        return position;
    }

    /**
     * The adapter's rows.
     */
    public static class Rows {
        private final List<Object> items = new ArrayList<Object>();

        @SuppressWarnings("unchecked")
        public <T> T get(int position) {
            // Unchecked cast: a wrong T fails with ClassCastException only where the caller uses
            // the result.
            return (T) items.get(position);
        }

        /**
         * Rows holds no adapter, so after a remove the caller must call notifyDataSetChanged
         * itself.
         */
        public Object remove(int position) {
            return items.remove(position);
        }

        public void addAll(List<?> list) {
            items.addAll(list);
        }

        public void clear() {
            items.clear();
        }

        public int size() {
            return items.size();
        }
    }
}
