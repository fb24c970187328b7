/*
 * Shows housekeeping orders on two pages, "to complete" and "complete", in a pager that cannot be
 * swiped. Each tab button gets its own OnTitleClickListener holding page index 0 or 1; a tap moves
 * the pager to that page and swaps the two buttons' backgrounds and text colours so the chosen one
 * is highlighted. The pager's pages come from OrderCommenTitleAdapter, which is given "house". The
 * title-bar back arrow is the only view routed through the activity's own onClick.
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

public class HouseKeepOrderActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private Button mToCompleteBtn;
    private Button mCompleteBtn;
    private NoSlideViewPager viewPager;
    /**
     * Start page; the buttons' initial look comes from the layout, since styling is only applied
     * inside OnTitleClickListener after a tap.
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
        viewPager.setAdapter(new OrderCommenTitleAdapter(getSupportFragmentManager(), "house"));
        viewPager.setCurrentItem(NUM);
    }

    @Override
    public void onClick(View v) {
        // Tab buttons have their own listeners, so only the back arrow reaches this switch.
        switch (v.getId()) {

            case R.id.title_back:
                finish();
                break;
        }

    }

    /**
     * Any index other than 0 is styled as the second, "complete" tab.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int i) {
            this.index = i;
        }

        @Override
        public void onClick(View v) {
            // Because the pager cannot be swiped, taps on these buttons are the way to change
            // page, which keeps the button styling in step with the page.
            viewPager.setCurrentItem(index);

            // Highlight the selected tab button and reset the other one
            if (index == 0) {
                mToCompleteBtn.setBackgroundResource(R.drawable.bg_btn_blue_left);
                mCompleteBtn.setBackgroundResource(R.drawable.bg_btn_white_right);
                mToCompleteBtn.setTextColor(getResources().getColor(R.color.white));
                mCompleteBtn.setTextColor(getResources().getColor(R.color.themecolor));
                // Padding is set again after setBackgroundResource because setting a background
                // drawable can replace the view's padding with the drawable's own; the values are
                // in pixels.
                mCompleteBtn.setPadding(40, 20, 40, 20);
                mToCompleteBtn.setPadding(40, 20, 40, 20);
            } else {
                // Mirror of the branch above: the left button turns white with theme-coloured
                // text, and the right one turns blue with white text.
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
