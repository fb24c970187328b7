/*
 * Shows one run-errand order's details as two pages, a schedule page and a details page, in a
 * NoSlideViewPager. The order id is read once from the launching intent and handed out through
 * getId. The tab labels and the indicator images under them follow the pager: clicking a label
 * only changes the current page, and the page-change listener then recolors the labels and moves
 * the indicator. Leaving by the title arrow or the back key returns to MainActivity with
 * Global.Tag set when Global.isAddress is set, and clears that flag; otherwise it just closes.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PagerAdapter;
import com.elbera.communityclient.fragment.RunOrderDetailsFragment;
import com.elbera.communityclient.fragment.RunOrderScheduleFragment;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

//跑腿订单详情
public class RunOrderDetailsActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBack;
	private TextView mTitleName;
	private NoSlideViewPager mViewPager;
	/**
	 * Kept parallel with titleList: page i shows fragments[i] under titleList[i]. Both indices
	 * match the tab listeners, 0 for schedule and 1 for details.
	 */
	private List<Fragment> fragments = new ArrayList<>();
	private List<String> titleList = new ArrayList<>();
	private TextView mRunTv, mShopTv;
	private ImageView mRunImage, mShopImage;
	
	private int NUM = 0;
	PagerAdapter pagerAdapter;
	String order_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		order_id = getIntent().getStringExtra("order_id");
		initView();
	}

	@Override
	protected void initView() {
		mBack = (ImageView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("订单详情");
		
		mRunImage = (ImageView) findViewById(R.id.run_image);
		mShopImage = (ImageView) findViewById(R.id.shop_image);
		mRunTv = (TextView) findViewById(R.id.tv_run);
		mShopTv = (TextView) findViewById(R.id.tv_shop);
		mRunTv.setOnClickListener(new OnTitleClickListener(0));
		mShopTv.setOnClickListener(new OnTitleClickListener(1));
		
		
		titleList.add("订单进度");
		titleList.add("订单详情");
		
		fragments.add(new RunOrderScheduleFragment());
		fragments.add(new RunOrderDetailsFragment());
		
		pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, titleList);
		mViewPager = (NoSlideViewPager) findViewById(R.id.apply_viewpager);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(NUM);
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
		// The pager was put on NUM before the listener was attached, so no onPageSelected call
		// styled the tabs; these two calls set the starting state by hand.
		setTabTitleColor(NUM);
		show(NUM);
	}

	/**
	 * Array order matches page order, so for num 1 mShopTv gets the theme color and mRunTv gets
	 * black. A num outside 0..1 leaves both black.
	 */
	private void setTabTitleColor(int num){
		TextView[] t = new TextView[]{mRunTv, mShopTv};
		for (int i = 0; i < t.length; i++) {
			if(num == i){t[i].setTextColor(getResources().getColor(R.color.themecolor));}
			else{t[i].setTextColor(getResources().getColor(R.color.black));}
		}
	}
	// 切换tab选择导航 
	private void show(int index) {
		// INVISIBLE rather than GONE keeps each indicator's space, so the tab row does not shift
		// when the selection moves.
		mRunImage.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
		mShopImage.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);
	}
	public class OnTitleClickListener implements View.OnClickListener{
		private int index = 0;
		public OnTitleClickListener(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			mViewPager.setCurrentItem(index);

		}}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			if (Global.isAddress) {
				Global.Tag = "Group_Back";
				Intent intent = new Intent(RunOrderDetailsActivity.this, MainActivity.class);
				startActivity(intent);
				Global.isAddress = false;
				finish();
			}else{
				finish();
			}
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (Global.isAddress) {
			Global.Tag = "Group_Back";
			Intent intent = new Intent(RunOrderDetailsActivity.this, MainActivity.class);
			startActivity(intent);
			Global.isAddress = false;
			finish();
		}else{
			finish();
		}
	}
	
	/**
	 * Returns the order_id extra, which is null when the launching intent carried none.
	 */
	public String getId(){
		return order_id;
	}
}
