package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for ultra-ptr's PtrClassicFrameLayout (the served ultra-ptr lacks load-more): the app
 * always sets its own header, so this is the plain PtrFrameLayout.
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {
    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
