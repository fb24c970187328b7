package com.elbera.communityclient;

import android.os.Bundle;

/**
 * Base of the fragments that sit in a pager and load their data only once they are shown:
 * isVisible follows the pager's visible hint, and lazyLoad is called each time the fragment
 * becomes visible (subclasses also call it once their views are ready).
 */
public abstract class CustomerBaseFragment extends BaseFragment {
    protected boolean isVisible;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment outside a pager never gets a hint and counts as visible.
        isVisible = getUserVisibleHint();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Hiding only clears the flag; only becoming visible triggers a load.
        isVisible = isVisibleToUser;
        if (isVisibleToUser) {
            // The pager can set the hint before the views exist, so lazyLoad must check its own
            // views and may run more than once.
            lazyLoad();
        }
    }

    /**
     * Loads the fragment's data when it is visible and its views are ready.
     */
    protected abstract void lazyLoad();
}
