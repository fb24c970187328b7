/*
 * Shows the run-errand order list as two pages in a NoSlideViewPager, filled by an
 * OrderCommenTitleAdapter built with the key "run". Two title buttons each carry an
 * OnTitleClickListener holding a fixed page index. A click moves the pager to that page and
 * restyles both buttons, so the chosen one is blue with white text and the other is white with
 * theme-colored text. The title back arrow closes the screen.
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

//跑腿订单
public class RunOrderActivity extends BaseActivity implements View.OnClickListener{
	private ImageView mBack;
	private TextView mTitleName;
	private Button mToCompleteBtn, mCompleteBtn;//待完成、已完成的按钮
	private NoSlideViewPager viewPager;
	/**
	 * Page shown first. 0 is the to-complete page, matching the index given to mToCompleteBtn's
	 * listener.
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
		
		viewPager.setAdapter(new OrderCommenTitleAdapter(getSupportFragmentManager(), "run"));
		viewPager.setCurrentItem(NUM);
	}
	public class OnTitleClickListener implements View.OnClickListener{
		private int index = 0;
		public OnTitleClickListener(int i){
			index = i;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			if (index == 0) {
				mToCompleteBtn.setBackgroundResource(R.drawable.bg_btn_blue_left);
				mCompleteBtn.setBackgroundResource(R.drawable.bg_btn_white_right);
				mToCompleteBtn.setTextColor(getResources().getColor(R.color.white));
				mCompleteBtn.setTextColor(getResources().getColor(R.color.themecolor));
				
				// Setting a background resource can replace a view's padding with the drawable's
				// own padding, so the same padding is set again after each background change to
				// keep both buttons the same size.
				mCompleteBtn.setPadding(40, 20, 40, 20);
				mToCompleteBtn.setPadding(40, 20, 40, 20);
			}else{
				mToCompleteBtn.setBackgroundResource(R.drawable.bg_btn_white_left);
				mCompleteBtn.setBackgroundResource(R.drawable.bg_btn_blue_right);
				mToCompleteBtn.setTextColor(getResources().getColor(R.color.themecolor));
				mCompleteBtn.setTextColor(getResources().getColor(R.color.white));
				
				mCompleteBtn.setPadding(40, 20, 40, 20);
				mToCompleteBtn.setPadding(40, 20, 40, 20);
			}
		}}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;

		default:
			break;
		}
	}
}
