package com.elbera.communityclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.elbera.communityclient.model.News;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页滚动公告: shows one notice at a time, and every few seconds the next one slides up from
 * below. Each time a notice shows, its index in the list goes to the OnShowClickListener, so a
 * click on the view can open the notice being shown.
 */
public class VerticalScrollTextView extends TextView {

    public interface OnShowClickListener {
        void OnShowClick(int i);
    }

    private static final long INTERVAL = 3000;

    private List<News> mList = new ArrayList<>();
    private int mIndex;
    private OnShowClickListener mListener;

    private final Runnable mNext = new Runnable() {
        @Override
        public void run() {
            // After the last notice it wraps to the first.
            mIndex = (mIndex + 1) % mList.size();
            show();
            // Reposts itself, one switch every INTERVAL (3 s), until removed.
            postDelayed(this, INTERVAL);
        }
    };

    public VerticalScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnShowClickListener(OnShowClickListener listener) {
        mListener = listener;
    }

    /** 调用方之后会清空并重填它的列表, 所以这里留一份拷贝 */
    public void setList(List<News> list) {
        mList = new ArrayList<>(list);
    }

    /** 从第一条开始重新轮播 */
    public void updateUI() {
        // Removing first keeps one pending switch; otherwise each call would start another loop.
        removeCallbacks(mNext);
        mIndex = 0;
        if (mList.isEmpty()) {
            setText("");
            return;
        }
        show();
        // A single notice stays still, with no switch loop.
        if (mList.size() > 1) {
            postDelayed(mNext, INTERVAL);
        }
    }

    private void show() {
        setText(mList.get(mIndex).getTitle());
        // Slides in from one full height below to its place over 500 ms.
        TranslateAnimation in = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
        in.setDuration(500);
        startAnimation(in);
        if (mListener != null) {
            mListener.OnShowClick(mIndex);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes switching on reattach without going back to the first notice.
        removeCallbacks(mNext);
        if (mList.size() > 1) {
            postDelayed(mNext, INTERVAL);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops switching while off-window, so the posted runnable no longer runs.
        removeCallbacks(mNext);
        super.onDetachedFromWindow();
    }
}
