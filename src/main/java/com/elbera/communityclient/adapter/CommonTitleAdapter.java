package com.elbera.communityclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elbera.communityclient.fragment.CommonEvaluateFragment;
import com.elbera.communityclient.fragment.CommonIntroduceFragment;
import com.elbera.communityclient.fragment.CommonServiceFragment;

/**
 * Three pages of a worker's detail screen: 0 services, 1 introduction, 2 evaluations. The pages
 * read what they show from Global, which the screen fills before attaching this adapter.
 */
public class CommonTitleAdapter extends FragmentPagerAdapter {

    public CommonTitleAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // Fixed to the three tabs handled in getItem.
        return 3;
    }

    /**
     * FragmentPagerAdapter asks for a page only when the manager holds none for that position, so
     * a new instance per call is expected. Any position from 2 up gives the evaluate page.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new CommonServiceFragment();
        } else if (position == 1) {
            return new CommonIntroduceFragment();
        } else {
            return new CommonEvaluateFragment();
        }
    }
}
