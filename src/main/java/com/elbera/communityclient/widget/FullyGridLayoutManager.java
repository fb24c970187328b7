/*
 * Measures a grid RecyclerView so that, unless the parent fixes its size, it is exactly as tall as
 * all its rows together. Each adapter item is measured at one cell's width through
 * FullyLinearLayoutManager.measureItem, which takes the view from the recycler and hands it back
 * afterwards. Items are grouped into rows of spanCount, and each row adds the height of its
 * tallest item. Auto-measure is switched off so that RecyclerView calls this onMeasure.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 放在 ScrollView 里的 RecyclerView 用的 GridLayoutManager: unless its height is given exactly, it
 * measures every item and makes the RecyclerView as tall as all its rows together.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /** 不用 RecyclerView 的自动测量, 由下面的 onMeasure 量出全部项 */
    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int spanCount = getSpanCount();
        // 每一格的宽是总宽的 1/spanCount
        int cellWidthSpec = widthSpec;
        if (widthMode != View.MeasureSpec.UNSPECIFIED) {
            // Integer division drops the remainder: a width of 1080 with 20 padding on each side
            // and 3 spans gives (1080 - 40) / 3 = 346. The max with 0 keeps the spec valid when
            // the padding is wider than the view.
            int cellWidth = (widthSize - getPaddingLeft() - getPaddingRight()) / spanCount;
            cellWidthSpec = View.MeasureSpec.makeMeasureSpec(Math.max(cellWidth, 0), View.MeasureSpec.EXACTLY);
        }
        int width = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int[] size = new int[2];
        int count = state.getItemCount();
        for (int i = 0; i < count; i++) {
            // The parent's heightSpec is handed to each item unchanged, so only the width is
            // narrowed to one cell.
            FullyLinearLayoutManager.measureItem(this, recycler, i, cellWidthSpec, heightSpec, size);
            rowWidth += size[0];
            rowHeight = Math.max(rowHeight, size[1]);
            // A row closes at its last column or at the last item. With 7 items in 3 spans, rows
            // close at i = 2, 5 and 6, so the last row holds a single item. With no items, the
            // height is only the padding.
            if (i % spanCount == spanCount - 1 || i == count - 1) {
                width = Math.max(width, rowWidth);
                height += rowHeight;
                rowWidth = 0;
                rowHeight = 0;
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // Under AT_MOST the width takes the full offered size, not the widest row. Only
        // UNSPECIFIED keeps the summed width.
        if (widthMode == View.MeasureSpec.EXACTLY || widthMode == View.MeasureSpec.AT_MOST) {
            width = widthSize;
        }
        // Height is replaced only under EXACTLY, so under AT_MOST the summed height can be larger
        // than heightSize.
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }
}
