package com.elbera.communityclient.utils;

import android.app.Fragment;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.elbera.communityclient.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Banner pager, declared in a layout as a fragment. In cycle mode the views carry a copy of the
 * last banner in front and of the first behind (C, A, B, C, A), and the pager jumps from a copy to
 * its original, so it turns round without end. With the wheel on it moves on by itself every
 * setTime milliseconds.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<String> infos = new ArrayList<String>();
    private List<View> indicators = new ArrayList<View>();
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ImageCycleViewListener mImageCycleViewListener;
    private CycleViewPagerHandler handler;
    private boolean isCycle = false;
    private boolean isWheel = false;
    private boolean isDragging = false;
    /**
     * Default gap of 5000 ms between automatic turns.
     */
    private int time = 5000;
    private int currentPosition = 0;

    /**
     * One fixed instance, so removeCallbacks can find and drop the pending turn.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Returning without reposting ends the loop when the wheel is off or the activity is
            // going.
            if (!isWheel || getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            if (!isDragging && imageViews.size() > 1) {
                // Leave a copy before adding one: on C,A,B,C,A at 4 the pager first goes to 1,
                // then turns to 2.
                jumpFromCopy();
                // Without cycle mode the modulo wraps from the last page to 0, e.g. 3 pages: 2
                // turns to 0.
                viewPager.setCurrentItem((currentPosition + 1) % imageViews.size(), true);
            }
            // Reposted even when the turn was skipped, so turning resumes after a drag.
            handler.postDelayed(this, time);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.view_cycle_viewpager, container, false);
        viewPager = (ViewPager) view.findViewById(R.id.cycle_pager);
        indicatorLayout = (LinearLayout) view.findViewById(R.id.cycle_indicator);
        viewPager.addOnPageChangeListener(this);
        handler = new CycleViewPagerHandler(getActivity());
        return view;
    }

    /**
     * @param views    the pages, in cycle mode with the two copies at the ends
     * @param list     one info per banner (not counting the copies), handed back on a click
     * @param listener told of clicks and page changes
     */
    public void setData(List<ImageView> views, List<String> list, ImageCycleViewListener listener) {
        mImageCycleViewListener = listener;
        imageViews.clear();
        imageViews.addAll(views);
        infos.clear();
        infos.addAll(list);

        // Dots for the real banners only: 5 views in cycle mode give 3; fewer than 3 in cycle mode
        // give none.
        int count = isCycle ? imageViews.size() - 2 : imageViews.size();
        // viewPager and indicatorLayout come from onCreateView, so setData must not run before it.
        indicatorLayout.removeAllViews();
        indicators.clear();
        int size = Utils.dip2px(getActivity(), 8);
        int margin = Utils.dip2px(getActivity(), 4);
        for (int i = 0; i < count; i++) {
            View dot = new View(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, 0, margin, 0);
            dot.setLayoutParams(params);
            indicatorLayout.addView(dot);
            indicators.add(dot);
        }

        viewPager.setAdapter(new CyclePagerAdapter());
        // Start on index 1, the first real banner, past the leading copy.
        currentPosition = isCycle && imageViews.size() > 2 ? 1 : 0;
        viewPager.setCurrentItem(currentPosition, false);
        showIndicator(currentPosition);
        if (isWheel) {
            startWheel();
        }
    }

    /**
     * Set before setData: the dot count and start page are read from this flag there.
     */
    public void setCycle(boolean isCycle) {
        this.isCycle = isCycle;
    }

    public boolean isCycle() {
        return isCycle;
    }

    /**
     * Turns the automatic turning on or off.
     */
    public void setWheel(boolean isWheel) {
        this.isWheel = isWheel;
        if (isWheel) {
            // Before onCreateView there is no handler, so this only records the flag; setData
            // starts the loop later.
            startWheel();
        } else if (handler != null) {
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Milliseconds between two automatic turns.
     */
    public void setTime(int time) {
        this.time = time;
        if (isWheel) {
            startWheel();
        }
    }

    public void setIndicatorCenter() {
        indicatorLayout.setGravity(Gravity.CENTER);
    }

    private void startWheel() {
        if (handler == null) {
            return;
        }
        // Dropping the pending turn first keeps a single loop, however often this is called.
        handler.removeCallbacks(runnable);
        handler.postDelayed(runnable, time);
    }

    /**
     * In cycle mode, moves from a copy at either end to the banner it copies, without animation.
     */
    private void jumpFromCopy() {
        int max = imageViews.size() - 1;
        if (!isCycle || max < 2) {
            return;
        }
        // 0 is the copy of the last banner, max the copy of the first: on C,A,B,C,A, 0 jumps to 3
        // and 4 to 1.
        if (currentPosition == 0) {
            viewPager.setCurrentItem(max - 1, false);
        } else if (currentPosition == max) {
            viewPager.setCurrentItem(1, false);
        }
    }

    /**
     * The page position with the copies taken as the banners they copy.
     */
    private int realPosition(int position) {
        int max = imageViews.size() - 1;
        if (isCycle && max >= 2) {
            if (position == 0) {
                return max - 1;
            } else if (position == max) {
                return 1;
            }
        }
        return position;
    }

    private void showIndicator(int position) {
        // Turns a view index into a dot index: on C,A,B,C,A, position 4 maps to 1 and dot 0.
        int selected = realPosition(position) - (isCycle && imageViews.size() > 2 ? 1 : 0);
        for (int i = 0; i < indicators.size(); i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
            indicators.get(i).setBackground(dot);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        currentPosition = position;
        showIndicator(position);
        if (mImageCycleViewListener != null) {
            mImageCycleViewListener.onPageChange(realPosition(position));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            isDragging = true;
        } else if (state == ViewPager.SCROLL_STATE_IDLE) {
            isDragging = false;
            // Jumping only once the pager is still keeps the swap out of sight.
            jumpFromCopy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    private class CyclePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView v = imageViews.get(position);
            // A view can have only one parent; addView throws if it still has its old one.
            if (v.getParent() != null) {
                ((ViewGroup) v.getParent()).removeView(v);
            }
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mImageCycleViewListener != null) {
                        // Read from the current page: on C,A,B,C,A at page 2 this gives position 2
                        // and infos index 1, banner B.
                        int position = realPosition(currentPosition);
                        int index = isCycle && imageViews.size() > 2 ? position - 1 : position;
                        mImageCycleViewListener.onImageClick(infos.get(index), position, view);
                    }
                }
            });
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view stays in imageViews, so it can be added again later.
            container.removeView((View) object);
        }
    }

    /**
     * Told of banner clicks (position counts the leading copy in cycle mode, so the first banner
     * is 1) and of page changes.
     */
    public interface ImageCycleViewListener {
        void onImageClick(String info, int position, View imageView);

        void onPageChange(int position);
    }
}
