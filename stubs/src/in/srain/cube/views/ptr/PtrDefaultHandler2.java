package in.srain.cube.views.ptr;

import android.view.View;

/**
 * Stand-in for ultra-ptr's PtrDefaultHandler2 (the served ultra-ptr lacks load-more): a pull down
 * refreshes when the content is at its top, a pull up loads more when it is at its bottom.
 */
public abstract class PtrDefaultHandler2 {
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return !content.canScrollVertically(-1);
    }

    public boolean checkCanDoLoadMore(PtrFrameLayout frame, View content, View footer) {
        return !content.canScrollVertically(1);
    }

    public abstract void onRefreshBegin(PtrFrameLayout frame);

    public abstract void onLoadMoreBegin(PtrFrameLayout frame);
}
