/*
 * Supplies the two pages of a ViewPager of orders and picks a fragment pair from the type string
 * given to the constructor. For "market", "run", "house", "repair" and "group", page 0 gets that
 * category's ToComplete fragment and page 1 its Complete counterpart. For "book", the pages get
 * PaiDuiFragment and DingZuoFragment.
 */
package com.elbera.communityclient.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.elbera.communityclient.fragment.CompleteGroupFragment;
import com.elbera.communityclient.fragment.CompleteHouseKeepFragment;
import com.elbera.communityclient.fragment.CompleteMarketFragment;
import com.elbera.communityclient.fragment.CompleteRepairFragment;
import com.elbera.communityclient.fragment.CompleteRunFragment;
import com.elbera.communityclient.fragment.DingZuoFragment;
import com.elbera.communityclient.fragment.PaiDuiFragment;
import com.elbera.communityclient.fragment.ToCompleteGroupFragment;
import com.elbera.communityclient.fragment.ToCompleteHouseKeepFragment;
import com.elbera.communityclient.fragment.ToCompleteMarketFragment;
import com.elbera.communityclient.fragment.ToCompleteRepairFragment;
import com.elbera.communityclient.fragment.ToCompleteRunFragment;

public class OrderCommenTitleAdapter extends FragmentPagerAdapter {
	/**
	 * Overwritten by each getItem call; when type matches no branch, the method returns whatever
	 * was last built here, or null on the first call.
	 */
	Fragment fragment;
	String type;

	@Override
	public int getCount() {
		// Two pages for every type, matching the two positions each branch tells apart.
		return 2;
	}

	public OrderCommenTitleAdapter(FragmentManager fm, String type) {
		super(fm);
		this.type = type;
		
	}

	/**
	 * FragmentPagerAdapter calls this only when the FragmentManager has no fragment for the
	 * position yet, so each call builds a new instance.
	 */
	@Override
	public Fragment getItem(int position) {
		// type must be non-null; the checks are independent, but the strings differ, so at most
		// one branch runs.
		if (type.equals("market")) {
			// Any position other than 0 gets the second fragment.
			if (position == 0) {
				fragment = new ToCompleteMarketFragment();
			} else {
				fragment = new CompleteMarketFragment();
			}
		}
		if (type.equals("run")) {
			if (position == 0) {
				fragment = new ToCompleteRunFragment();
			} else {
				fragment = new CompleteRunFragment();
			}
		}
		if (type.equals("house")) {
			if (position == 0) {
				fragment = new ToCompleteHouseKeepFragment();
			} else {
				fragment = new CompleteHouseKeepFragment();
			}
		}
		if (type.equals("repair")) {
			if (position == 0) {
				fragment = new ToCompleteRepairFragment();
			} else {
				fragment = new CompleteRepairFragment();
		}
		}
		if (type.equals("group")) {
			if (position == 0) {
				fragment = new ToCompleteGroupFragment();
			} else {
				fragment = new CompleteGroupFragment();
			}
		}
		if (type.equals("book")) {
			if (position == 0) {
				fragment = new PaiDuiFragment();
			} else {
				fragment = new DingZuoFragment();
			}
		}
		return fragment;
	}

}
