/*
 * WheelAdapter turns adapter positions into labels through labelIndex: with cycle on, it reports
 * CYCLE_COUNT rows and wraps with position % size; with cycle off, it adds wheelSize/2 blank rows
 * above and below the labels. setSelection works out which adapter row must sit on top so that the
 * chosen label lands in the middle band. It keeps that row in mPendingTop, which layoutChildren
 * applies again until rows actually exist. The scroll listener recolours rows on every scroll and
 * calls settle once scrolling stops. onMeasure fixes the height, and dispatchDraw paints the bands
 * and dividers around the rows.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 可循环的滚轮选择器 (选时间用): a ListView of labels, wheelSize rows tall, that comes to rest
 * with one row in the middle band. With cycle enabled the labels repeat without end, so after
 * the last comes the first again. Rows fade (alpha gradual) the further they are from the
 * middle. When the wheel rests on a new label, the listener gets its index and text.
 */
public class CycleWheelView extends ListView {

    public interface WheelItemSelectedListener {
        void onItemSelected(int position, String label);
    }

    public static class CycleWheelViewException extends Exception {
        public CycleWheelViewException(String message) {
            super(message);
        }
    }

    /** 循环时 adapter 的总行数; 开始位置放在中间, 上下都滚不到头 */
    private static final int CYCLE_COUNT = 100000;

    private final List<String> mLabels = new ArrayList<>();
    private final WheelAdapter mAdapter = new WheelAdapter();
    private final Paint mPaint = new Paint();
    /**
     * Every row, the measured height and the snapping in settle all assume this single row height,
     * which is 40dp in pixels.
     */
    private int mItemHeight;
    private int mWheelSize = 3;
    private boolean mCycleEnable;
    private float mAlphaGradual = 0.7f;
    private int mLabelColor = 0xFF999999;
    private int mLabelSelectColor = 0xFF333333;
    private int mDividerColor = 0xFFDDDDDD;
    private int mDividerHeight = 1;
    private int mSolidColor = 0xFFFFFFFF;
    private int mSelectedSolidColor = 0xFFFFFFFF;
    /**
     * An index into mLabels, not an adapter position.
     */
    private int mSelection;
    /** setSelection 要放到顶上的行; 第一次真正排出行之前每次排版都再设一次 */
    private int mPendingTop = -1;
    private WheelItemSelectedListener mListener;

