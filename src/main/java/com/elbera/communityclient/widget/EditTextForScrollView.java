package com.elbera.communityclient.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * 放在 ScrollView 里的多行输入框: while its own text can still scroll, the finger scrolls the text
 * instead of the page around it.
 */
public class EditTextForScrollView extends EditText {

    public EditTextForScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // The parent is told not to intercept only when the text itself can scroll; otherwise
            // the page scrolls as usual.
            if (canScrollVertically(1) || canScrollVertically(-1)) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // This is released on up or cancel, so the next gesture starts with the parent free to
            // intercept again.
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.onTouchEvent(event);
    }
}
