/*
 * Supplies a ViewPager with a caller-built list of fragments. The page count is the list size, and
 * each position returns the fragment at that index, which FragmentPagerAdapter keeps once created.
 */
package com.elbera.communityclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class FunctionPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Fragment> fragments;

    public FunctionPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        // The list is kept by reference and must not be null, because getCount reads it directly.
        this.fragments = fragments;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
}
