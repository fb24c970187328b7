package me.xdj.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for xdj's SimpleMultiStateView (not served on Maven Central): the MultiStateView set up
 * from its XML attributes.
 */
public class SimpleMultiStateView extends MultiStateView {
    public SimpleMultiStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
