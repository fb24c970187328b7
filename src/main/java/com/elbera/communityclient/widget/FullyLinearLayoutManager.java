/*
 * Makes a linear RecyclerView report the full size of all its items. onMeasure measures every
 * item, then sums their lengths along the orientation and keeps the largest size across it. Only
 * an EXACTLY spec overrides the result. measureItem is package-level and shared with
 * FullyGridLayoutManager. It measures one item with its margins and decoration insets, writes the
 * result into the caller's two-slot array, and gives the view back to the recycler.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * 放在 ScrollView 里的 RecyclerView 用的 LinearLayoutManager: unless its size is given exactly, it
 * measures every item and makes the RecyclerView as long as all of them together.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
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
        int width = 0;
        int height = 0;
        int[] size = new int[2];
        // The same size array is overwritten on each pass, so it is read before the next
        // measureItem call.
        for (int i = 0; i < state.getItemCount(); i++) {
            measureItem(this, recycler, i, widthSpec, heightSpec, size);
            // Vertical: three items of 100x50 give height 150 and width 100, before padding.
            // Horizontal swaps the roles.
            if (getOrientation() == VERTICAL) {
                height += size[1];
                width = Math.max(width, size[0]);
            } else {
                width += size[0];
                height = Math.max(height, size[1]);
            }
        }
        width += getPaddingLeft() + getPaddingRight();
        height += getPaddingTop() + getPaddingBottom();
        // Unlike the grid, AT_MOST does not replace the width here. Only EXACTLY does, on either
        // axis.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        }
        setMeasuredDimension(width, height);
    }

    /** 量一项 (含 margin 和 decoration), 结果放进 size[0] 宽, size[1] 高 */
    static void measureItem(RecyclerView.LayoutManager manager, RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] size) {
        View view = recycler.getViewForPosition(position);
        // The cast needs the item view to carry RecyclerView.LayoutParams.
        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
        Rect decor = new Rect();
        // Fills decor with the insets that the item decorations add around this child.
        manager.calculateItemDecorationsForChild(view, decor);
        int horizontal = p.leftMargin + p.rightMargin + decor.left + decor.right;
        int vertical = p.topMargin + p.bottomMargin + decor.top + decor.bottom;
        // getChildMeasureSpec subtracts the margins and insets from the parent spec and applies
        // the item's own width or height param, which may be fixed, MATCH_PARENT or WRAP_CONTENT.
        view.measure(ViewGroup.getChildMeasureSpec(widthSpec, horizontal, p.width), ViewGroup.getChildMeasureSpec(heightSpec, vertical, p.height));
        // The margins and insets are added back, so size holds the full footprint of the item in
        // the list.
        size[0] = view.getMeasuredWidth() + horizontal;
        size[1] = view.getMeasuredHeight() + vertical;
        // The view goes back to the recycler only after its measured size has been read.
        recycler.recycleView(view);
    }
}
