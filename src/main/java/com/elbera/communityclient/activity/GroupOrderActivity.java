/*
 * Shows the group-purchase order screen, where two title buttons switch a pager that cannot be
 * swiped between two order pages. onCreate sets the layout and then calls initView, which binds
 * the views and attaches the listeners. Each title button carries a fixed page index: clicking it
 * moves the pager to that page and swaps the blue and white button styles so the chosen button
 * stands out. The back arrow closes the activity.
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

/**
 * 群购订单界面
 * */

public class GroupOrderActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	private TextView  mTitleName;
	private Button    mToCompleteBtn,mCompleteBtn;
	private NoSlideViewPager viewPager;
	/**
	 * Page the pager opens on. It starts at 0 and nothing here changes it, so the first page shows
	 * on creation.
	 */
	private int NUM=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_order);
		initView();
	}
	
	@Override
	protected void initView() {
		mBack=(ImageView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitleName=(TextView) findViewById(R.id.title_name);
		mTitleName.setText("订单");
		
		mToCompleteBtn=(Button) findViewById(R.id.order_to_complete);
		mCompleteBtn=(Button) findViewById(R.id.order_complete);
		viewPager = (NoSlideViewPager)findViewById(R.id.order_viewpager);
		
		// Index 0 and 1 are pager positions. Each listener keeps its own index, so the two buttons
		// need no shared state.
		mToCompleteBtn.setOnClickListener(new OnTitleClickListener(0));
		mCompleteBtn.setOnClickListener(new OnTitleClickListener(1));
		
		// The adapter gets the fragment manager and the "group" string, and supplies the pages the
		// two buttons switch between.
		viewPager.setAdapter(new OrderCommenTitleAdapter(getSupportFragmentManager(),"group"));
		viewPager.setCurrentItem(NUM);
	}
	
	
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
	
	/**
	 * Moves to the stored page and restyles both buttons. Any index other than 0 gets the
	 * second-button styling.
	 */
	public class OnTitleClickListener implements View.OnClickListener{
		private int index=0;
		public OnTitleClickListener(int i){
			index=i;
		}
		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
			if(index==0){
				mToCompleteBtn.setBackgroundResource(R.drawable.bg_btn_blue_left);
				mCompleteBtn.setBackgroundResource(R.drawable.bg_btn_white_right);
				mToCompleteBtn.setTextColor(getResources().getColor(R.color.white));
				mCompleteBtn.setTextColor(getResources().getColor(R.color.themecolor));
				// Padding is set again after the background change because setting a background
				// drawable can replace the view's padding with the drawable's own padding. This
				// keeps both buttons at 40 by 20 pixels.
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
		}
	}
	
}
