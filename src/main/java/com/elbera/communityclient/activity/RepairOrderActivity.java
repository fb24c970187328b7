/*
 * Shows the repair order list as a two-page pager, switched by the to-complete and complete
 * buttons. The pager's adapter is created with the "repair" type and starts on the first page.
 * Each button's listener moves the pager and restyles both buttons, and the back icon closes the
 * screen.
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
* 维修订单
*/
public class RepairOrderActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBack;
    private TextView mTitleName;
    private Button mToCompleteBtn,mCompleteBtn;
    private NoSlideViewPager viewPager;
    /**
     * Starting page index; 0 opens on the first tab.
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
        mBack= (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName= (TextView) findViewById(R.id.title_name);
        mTitleName.setText("订单");

        mToCompleteBtn = (Button)findViewById(R.id.order_to_complete);
        mCompleteBtn = (Button)findViewById(R.id.order_complete);
        viewPager= (NoSlideViewPager) findViewById(R.id.order_viewpager);
        mToCompleteBtn.setOnClickListener(new OnTitleClickListener(0));
        mCompleteBtn.setOnClickListener(new OnTitleClickListener(1));
        // The adapter receives "repair" as its order type. No button styling is applied here, so
        // the initial look comes from the layout until the first tap.
        viewPager.setAdapter(new OrderCommenTitleAdapter(getSupportFragmentManager(),"repair"));
        viewPager.setCurrentItem(NUM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }
    /**
     * Bound to one page index: 0 applies the first button's selected style, and any other value
     * applies the second's. Padding is reapplied after each background change because a new
     * background can reset a view's padding; the values are raw pixels.
     */
    public  class OnTitleClickListener implements View.OnClickListener {


        private int index = 0;

        public OnTitleClickListener(int i) {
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
                mCompleteBtn.setPadding(40, 20, 40, 20);
                mToCompleteBtn.setPadding(40, 20, 40, 20);
            } else {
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
