/*
 * Builds a two-page order screen inside a pager that can't be swiped, with one tab label for each
 * page. Tapping a label selects its page. Each page change calls show and setTabTitleColor, which
 * mark the matching indicator image and label colour by index. Index 0 is the all-orders pair and
 * index 1 the category pair. The fragment list, the title list and the view arrays must keep this
 * same order.
 */
package com.elbera.communityclient.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PagerAdapter;
import com.elbera.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class OrderFragment extends BaseFragment {

	private ImageView mBack, mRunImage, mShopImage;
	private TextView mTitleName, mRunTv, mShopTv;
	private NoSlideViewPager mViewPager;
	View view;

	/**
	 * Starts at 0 and is not assigned in this class, so the screen always opens on the first page.
	 */
	private int NUM;
	private List<Fragment> fragments = new ArrayList<>();
	private List<String> titleList = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_order, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mBack = (ImageView) view.findViewById(R.id.title_back);
		// The shared title bar's back button is hidden on this screen.
		mBack.setVisibility(View.GONE);

		mTitleName = (TextView) view.findViewById(R.id.title_name);
		mTitleName.setText("订单");

		mRunImage = (ImageView) view.findViewById(R.id.order_all_image);
		mShopImage = (ImageView) view.findViewById(R.id.order_category_image);
		mRunTv = (TextView) view.findViewById(R.id.tv_all);
		mShopTv = (TextView) view.findViewById(R.id.tv_category);

		mRunTv.setOnClickListener(new OnTitleClickListener(0));
		mShopTv.setOnClickListener(new OnTitleClickListener(1));

		// onCreateView can run again for the same instance when its view is rebuilt. Clearing
		// first stops the pages and titles from being added twice.
		titleList.clear();
		fragments.clear();
		titleList.add("全部");
		titleList.add("按分类");
		fragments.add(new AllOrderFragment());
		fragments.add(new CategoryOrderFragment());
		// The child fragment manager makes both pages owned by this fragment rather than its
		// activity.
		pagerAdapter = new PagerAdapter(getChildFragmentManager(), fragments, titleList);
		mViewPager = (NoSlideViewPager) view.findViewById(R.id.order_viewpager);
		// A limit of 1 keeps the other of the two pages alive while it is off screen.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(NUM);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				show(position);
				setTabTitleColor(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Applied directly because the listener is attached after setCurrentItem, so the starting
		// page never reaches it.
		setTabTitleColor(NUM);
		show(NUM);
	}

	private void setTabTitleColor(int selected) {
		TextView[] array = {mRunTv, mShopTv};
		for (int i = 0; i < array.length; i++) {
			array[i].setTextColor(getResources().getColor(selected == i ? R.color.themecolor : R.color.black));
		}
	}

	private void show(int position) {
		ImageView[] array = {mRunImage, mShopImage};
		for (int i = 0; i < array.length; i++) {
			// INVISIBLE rather than GONE keeps each indicator's space, so the labels don't shift
			// when the selection changes.
			array[i].setVisibility(position == i ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public class OnTitleClickListener implements View.OnClickListener {

		/**
		 * Fixed for each label when it is built: 0 for the all-orders label, 1 for the category
		 * label.
		 */
		private int index = 0;

		public OnTitleClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);

		}
	}

	/**
	 * Assigned in initView when the pager is set up.
	 */
	PagerAdapter pagerAdapter;
}
