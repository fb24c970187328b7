package in.srain.cube.views.ptr;

/**
 * Stand-in for ultra-ptr's PtrUIHandler (the served ultra-ptr lacks load-more): a view told when a
 * pull-down refresh begins and completes.
 */
public interface PtrUIHandler {
    /**
     * Unlike ultra-ptr, this declares no reset, prepare or position callbacks.
     */
    void onUIRefreshBegin(PtrFrameLayout frame);

    void onUIRefreshComplete(PtrFrameLayout frame);
}
