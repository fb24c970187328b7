package me.xdj.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for xdj's MultiStateView (not served on Maven Central): a FrameLayout that shows one of
 * its states: 10001 its content (the child given in XML), 10002 loading, 10003 empty, 10004 fail.
 * The layouts of the last three come from the XML attributes msv_loadingView, msv_emptyView and
 * msv_failView; each is inflated the first time its state is set, and the inflate listener is told.
 */
public class MultiStateView extends FrameLayout {
    public interface OnInflateListener {
        void onInflate(int viewState, View view);
    }

    private static final int STATE_CONTENT = 10001;

    private final SparseIntArray mLayouts = new SparseIntArray();
    private final SparseArray<View> mStateViews = new SparseArray<>();
    private OnInflateListener mOnInflateListener;

    public MultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if ("msv_loadingView".equals(name)) {
                mLayouts.put(10002, attrs.getAttributeResourceValue(i, 0));
            } else if ("msv_emptyView".equals(name)) {
                mLayouts.put(10003, attrs.getAttributeResourceValue(i, 0));
            } else if ("msv_failView".equals(name)) {
                mLayouts.put(10004, attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            mStateViews.put(STATE_CONTENT, getChildAt(0));
        }
    }

    public void setOnInflateListener(OnInflateListener listener) {
        mOnInflateListener = listener;
    }

    public void setViewState(int state) {
        View shown = mStateViews.get(state);
        if (shown == null && mLayouts.get(state) != 0) {
            shown = LayoutInflater.from(getContext()).inflate(mLayouts.get(state), this, false);
            addView(shown);
            mStateViews.put(state, shown);
            if (mOnInflateListener != null) {
                mOnInflateListener.onInflate(state, shown);
            }
        }
        if (shown == null) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(getChildAt(i) == shown ? VISIBLE : GONE);
        }
    }
}
