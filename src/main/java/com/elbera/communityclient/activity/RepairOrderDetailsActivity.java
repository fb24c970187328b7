/*
 * Shows one order's details as a two-page pager: a progress page and a details page, each chosen
 * by a title tab with an indicator image under it. The order id comes from the launch Intent and
 * is exposed through getId. Tab taps only move the pager; the page change listener then updates
 * the indicator and title colors, and initView applies both once for the starting page. Back,
 * whether by icon or system key, opens MainActivity instead of just closing when Global.isAddress
 * is set.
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
import com.elbera.communityclient.fragment.RepairOrderDetailsFragment;
import com.elbera.communityclient.fragment.RepairOrderScheduleFragment;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
* 订单详情
*/
public class RepairOrderDetailsActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBack,mRunImage,mShopImage;
    private TextView mTitleName,mRunTv,mShopTv;
    private NoSlideViewPager mViewPager;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    PagerAdapter pagerAdapter;
    private List<String> titleList = new ArrayList<String>();
    private int NUM=0;
    /**
     * Read from the "order_id" extra; it is null when the Intent has no such extra.
     */
    String order_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        order_id=getIntent().getStringExtra("order_id");

        initView();
    }

    @Override
    protected void initView() {
        mBack= (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName=(TextView) findViewById(R.id.title_name);
        mTitleName.setText("订单详情");

        mRunImage= (ImageView) findViewById(R.id.run_image);
        mShopImage= (ImageView) findViewById(R.id.shop_image);
        mRunTv= (TextView) findViewById(R.id.tv_run);
        mShopTv= (TextView) findViewById(R.id.tv_shop);

        mRunTv.setOnClickListener(new OnTitleClickListener(0));
        mShopTv.setOnClickListener(new OnTitleClickListener(1));

        titleList.add("订单进度");
        titleList.add("订单详情");
        fragments.add(new RepairOrderScheduleFragment());
        fragments.add(new RepairOrderDetailsFragment());
        pagerAdapter=new PagerAdapter(getSupportFragmentManager(),fragments,titleList);
        mViewPager= (NoSlideViewPager) findViewById(R.id.apply_viewpager);
        // With two pages, an offscreen limit of 1 keeps both fragments alive while switching
        // between them.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(NUM);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Fires for every page change, including those caused by tab taps, so all tab
                // styling lives here rather than in the tab listener.
                show(position);
                setTabTitleColor(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The listener was added after the current item was set, so the starting page is styled
        // directly here.
        setTabTitleColor(NUM);
        show(NUM);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                // When Global.isAddress is set, the icon opens MainActivity with Global.Tag set to
                // "Group_Back" and clears the flag before closing. Otherwise it just closes.
                if (Global.isAddress) {
                    Global.Tag = "Group_Back";
                    Intent intent = new Intent(RepairOrderDetailsActivity.this, MainActivity.class);
                    startActivity(intent);
                    Global.isAddress = false;
                    finish();
                }
                else finish();
                break;
        }
    }
    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first and already finishes the activity. The code after it
        // repeats the icon's routing, so MainActivity can still be opened and the flag cleared.
        super.onBackPressed();
        if (Global.isAddress) {
            Global.Tag = "Group_Back";
            Intent intent = new Intent(RepairOrderDetailsActivity.this, MainActivity.class);
            startActivity(intent);
            Global.isAddress = false;
            finish();
        }else finish();
    }
    /**
     * Only moves the pager; the page change listener does the restyling.
     */
    public class OnTitleClickListener implements View.OnClickListener {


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
     * Colors the tab at index with the theme color and the other one black. For example, index 1
     * makes mRunTv black and mShopTv themed.
     */
    private void setTabTitleColor(int index) {
        TextView[] indicators = new TextView[]{mRunTv, mShopTv};

        for (int i = 0; i < indicators.length; i++) {
            TextView textView = indicators[i];
            textView.setTextColor(getResources().getColor(i == index ? R.color.themecolor : R.color.black));
        }
    }


    /**
     * Shows the indicator under the selected tab; any index other than 0 or 1 hides both.
     */
    private void show(int index) {
        if(index==0){
            mRunImage.setVisibility(View.VISIBLE);
            mShopImage.setVisibility(View.INVISIBLE);

        }else if(index==1){
            mRunImage.setVisibility(View.INVISIBLE);
            mShopImage.setVisibility(View.VISIBLE);

        }else{
            mRunImage.setVisibility(View.INVISIBLE);
            mShopImage.setVisibility(View.INVISIBLE);
        }


    }

    /**
     * Public accessor for the order id from the launch Intent; nothing in this class calls it.
     */
    public String getId() {
        return order_id;
    }
}
