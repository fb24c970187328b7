/*
 * Shows one housekeeping order on two non-swipeable pages: a progress fragment and a details
 * fragment. The order id comes from the intent extra "order_id" and is returned by getId. Tapping
 * a tab label calls setCurrentItem, and the page change listener then calls show and
 * setTabTitleColor so the indicator image and label colours follow the selected page. Leaving by
 * the title back arrow or the system back key returns to MainActivity when Global.isAddress is
 * set, and clears that flag.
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
import com.elbera.communityclient.fragment.HouseKeepOrderDetailsFragment;
import com.elbera.communityclient.fragment.HouseKeepOrderScheduleFragment;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class HouseKeepOrderDetailsActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private TextView mRunTv;
    private TextView mShopTv;
    private ImageView mRunImage;
    private ImageView mShopImage;
    private NoSlideViewPager mViewPager;
    PagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();
    /**
     * Null if the intent had no "order_id" extra.
     */
    String order_id;
    private int NUM = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_details);
        // Read before initView, so getId already returns it when the fragments are created.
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

        // Titles, fragments, labels and indicators share indexes: 0 is progress (mRunTv,
        // mRunImage) and 1 is details (mShopTv, mShopImage).
        titleList.add("订单进度");
        titleList.add("订单详情");
        fragments.add(new HouseKeepOrderScheduleFragment());
        fragments.add(new HouseKeepOrderDetailsFragment());

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(),
                fragments, titleList);
        mViewPager = (NoSlideViewPager) findViewById(R.id.apply_viewpager);
        // With only two pages, a limit of 1 keeps both fragments alive while either is shown.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(pagerAdapter);

        // The listener is attached after this call, so onPageSelected does not run for the first
        // page; the explicit setTabTitleColor and show calls below apply the initial state
        // instead.
        mViewPager.setCurrentItem(NUM);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                show(i);
                setTabTitleColor(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        setTabTitleColor(NUM);
        show(NUM);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.title_back:
                // After a return to MainActivity with Tag "Group_Back", the flag is cleared so the
                // next exit just finishes.
                if (com.elbera.communityclient.utils.Global.isAddress) {
                    com.elbera.communityclient.utils.Global.Tag = "Group_Back";
                    Intent intent = new Intent(this, MainActivity.class);
                    startActivity(intent);
                    com.elbera.communityclient.utils.Global.isAddress = false;
                    finish();
                } else
                    finish();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // The default back handling runs before the flag check; the branch then matches the
        // title-back logic.
        super.onBackPressed();
        if (com.elbera.communityclient.utils.Global.isAddress) {
            com.elbera.communityclient.utils.Global.Tag = "Group_Back";
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            com.elbera.communityclient.utils.Global.isAddress = false;
            finish();
        } else
            finish();
    }


    /**
     * Only moves the pager; colours and the indicator are updated by the page change listener, so
     * tapping the tab already shown changes nothing.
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

    /**
     * For position 1, mShopTv gets the theme colour and mRunTv black; a position outside 0–1
     * leaves both black.
     */
    private void setTabTitleColor(int position) {
        TextView[] t = {mRunTv, mShopTv};
        for (int i = 0; i < t.length; i++) {
            t[i].setTextColor(getResources().getColor(
                    position == i ? R.color.themecolor : R.color.black));
        }
    }

    // Shows the indicator under the selected tab only
    private void show(int index) {
        // INVISIBLE, not GONE, keeps each indicator's space so the layout does not shift when
        // switching tabs.
        mRunImage.setVisibility(index == 0 ? View.VISIBLE : View.INVISIBLE);
        mShopImage.setVisibility(index == 1 ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Returns the intent's order id as read in onCreate, possibly null.
     */
    public String getId() {
        return order_id;
    }
}
