package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Flipboard's BottomSheetLayout (not served on Maven Central): a FrameLayout that
 * shows a sheet view at its bottom over a dimmed content; a tap on the dimmed content dismisses the
 * sheet (when the content's touches are intercepted, the default). Listeners hear each state change.
 */
public class BottomSheetLayout extends FrameLayout {
    public enum State {
        HIDDEN, PEEKED
    }

    public interface OnSheetStateChangeListener {
        void onSheetStateChanged(State state);
    }

    private final List<OnSheetStateChangeListener> mListeners = new ArrayList<>();
    private final View mDim;
    private View mSheetView;
    private boolean mInterceptContentTouch = true;

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDim = new View(context);
        mDim.setBackgroundColor(0x80000000);
        mDim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissSheet();
            }
        });
    }

    /**
     * The sheet appears at once with no slide, and it never goes past PEEKED, unlike Flipboard's
     * layout, which can be dragged to EXPANDED.
     */
    public void showWithSheetView(View sheetView) {
        if (mSheetView != null) {
            removeView(mDim);
            removeView(mSheetView);
        }
        mSheetView = sheetView;
        mDim.setClickable(mInterceptContentTouch);
        addView(mDim, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ViewGroup.LayoutParams lp = sheetView.getLayoutParams();
        addView(sheetView, new LayoutParams(LayoutParams.MATCH_PARENT,
                lp == null ? LayoutParams.WRAP_CONTENT : lp.height, Gravity.BOTTOM));
        notifyState(State.PEEKED);
    }

    public void dismissSheet() {
        if (mSheetView == null) {
            return;
        }
        removeView(mDim);
        removeView(mSheetView);
        mSheetView = null;
        notifyState(State.HIDDEN);
    }

    public boolean isSheetShowing() {
        return mSheetView != null;
    }

    /** Whether the content under a shown sheet is kept from touches (a tap on it dismisses the sheet). */
    public void setInterceptContentTouch(boolean interceptContentTouch) {
        mInterceptContentTouch = interceptContentTouch;
        mDim.setClickable(interceptContentTouch);
    }

    public void addOnSheetStateChangeListener(OnSheetStateChangeListener listener) {
        mListeners.add(listener);
    }

    private void notifyState(State state) {
        for (OnSheetStateChangeListener listener : new ArrayList<>(mListeners)) {
            listener.onSheetStateChanged(state);
        }
    }
}
