package com.elbera.communityclient.adapter;

import android.content.Context;

import com.elbera.communityclient.R;

/**
 * Errand kinds of the errand page: icon and title per grid cell, matched by index, drawn as
 * CategoryAdapter draws its rows.
 */
public class RunHomeAdapter extends CategoryAdapter {

    /**
     * Titles come before icons here, but icons before titles in the CategoryAdapter constructor.
     */
    public RunHomeAdapter(Context context, String[] titles, int[] icons) {
        super(context, icons, titles, R.layout.adapter_run_home);
    }
}
