/*
 * Shows a single order on two pages that cannot be swiped: order progress and order details.
 * onCreate reads order_id from the launching intent before building the views, and getId hands
 * that id out afterwards. Tapping a tab title only changes the pager page. The page-change
 * listener then updates the title colours and the indicator images, so both tab taps and page
 * changes end up in the same state. Both the title back arrow and the system back button return to
 * MainActivity when Global.isAddress is set, and clear that flag.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PagerAdapter;
import com.elbera.communityclient.fragment.OrderDetailsFragment;
import com.elbera.communityclient.fragment.OrderScheduleFragment;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class MarketOrderDetails extends BaseActivity implements View.OnClickListener {
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private List<String> titleList = new ArrayList<String>();
	PagerAdapter pagerAdapter;
	private ImageView mBack;
	private TextView mTitleName;
	// 标题项
	private TextView mRunTv, mShopTv;

	private ImageView mRunImage, mShopImage;

	private NoSlideViewPager mViewPager;
	/**
	 * Index of the page shown first; 0 is the progress page.
	 */
	private int NUM = 0;
	String order_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		Intent intent = getIntent();
		// The launching intent must carry extras, or getExtras() returns null; a missing
		// "order_id" key leaves order_id null.
		order_id = intent.getExtras().getString("order_id");
		Log.e("+++++++++++++", "Details_order_id=" + order_id);
		initView();

	}

	@Override
	protected void initView() {
		mBack = (ImageView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("我的订单");
		mRunImage = (ImageView) findViewById(R.id.run_image);
		mShopImage = (ImageView) findViewById(R.id.shop_image);
		mRunTv = (TextView) findViewById(R.id.tv_run);
		mShopTv = (TextView) findViewById(R.id.tv_shop);
		mRunTv.setOnClickListener(new OnTitleClickListener(0));
		mShopTv.setOnClickListener(new OnTitleClickListener(1));
		titleList.add("订单进度");
		titleList.add("订单详情");
		// The fragment order matches titleList and the tab indexes: 0 for progress and 1 for
		// details.
		fragments.add(new OrderScheduleFragment());
		fragments.add(new OrderDetailsFragment());

		pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments,
		        titleList);
		mViewPager = (NoSlideViewPager) findViewById(R.id.apply_viewpager);
		// With only two pages, a limit of 1 keeps the page that is not shown alive.
		mViewPager.setOffscreenPageLimit(1);

		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(NUM);
		// Tab taps and page changes both come through here, so the colours and indicators are
		// updated in one place.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				show(position);
				setTabTitleColor(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// The listener is attached after setCurrentItem, so the first tab's state is applied here
		// by hand.
		setTabTitleColor(NUM);
		show(NUM);
	}

	/**
	 * Each tab title is bound to a fixed page index, and onPageSelected then does the styling.
	 */
	public class OnTitleClickListener implements View.OnClickListener {
		private int index = 0;

		public OnTitleClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				// When Global.isAddress is set, MainActivity is started with Global.Tag set to
				// "Group_Back", and the flag is cleared so that later back presses simply close
				// the screen.
				if (Global.isAddress) {
					Global.Tag = "Group_Back";
					Intent intent = new Intent(MarketOrderDetails.this,
					        MainActivity.class);
					startActivity(intent);
					Global.isAddress = false;
					finish();
				} else
					finish();
				break;
		}
	}

	@Override
	public void onBackPressed() {
		// The default back handling runs first, and then the same MainActivity hand-off as the
		// title back arrow is applied.
		super.onBackPressed();
		if (Global.isAddress) {
			Global.Tag = "Group_Back";
			Intent intent = new Intent(MarketOrderDetails.this,
			        MainActivity.class);
			startActivity(intent);
			Global.isAddress = false;
			finish();
		} else
			finish();
	}

	/**
	 * The array order must match the page indexes, so that position i colours tab i with the theme
	 * colour and the others black.
	 */
	private void setTabTitleColor(int selectedIndex) {
		TextView[] tabTitles = { mRunTv, mShopTv };

		for (int i = 0; i < tabTitles.length; i++) {
			TextView tv = tabTitles[i];

			if (selectedIndex == i) {
				tv.setTextColor(getResources().getColor(R.color.themecolor));
			} else {
				tv.setTextColor(getResources().getColor(R.color.black));
			}
		}
	}

	private void show(int selectedIndex) {
		// Only the indicator image under the selected tab is visible; INVISIBLE keeps the hidden
		// one's space so the layout does not shift.
		mRunImage.setVisibility(selectedIndex == 0 ? View.VISIBLE
		        : View.INVISIBLE);
		mShopImage.setVisibility(selectedIndex == 1 ? View.VISIBLE
		        : View.INVISIBLE);
	}

	/**
	 * Returns the order_id read in onCreate, or null if the intent had no such key.
	 */
	public String getId() {
		return order_id;
	}
}
