/*
 * Draws five star paths side by side and fills each one in proportion to the rating, so 3.5 fills
 * three stars and half of the fourth. Measuring uses 20 dp stars with 4 dp gaps. onSizeChanged
 * then recomputes the size from the real bounds. A touch maps its x position to a whole star count
 * from 1 to 5.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 五角星评分条: five drawn stars, the rating (it may be fractional, e.g. 4.5) filled in orange.
 * When clickable (the default; android:clickable="false" in a layout makes it display-only) a
 * tap or drag sets a whole number of stars and tells the OnRatingChangeListener.
 */
public class RatingBar extends View {

    public interface OnRatingChangeListener {
        void onRatingChange(int RatingCount);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final int STAR_COUNT = 5;

    private float mStar;
    private float mStarSize;
    private float mStarPadding;
    private final Paint mEmptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mStarPath = new Path();
    private OnRatingChangeListener mListener;

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mStarSize = 20 * density;
        mStarPadding = 4 * density;
        mEmptyPaint.setColor(0xFFDDDDDD);
        mFillPaint.setColor(0xFFFFA200);
        setClickable(attrs.getAttributeBooleanValue(ANDROID_NS, "clickable", true));
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        mListener = listener;
    }

    public void setStar(float star) {
        // Values are clamped to 0..5, so -1 draws no fill and 7 draws five full stars.
        mStar = Math.max(0, Math.min(STAR_COUNT, star));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The natural width is five stars plus four gaps; resolveSize then honours an exact or
        // smaller limit from the parent.
        int width = (int) (STAR_COUNT * mStarSize + (STAR_COUNT - 1) * mStarPadding) + getPaddingLeft() + getPaddingRight();
        int height = (int) mStarSize + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 星的大小跟着给定的高度走, 但五颗星要放得下
        float byHeight = h - getPaddingTop() - getPaddingBottom();
        // Five stars plus four gaps of 0.2 star each span 5.8 star sizes. For example, 290 px of
        // usable width allows 50 px stars.
        float byWidth = (w - getPaddingLeft() - getPaddingRight()) / (STAR_COUNT + (STAR_COUNT - 1) * 0.2f);
        // The smaller of the two limits wins, and the size never drops below 1 px; the gap is then
        // kept at a fifth of the star.
        mStarSize = Math.max(1, Math.min(byHeight, byWidth));
        mStarPadding = mStarSize * 0.2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt on every draw because mStarSize can change after layout.
        buildStarPath();
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mStarSize) / 2;
        for (int i = 0; i < STAR_COUNT; i++) {
            float left = getPaddingLeft() + i * (mStarSize + mStarPadding);
            canvas.save();
            canvas.translate(left, top);
            canvas.drawPath(mStarPath, mEmptyPaint);
            // This is the fraction of star i to fill. For example, a rating of 3.5 gives 1 for
            // i=2, 0.5 for i=3 and 0 for i=4; clipping then fills only that left part of the
            // star's box.
            float fill = Math.max(0, Math.min(1, mStar - i));
            if (fill > 0) {
                canvas.clipRect(0, 0, mStarSize * fill, mStarSize);
                canvas.drawPath(mStarPath, mFillPaint);
            }
            canvas.restore();
        }
    }

    /** 一颗边长 mStarSize 的五角星, 左上角在 (0,0) */
    private void buildStarPath() {
        mStarPath.reset();
        float r = mStarSize / 2;
        float inner = r * 0.4f;
        for (int i = 0; i < 10; i++) {
            // Ten points alternate between the outer and inner radius every 36 degrees, starting
            // straight up at -90 degrees.
            double angle = Math.PI / 5 * i - Math.PI / 2;
            float radius = i % 2 == 0 ? r : inner;
            float x = r + (float) (radius * Math.cos(angle));
            float y = r + (float) (radius * Math.sin(angle));
            if (i == 0) {
                mStarPath.moveTo(x, y);
            } else {
                mStarPath.lineTo(x, y);
            }
        }
        mStarPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable() || !isEnabled()) {
            return false;
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
            // Each star plus its gap is one slot. For example, with 50 px stars and 10 px gaps, x
            // = 130 past the padding falls in slot 2, so the count is 3.
            int count = (int) ((event.getX() - getPaddingLeft()) / (mStarSize + mStarPadding)) + 1;
            count = Math.max(1, Math.min(STAR_COUNT, count));
            // The int is compared with the float rating, so a fractional rating such as 3.5 always
            // counts as a change; the listener fires only when the value differs.
            if (count != mStar) {
                setStar(count);
                if (mListener != null) {
                    mListener.onRatingChange(count);
                }
            }
            if (action == MotionEvent.ACTION_DOWN) {
                // Keeps a scrolling parent from stealing a horizontal drag across the stars.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
        return true;
    }
}
