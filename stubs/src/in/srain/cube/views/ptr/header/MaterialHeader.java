package in.srain.cube.views.ptr.header;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * Stand-in for ultra-ptr's MaterialHeader (the served ultra-ptr lacks load-more): a spinning
 * progress circle, in the first colour of the scheme, shown while a refresh runs.
 */
public class MaterialHeader extends FrameLayout implements PtrUIHandler {
    private final ProgressBar mProgress;

    public MaterialHeader(Context context) {
        super(context);
        mProgress = new ProgressBar(context);
        mProgress.setVisibility(INVISIBLE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setColorSchemeColors(int[] colors) {
        // Only the first colour is used, unlike ultra-ptr, which cycles all.
        mProgress.setIndeterminateTintList(ColorStateList.valueOf(colors[0]));
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mProgress.setVisibility(VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mProgress.setVisibility(INVISIBLE);
    }
}
