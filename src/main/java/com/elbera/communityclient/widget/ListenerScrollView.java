/*
 * Reports every scroll-position change of a ScrollView to one optional listener, after the base
 * class has handled the change itself.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置的 ScrollView: each scroll change goes to the listener (title bar fading etc.).
 */
public class ListenerScrollView extends ScrollView {

    /**
     * The arguments are the new and old horizontal and vertical scroll offsets, in pixels.
     */
    public interface onScrollChanged {
        void onChanged(int l, int t, int oldl, int oldt);
    }

    private onScrollChanged mListener;

    public ListenerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A new listener replaces the old one, and passing null stops the callbacks.
     */
    public void setOnChangeListener(onScrollChanged listener) {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mListener != null) {
            mListener.onChanged(l, t, oldl, oldt);
        }
    }
}
