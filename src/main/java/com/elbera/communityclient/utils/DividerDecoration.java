/*
 * Draws horizontal dividers between the rows of a RecyclerView. getItemOffsets leaves a gap of the
 * divider's height below each row that has a later row, and onDraw fills exactly that gap, using
 * the same position test. The Builder turns a dimension resource and a colour resource into the
 * pixel height and colour that the constructor takes.
 */
package com.elbera.communityclient.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A divider of a given height and colour below each row of a vertical list but the last.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final Paint paint = new Paint();

    private DividerDecoration(int height, int color) {
        this.height = height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION covers a view being removed. With 5 items, positions 0 to 3 get the gap and
        // position 4, the last, gets none.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Dividers span the list's width inside its left and right padding.
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the child's bottom margin, where the offset was reserved.
            int top = child.getBottom() + params.bottomMargin;
            c.drawRect(left, top, right, top + height, paint);
        }
    }

    public static class Builder {
        private final Context context;
        private int height;
        private int color;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The divider's height, a dimension resource.
         */
        public Builder setHeight(int dimenRes) {
            height = context.getResources().getDimensionPixelSize(dimenRes);
            return this;
        }

        /**
         * The divider's colour, a colour resource.
         */
        public Builder setColorResource(int colorRes) {
            color = context.getResources().getColor(colorRes);
            return this;
        }

        /**
         * A setter left uncalled leaves 0, which means no height or a fully transparent colour.
         */
        public DividerDecoration build() {
            return new DividerDecoration(height, color);
        }
    }
}
