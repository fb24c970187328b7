/*
 * Draws a copy of the current section's header over a ListView after the rows are drawn.
 * dispatchDraw finds the section of the first visible adapter row and asks the
 * SectionedBaseAdapter for that header view, reusing the last one. It measures and lays the header
 * out only when the section changes. It then draws the header at the top, shifted up as the next
 * section's header row comes near.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 组头吸顶的分组列表: with a SectionedBaseAdapter, the header of the section at the top of the
 * list stays drawn at the top while its rows scroll under it, and the next header pushes it up
 * and out. The pinned header is the adapter's own header view for that section, bound again each
 * time the top section changes.
 */
public class PinnedHeaderListView extends ListView {

    private SectionedBaseAdapter mAdapter;
    private View mHeader;
    private int mHeaderSection = -1;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Setting -1 makes the next draw rebind the header, because its content may change
            // even when the section number stays the same.
            mHeaderSection = -1;
        }

        @Override
        public void onInvalidated() {
            mHeaderSection = -1;
        }
    };

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        // Any other adapter still works as a plain list, but no header is pinned.
        mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
        }
        mHeader = null;
        mHeaderSection = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mAdapter == null || mAdapter.getCount() == 0 || getChildCount() == 0) {
            return;
        }
        // ListView positions include header views added with addHeaderView; subtracting them gives
        // the adapter position, and nothing is pinned while such a header is still on screen.
        int first = getFirstVisiblePosition() - getHeaderViewsCount();
        if (first < 0) {
            return;
        }
        int section = mAdapter.getSectionForPosition(first);
        if (section != mHeaderSection || mHeader == null) {
            mHeader = mAdapter.getSectionHeaderView(section, mHeader, this);
            mHeaderSection = section;
            measureHeader();
        }
        // 下一组的组头到了顶上时, 把当前组头推上去
        int offset = 0;
        int next = first + 1;
        if (next < mAdapter.getCount() && mAdapter.isSectionHeader(next) && getChildCount() > 1) {
            // Child 1 is the next section's header row. For example, with a header height of 40
            // and that row's top at 25, the offset is -15, which slides the pinned header up by 15
            // px.
            int nextTop = getChildAt(1).getTop();
            if (nextTop < mHeader.getMeasuredHeight()) {
                offset = nextTop - mHeader.getMeasuredHeight();
            }
        }
        canvas.save();
        canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
        canvas.clipRect(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
        mHeader.draw(canvas);
        canvas.restore();
    }

    private void measureHeader() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
        // Uses a fixed layout height when one is set, and otherwise the header's natural height.
        int heightSpec = lp != null && lp.height > 0
                ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        mHeader.layout(0, 0, mHeader.getMeasuredWidth(), mHeader.getMeasuredHeight());
    }
}