    public CycleWheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setDivider(null);
        setDividerHeight(0);
        setSelector(android.R.color.transparent);
        setAdapter(mAdapter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    // If settle has to snap, its smoothScrollBy ends in the idle state again, so
                    // settle runs a second time, now aligned, and only then reads the selection.
                    settle();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                refreshRows();
            }
        });
    }

    public void setLabels(List<String> labels) {
        mLabels.clear();
        mLabels.addAll(labels);
        mAdapter.notifyDataSetChanged();
        setSelection(0);
    }

    public void setWheelSize(int wheelSize) throws CycleWheelViewException {
        // The size must be odd and at least 3, so exactly one row sits in the middle with
        // wheelSize/2 rows above and below it.
        if (wheelSize < 3 || wheelSize % 2 == 0) {
            throw new CycleWheelViewException("Wheel Size Error , Must Be 3,5,7,9...");
        }
        mWheelSize = wheelSize;
        // With cycle off the adapter's row count depends on the wheel size, so the list has to
        // reload.
        mAdapter.notifyDataSetChanged();
        setSelection(mSelection);
        requestLayout();
    }

    public void setCycleEnable(boolean enable) {
        mCycleEnable = enable;
        mAdapter.notifyDataSetChanged();
        setSelection(mSelection);
    }

    /** 选中第 position 个标签, 它停在中间一行 */
    @Override
    public void setSelection(int position) {
        int size = mLabels.size();
        // The position is clamped into the label range: with 5 labels, 9 becomes 4 and -2 becomes
        // 0.
        mSelection = size == 0 ? 0 : Math.max(0, Math.min(size - 1, position));
        // With cycle on, the start is moved down to a multiple of size, so that row holds label 0.
        // Example: 7 labels, CYCLE_COUNT/2 = 50000, and 50000 % 7 = 6, which gives 49994.
        // Selecting 2 on a wheel of 3 then puts row 49995 on top, and the middle row 49996 % 7 =
        // 2. With cycle off, the wheelSize/2 blank rows already shift label mSelection into the
        // middle.
        int top = mCycleEnable && size > 0
                ? CYCLE_COUNT / 2 - (CYCLE_COUNT / 2) % size + mSelection - mWheelSize / 2
                : mSelection;
        mPendingTop = top;
        super.setSelection(top);
        refreshRows();
    }

    public String getSelectLabel() {
        // An empty label list yields an empty string instead of an index error.
        return mLabels.isEmpty() ? "" : mLabels.get(mSelection);
    }

    public void setAlphaGradual(float alphaGradual) {
        mAlphaGradual = alphaGradual;
        refreshRows();
    }

    public void setLabelColor(int color) {
        mLabelColor = color;
        refreshRows();
    }

    public void setLabelSelectColor(int color) {
        mLabelSelectColor = color;
        refreshRows();
    }

    /** 中间一行上下的分隔线 */
    public void setDivider(int color, int height) {
        mDividerColor = color;
        mDividerHeight = height;
        invalidate();
    }

    /** 整体底色和中间一行的底色 */
    public void setSolid(int unselectedSolidColor, int selectedSolidColor) {
        mSolidColor = unselectedSolidColor;
        mSelectedSolidColor = selectedSolidColor;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(WheelItemSelectedListener listener) {
        mListener = listener;
    }

    /** adapter 第 position 行的标签序号; 不循环时上下的空行返回 -1 */
    private int labelIndex(int position) {
        int size = mLabels.size();
        if (size == 0) {
            return -1;
        }
        if (mCycleEnable) {
            return position % size;
        }
        // Example: 3 labels on a wheel of 5 give 7 rows. Positions 0 and 1 are blank, 2 to 4 map
        // to labels 0 to 2, and 5 and 6 are blank.
        int index = position - mWheelSize / 2;
        return index >= 0 && index < size ? index : -1;
    }

    /** 停下后: 没对齐就滚到最近一行, 对齐了就记下选中的标签 */
    private void settle() {
        View first = getChildAt(0);
        if (first == null) {
            return;
        }
        // Example: with a row height of 120, a first row at top -50 gives offset 50, so the wheel
        // scrolls 50 back. A row at -80 is past half the height, so the wheel scrolls 40 forward
        // to the next row.
        int offset = -first.getTop();
        int topPosition = getFirstVisiblePosition() + offset / mItemHeight;
        offset %= mItemHeight;
        if (offset != 0) {
            if (offset < mItemHeight / 2) {
                smoothScrollBy(-offset, 100);
            } else {
                smoothScrollBy(mItemHeight - offset, 100);
            }
            return;
        }
        // The middle row is the top row plus wheelSize/2.
        int index = labelIndex(topPosition + mWheelSize / 2);
        // The listener fires only when the middle row holds a label that differs from the current
        // selection.
        if (index >= 0 && index != mSelection) {
            mSelection = index;
            refreshRows();
            if (mListener != null) {
                mListener.onItemSelected(index, mLabels.get(index));
            }
        }
    }

    /** 按离中间的远近给每行上色和透明度 */
    private void refreshRows() {
        int middle = getHeight() / 2;
        for (int i = 0; i < getChildCount(); i++) {
            // The cast holds because WheelAdapter only creates TextViews.
            TextView row = (TextView) getChildAt(i);
            int rowMiddle = (row.getTop() + row.getBottom()) / 2;
            // The distance is counted in whole rows from the view's centre, so the middle row gets
            // the selected colour. With alpha 0.7, a row two rows away gets 0.7² = 0.49.
            int distance = Math.round(Math.abs(rowMiddle - middle) / (float) mItemHeight);
            row.setTextColor(distance == 0 ? mLabelSelectColor : mLabelColor);
            row.setAlpha((float) Math.pow(mAlphaGradual, distance));
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The given height is ignored: the view is always wheelSize rows tall, for example 3 ×
        // 40dp = 120dp.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mItemHeight * mWheelSize, MeasureSpec.EXACTLY));
    }

    @Override
    protected void layoutChildren() {
        // 挂到窗口上时 ListView 可能按默认从第 0 行排, 这里把要选中的行再设一次
        if (mPendingTop >= 0 && mPendingTop < mAdapter.getCount()) {
            // Bounds-checked against the adapter, because the labels or the cycle setting may have
            // changed the row count since the row was stored.
            super.setSelection(mPendingTop);
        }
        super.layoutChildren();
        // The pending row is cleared only once rows are really laid out, so a layout pass with no
        // rows keeps it for the next pass.
        if (getChildCount() > 0) {
            mPendingTop = -1;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Row positions change on layout, so the colours and alpha are recomputed from the new
        // places.
        refreshRows();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // For example, a wheel of 5 with rows 120 px tall puts the middle band from 240 to 360.
        int top = mItemHeight * (mWheelSize / 2);
        int bottom = top + mItemHeight;
        mPaint.setColor(mSolidColor);
        // Both backgrounds are painted before super.dispatchDraw so the rows draw on top of them.
        // The dividers are painted after it so they lie over the rows.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(mSelectedSolidColor);
        canvas.drawRect(0, top, getWidth(), bottom, mPaint);
        super.dispatchDraw(canvas);
        mPaint.setColor(mDividerColor);
        canvas.drawRect(0, top, getWidth(), top + mDividerHeight, mPaint);
        canvas.drawRect(0, bottom - mDividerHeight, getWidth(), bottom, mPaint);
    }

    private class WheelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            if (mLabels.isEmpty()) {
                return 0;
            }
            // When not cycling, the count adds wheelSize - 1 blank rows, half above and half below
            // the labels.
            return mCycleEnable ? CYCLE_COUNT : mLabels.size() + mWheelSize - 1;
        }

        @Override
        public Object getItem(int position) {
            int index = labelIndex(position);
            // Blank padding rows show an empty string.
            return index < 0 ? "" : mLabels.get(index);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; only new ones get the fixed mItemHeight height
            // and the centred single-line style.
            TextView row = (TextView) convertView;
            if (row == null) {
                row = new TextView(parent.getContext());
                row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mItemHeight));
                row.setGravity(Gravity.CENTER);
                row.setSingleLine(true);
                row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            }
            row.setText((String) getItem(position));
            return row;
        }
    }
}
