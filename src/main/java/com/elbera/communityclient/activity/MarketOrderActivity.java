/*
 * Shows a two-page orders screen for market orders. Two title buttons switch a NoSlideViewPager
 * between the pages built by OrderCommenTitleAdapter, and the back arrow closes the screen. Each
 * button repaints both buttons so that the chosen one gets the blue background and white text, and
 * the other gets a white background and theme-coloured text.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.OrderCommenTitleAdapter;
import com.elbera.communityclient.widget.NoSlideViewPager;

public class MarketOrderActivity extends BaseActivity implements
        View.OnClickListener {
	// 标题栏上面的id
	private ImageView mBack;
	private TextView mTitleName;
	// 上面标题View
	private Button mToCompleteBtn, mCompleteBtn;
	// viewpager
	private NoSlideViewPager viewPager;
	/**
	 * Index of the page shown when the screen opens.
	 */
	private int NUM = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order);
		initView();
	}

	@Override
	protected void initView() {
		mBack = (ImageView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("订单");
		mToCompleteBtn = (Button) findViewById(R.id.order_to_complete);
		mCompleteBtn = (Button) findViewById(R.id.order_complete);
		viewPager = (NoSlideViewPager) findViewById(R.id.order_viewpager);
		mToCompleteBtn.setOnClickListener(new OnTitleClickListener(0));
		mCompleteBtn.setOnClickListener(new OnTitleClickListener(1));
		// The adapter is given the "market" string together with the fragment manager.
		viewPager.setAdapter(new OrderCommenTitleAdapter(
		        getSupportFragmentManager(), "market"));
		viewPager.setCurrentItem(NUM);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.title_back:
				finish();
				break;
		}
	}

	/**
	 * Each instance is tied to one page index: 0 for the first button and 1 for the second.
	 */
	public class OnTitleClickListener implements View.OnClickListener {
		private int index = 0;

		public OnTitleClickListener(int i) {
			this.index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			// Index 0 highlights the left button; any other index highlights the right one.
			if (index == 0) {
				mToCompleteBtn.setBackgroundResource(R.drawable.bg_btn_blue_left);
				mCompleteBtn
				        .setBackgroundResource(R.drawable.bg_btn_white_right);
				mToCompleteBtn.setTextColor(getResources()
				        .getColor(R.color.white));
				mCompleteBtn.setTextColor(getResources().getColor(
				        R.color.themecolor));
				// Padding is set again after the backgrounds change, because setting a background
				// drawable can replace a view's padding with the drawable's own.
				mCompleteBtn.setPadding(40, 20, 40, 20);
				mToCompleteBtn.setPadding(40, 20, 40, 20);
			} else {
				mToCompleteBtn.setBackgroundResource(R.drawable.bg_btn_white_left);
				mCompleteBtn.setBackgroundResource(R.drawable.bg_btn_blue_right);
				mToCompleteBtn.setTextColor(getResources().getColor(
				        R.color.themecolor));
				mCompleteBtn.setTextColor(getResources()
				        .getColor(R.color.white));
				mCompleteBtn.setPadding(40, 20, 40, 20);
				mToCompleteBtn.setPadding(40, 20, 40, 20);
			}
		}
	}
}
