/*
 * Lays the items out as fixed-height text rows in one vertical LinearLayout inside a ScrollView,
 * with mOffset blank rows at each end, and sizes the view to exactly 2 × mOffset + 1 rows. A
 * scroll position of index × mItemHeight then puts item index in the middle row, so scrollY and
 * the selected index convert by plain division. After the finger lifts, a 50 ms poll waits for the
 * scroll to stop, snaps to the nearest row, and reports the row if the selection changed.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器: a column of text rows that scrolls and comes to rest with one row in the middle,
 * between two lines. setOffset sets how many rows show above and below the middle one. When the
 * wheel comes to rest on a new row, the listener gets its index in the item list and its text.
 */
public class WheelView extends ScrollView {

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }

    private static final int COLOR_NORMAL = 0xFFBBBBBB;
    private static final int COLOR_SELECTED = 0xFF333333;

    private final LinearLayout mContainer;
    private final List<String> mItems = new ArrayList<>();
    private final Paint mLinePaint = new Paint();
    private int mOffset = 1;
    private int mItemHeight;
    private int mSelectedIndex;
    /**
     * -1 means nothing has been sampled yet; with over-scroll off, scrollY is never -1, so the
     * first check always waits one more round.
     */
    private int mLastScrollY = -1;
    private OnWheelViewListener mListener;

    /** 手指抬起后每 50ms 看一次, 停住了就对齐到最近的一行 */
    private final Runnable mScrollCheck = new Runnable() {
        @Override
        public void run() {
            int y = getScrollY();
            if (y != mLastScrollY) {
                mLastScrollY = y;
                postDelayed(this, 50);
                return;
            }
            mLastScrollY = -1;
            // For example, at density 3 a row is 120 px, so y = 190 gives 1.58, which rounds to 2,
            // and the wheel snaps to 240.
            int index = Math.round(y / (float) mItemHeight);
            // With an empty item list, size - 1 is -1, and the clamp ends at 0.
            index = Math.max(0, Math.min(mItems.size() - 1, index));
            if (y != index * mItemHeight) {
                smoothScrollTo(0, index * mItemHeight);
            }
            // The listener fires only when the index differs from the current one, so a snap back
            // onto the same row reports nothing.
            select(index);
        }
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Each row is 40 dp high; TestHost.spin computes the same value to scroll to a row.
        mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        addView(mContainer);
        mLinePaint.setColor(0xFFDDDDDD);
        mLinePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
    }

    public void setOffset(int offset) {
        mOffset = offset;
        fillRows();
    }

    public void setItems(List<String> items) {
        mItems.clear();
        mItems.addAll(items);
        // The selection resets to 0 without calling the listener, and scrollTo(0, 0) puts that
        // first item in the middle row.
        mSelectedIndex = 0;
        fillRows();
        scrollTo(0, 0);
    }

    public void setOnWheelViewListener(OnWheelViewListener listener) {
        mListener = listener;
    }

    /** 上下各 mOffset 个空行, 让第一项和最后一项也能停在中间 */
    private void fillRows() {
        mContainer.removeAllViews();
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createRow(""));
        }
        for (String item : mItems) {
            mContainer.addView(createRow(item));
        }
        for (int i = 0; i < mOffset; i++) {
            mContainer.addView(createRow(""));
        }
        refreshColors();
        requestLayout();
    }

    private TextView createRow(String text) {
        TextView tv = new TextView(getContext());
        tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mItemHeight));
        tv.setGravity(Gravity.CENTER);
        tv.setSingleLine(true);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    private void select(int index) {
        if (index != mSelectedIndex) {
            mSelectedIndex = index;
            refreshColors();
            if (mListener != null) {
                mListener.onSelected(index, mItems.get(index));
            }
        }
    }

    private void refreshColors() {
        // Child i shows item i - mOffset, so the highlighted child is mSelectedIndex + mOffset,
        // and the blank padding rows are never highlighted.
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            ((TextView) mContainer.getChildAt(i)).setTextColor(i == mSelectedIndex + mOffset ? COLOR_SELECTED : COLOR_NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is ignored: with mOffset 1 and 120 px rows, the wheel is
        // exactly 360 px high and shows three rows.
        int height = mItemHeight * (mOffset * 2 + 1);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // A new touch cancels any pending snap, so the snap never fights the finger.
            removeCallbacks(mScrollCheck);
            mLastScrollY = -1;
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(mScrollCheck);
            // Polling starts after the lift because a fling keeps scrolling on its own.
            postDelayed(mScrollCheck, 50);
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // 中间一行上下两条线, 不随内容滚动
        float top = getScrollY() + mItemHeight * mOffset;
        // The canvas in draw is in scrolled content coordinates, so adding getScrollY pins the two
        // lines to the middle row of the visible window.
        float bottom = top + mItemHeight;
        canvas.drawLine(0, top, getWidth(), top, mLinePaint);
        canvas.drawLine(0, bottom, getWidth(), bottom, mLinePaint);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the poll from reposting itself after the view leaves the window.
        removeCallbacks(mScrollCheck);
        super.onDetachedFromWindow();
    }
}
