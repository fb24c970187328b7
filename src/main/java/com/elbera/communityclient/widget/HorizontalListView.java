package com.elbera.communityclient.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * 横向列表: every row of the adapter laid side by side in a horizontally scrolling strip, built
 * again (reusing the row views) whenever the adapter's data changes. A tap on a row goes to the
 * OnItemClickListener with the row's position and id; this view is not an AdapterView, so the
 * listener's parent argument is null.
 */
public class HorizontalListView extends HorizontalScrollView {

    private final LinearLayout mContainer;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnItemClickListener;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillRows();
        }

        @Override
        public void onInvalidated() {
            fillRows();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The container wraps its content width, so the strip can grow wider than this view and
        // scroll.
        addView(mContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            // The old adapter is unregistered so its later changes no longer refill this strip.
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        // Cleared so the new adapter is never handed the old adapter's views as convertView.
        mContainer.removeAllViews();
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        fillRows();
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private void fillRows() {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        for (int i = 0; i < count; i++) {
            // The child already at index i is offered for reuse.
            View old = i < mContainer.getChildCount() ? mContainer.getChildAt(i) : null;
            View row = mAdapter.getView(i, old, mContainer);
            // The child is swapped only when the adapter returned a different view, so reused rows
            // stay in place.
            if (row != old) {
                if (old != null) {
                    mContainer.removeViewAt(i);
                }
                mContainer.addView(row, i);
            }
            final int position = i;
            // Set again on every fill so each row's click reports its current position.
            row.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, v, position, mAdapter.getItemId(position));
                    }
                }
            });
        }
        // If the count shrank, the extra rows are dropped from the end; a count of 0 empties the
        // strip.
        while (mContainer.getChildCount() > count) {
            mContainer.removeViewAt(mContainer.getChildCount() - 1);
        }
    }
}
