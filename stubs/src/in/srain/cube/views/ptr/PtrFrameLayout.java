package in.srain.cube.views.ptr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ultra-ptr's PtrFrameLayout (the served ultra-ptr lacks load-more): a FrameLayout
 * around one content view. Pulling the content down past the header's height (when the handler
 * allows it) shows the header and starts a refresh; pulling it up starts a load-more;
 * refreshComplete() ends either and hides the header after the close duration.
 */
public class PtrFrameLayout extends FrameLayout {
    private final int mTouchSlop;
    private final List<PtrUIHandler> mUIHandlers = new ArrayList<>();
    private PtrDefaultHandler2 mPtrHandler;
    private View mHeaderView;
    private int mDurationToClose = 200;
    private boolean mPinContent;
    private boolean mRefreshing;
    private float mDownY;
    private boolean mDragging;

    private final Runnable mCloseHeader = new Runnable() {
        @Override
        public void run() {
            // The header is hidden at once when the delay ends, whereas ultra-ptr scrolls it back
            // over the close duration.
            mHeaderView.setVisibility(GONE);
            getContent().setTranslationY(0);
        }
    };

    public PtrFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeaderView != null) {
            removeView(mHeaderView);
        }
        mHeaderView = header;
        header.setVisibility(GONE);
        addView(header);
    }

    public void addPtrUIHandler(PtrUIHandler handler) {
        mUIHandlers.add(handler);
    }

    public void setDurationToClose(int duration) {
        mDurationToClose = duration;
    }

    /** When pinned, the content stays in place under the header instead of moving down. */
    public void setPinContent(boolean pinContent) {
        mPinContent = pinContent;
    }

    public void setPtrHandler(PtrDefaultHandler2 handler) {
        mPtrHandler = handler;
    }

    public void refreshComplete() {
        if (!mRefreshing) {
            return;
        }
        mRefreshing = false;
        if (mHeaderView != null && mHeaderView.getVisibility() == VISIBLE) {
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshComplete(this);
            }
            postDelayed(mCloseHeader, mDurationToClose);
        }
    }

    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != mHeaderView) {
                return getChildAt(i);
            }
        }
        return null;
    }

    private void startRefresh() {
        mRefreshing = true;
        if (mHeaderView != null) {
            removeCallbacks(mCloseHeader);
            mHeaderView.setVisibility(VISIBLE);
            if (!mPinContent) {
                getContent().setTranslationY(mHeaderView.getHeight());
            }
            for (PtrUIHandler handler : mUIHandlers) {
                handler.onUIRefreshBegin(this);
            }
        }
        mPtrHandler.onRefreshBegin(this);
    }

    private void startLoadMore() {
        mRefreshing = true;
        mPtrHandler.onLoadMoreBegin(this);
    }

    /** Follows a gesture; true once it has become a pull this layout handles. */
    private boolean track(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && !mRefreshing && mPtrHandler != null && getContent() != null) {
                    mDragging = dy > mTouchSlop && mPtrHandler.checkCanDoRefresh(this, getContent(), mHeaderView)
                            || dy < -mTouchSlop && mPtrHandler.checkCanDoLoadMore(this, getContent(), null);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mDragging = false;
                    // The pull is judged only on release, against the header's height (or four
                    // touch slops when the header is missing or unmeasured). Neither header nor
                    // content follows the finger during the drag, unlike ultra-ptr, where the
                    // header scrolls into view as the user pulls.
                    int distance = mHeaderView != null && mHeaderView.getHeight() > 0 ? mHeaderView.getHeight() : 4 * mTouchSlop;
                    if (dy > distance) {
                        startRefresh();
                    } else if (dy < -distance) {
                        startLoadMore();
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return track(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN && mPtrHandler != null;
    }
}
