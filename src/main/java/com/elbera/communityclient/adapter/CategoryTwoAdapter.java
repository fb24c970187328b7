package com.elbera.communityclient.adapter;

import android.content.Context;

/**
 * Second order-category menu (housework, repair, errand): icon and title per row, drawn as
 * CategoryAdapter draws the first menu. icons and titles are matched by index.
 */
public class CategoryTwoAdapter extends CategoryAdapter {

    /**
     * Only the class differs; it uses the same adapter_category layout.
     */
    public CategoryTwoAdapter(Context context, int[] icons, String[] titles) {
        super(context, icons, titles);
    }
}
