package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.List;

/**
 * Stand-in for ConvenientBanner (not served on Maven Central): a ViewPager of one page per data
 * item, each made by a Holder from the creator, with a row of indicator images at the bottom;
 * startTurning(ms) moves to the next page (wrapping round) every ms milliseconds, and a tap on a
 * page reaches the item click listener with its position.
 */
public class ConvenientBanner<T> extends RelativeLayout {
    public enum PageIndicatorAlign {
        CENTER_HORIZONTAL
    }

    private final ViewPager mPager;
    private final LinearLayout mIndicator;
    private List<T> mDatas;
    private CBViewHolderCreator mHolderCreator;
    private int[] mIndicatorIds;
    private OnItemClickListener mOnItemClickListener;
    private long mTurningTime;

    private final Runnable mTurn = new Runnable() {
        @Override
        public void run() {
            int count = mPager.getAdapter() == null ? 0 : mPager.getAdapter().getCount();
            if (count > 1) {
                // From the last page this jumps back to page 0 with the pager's ordinary scroll,
                // whereas the library's looping pager goes round without a visible jump back.
                mPager.setCurrentItem((mPager.getCurrentItem() + 1) % count);
            }
            postDelayed(this, mTurningTime);
        }
    };

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mIndicator = new LinearLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.bottomMargin = (int) (8 * getResources().getDisplayMetrics().density);
        addView(mIndicator, lp);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndicator(position);
            }
        });
    }

    public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
        mHolderCreator = holderCreator;
        mDatas = datas;
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mDatas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<T> holder = (Holder<T>) mHolderCreator.createHolder();
                View page = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, mDatas.get(position));
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        if (mIndicatorIds != null) {
            setPageIndicator(mIndicatorIds);
        }
        return this;
    }

    /**
     * The turning goes on while the user touches the banner, whereas the library stops it on a
     * touch and starts it again when the finger lifts.
     */
    public ConvenientBanner startTurning(long autoTurningTime) {
        removeCallbacks(mTurn);
        mTurningTime = autoTurningTime;
        postDelayed(mTurn, autoTurningTime);
        return this;
    }

    /** ids[0] marks the other pages, ids[1] the page shown. */
    public ConvenientBanner setPageIndicator(int[] ids) {
        mIndicatorIds = ids;
        mIndicator.removeAllViews();
        int count = mDatas == null ? 0 : mDatas.size();
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            mIndicator.addView(dot);
        }
        showIndicator(mPager.getCurrentItem());
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        ((LayoutParams) mIndicator.getLayoutParams()).addRule(CENTER_HORIZONTAL);
        mIndicator.requestLayout();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
        return this;
    }

    private void showIndicator(int position) {
        for (int i = 0; i < mIndicator.getChildCount(); i++) {
            ((ImageView) mIndicator.getChildAt(i)).setImageResource(mIndicatorIds[i == position ? 1 : 0]);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mTurn);
        super.onDetachedFromWindow();
    }
}
