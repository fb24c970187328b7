/*
 * Hosts a two-page cooperation application screen: a pager holds a run-application fragment at
 * index 0 and a shop-application fragment at index 1, and the user switches between them by
 * tapping two tab labels. A tab tap only moves the pager. The page-change listener then updates
 * the header title, the indicator images and the tab text colours, so each page switch goes
 * through onPageSelected. initData applies the same title, indicator and colour updates for the
 * starting page NUM.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PagerAdapter;
import com.elbera.communityclient.fragment.ApplyRunFragment;
import com.elbera.communityclient.fragment.ApplyShopFragment;
import com.elbera.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请合作
 */
public class ApplyCooperationActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private ImageView mRunImage;
    private ImageView mShopImage;
    private TextView mRunTv;
    private TextView mShopTv;
    private NoSlideViewPager mViewPager;

    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();
    PagerAdapter pagerAdapter;
    /**
     * Private and never assigned in this class, so it stays 0 and page 0 (the run application) is
     * the starting page.
     */
    private int NUM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_cooperation);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mRunImage = (ImageView) findViewById(R.id.run_image);
        mShopImage = (ImageView) findViewById(R.id.shop_image);
        mRunTv = (TextView) findViewById(R.id.tv_run);
        mShopTv = (TextView) findViewById(R.id.tv_shop);
        mViewPager = (NoSlideViewPager) findViewById(R.id.apply_viewpager);

        // The index passed here must match the position of the fragment added below: 0 for the run
        // fragment and 1 for the shop fragment.
        mRunTv.setOnClickListener(new OnTitleClickListener(0));
        mShopTv.setOnClickListener(new OnTitleClickListener(1));
        titleList.add("申请跑退哥");
        titleList.add("申请商家");
        fragments.add(new ApplyRunFragment());
        fragments.add(new ApplyShopFragment());
        // fragments and titleList are paired by position, so both lists must be filled in the same
        // order.
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, titleList);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(NUM);
        // Visual state follows the selected page, not the tapped label, so the setCurrentItem call
        // from a tab tap also refreshes the title, indicator and colours.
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

    }

    @Override
    public void initData() {
        setTabTitleColor(NUM);
        show(NUM);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }

    }

    private void setTabTitleColor(int spotNum) {
        // Array positions mirror page indices; for example spotNum 1 colours mShopTv with the
        // theme colour and mRunTv black.
        TextView[] buttons = {mRunTv, mShopTv};
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].setTextColor(getResources().getColor(i == spotNum ? R.color.themecolor : R.color.black));
        }
    }

    /**
     * Any index other than 0 shows the shop title, but an image is shown only for exactly 0 or 1,
     * so i = 2 would hide both. INVISIBLE keeps the images' layout space, so the tabs do not
     * shift.
     */
    private void show(int i) {
        if (i == 0) {
            mTitleName.setText("申请跑腿小哥");
        } else {
            mTitleName.setText("申请商家");
        }
        mRunImage.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
        mShopImage.setVisibility(i == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Carries a fixed page index so both tab labels can share one listener class.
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

    };
}
