/*
 * Shows the user's favourites on two pages, shops and people, in a NoSlideViewPager switched by
 * tapping two title texts. A title tap sets the pager's current item. The page-change listener
 * then shows that tab's indicator image and colors its text. NUM is the starting page; it is never
 * assigned in this class, so it stays 0 and the screen opens on the shop page.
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
import com.elbera.communityclient.fragment.CollectionPeopleFragment;
import com.elbera.communityclient.fragment.CollectionShopFragment;
import com.elbera.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;

public class CollectionActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private TextView mShopTv;
    private TextView mPeopleTv;
    private ImageView mShopImage;
    private ImageView mPeopleImage;
    private NoSlideViewPager mViewPager;
    private int NUM;
    PagerAdapter pagerAdapter;
    /**
     * fragments and titleList share indexes: 0 is the shop page and 1 is the people page, matching
     * the indexes given to OnTitleClickListener.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mShopTv = (TextView) findViewById(R.id.text2);
        mPeopleTv = (TextView) findViewById(R.id.text3);
        mShopImage = (ImageView) findViewById(R.id.shop_image);
        mPeopleImage = (ImageView) findViewById(R.id.people_image);
        mViewPager = (NoSlideViewPager) findViewById(R.id.collection_viewpager);
        mTitleName.setText("我的收藏");
        mShopTv.setOnClickListener(new OnTitleClickListener(0));
        mPeopleTv.setOnClickListener(new OnTitleClickListener(1));
        titleList.add("商家");
        titleList.add("人员");
        fragments.add(new CollectionShopFragment());
        fragments.add(new CollectionPeopleFragment());


        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, titleList);
        mViewPager.setAdapter(pagerAdapter);
        // With only two pages, this keeps both fragments alive, so switching tabs does not rebuild
        // either one.
        mViewPager.setOffscreenPageLimit(2);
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
        // Selecting the page that is already current does not report a page change. initData
        // therefore applies the tab color and indicator for NUM directly.
        mViewPager.setCurrentItem(NUM);
    }

    @Override
    public void initData() {
        setTabTitleColor(NUM);
        show(NUM);
    }

    /**
     * Index 0 is the shop title and 1 the people title, in the same order as fragments. The
     * selected one gets themecolor and the other black.
     */
    private void setTabTitleColor(int selected) {
        TextView[] t = {mShopTv, mPeopleTv};
        for (int i = 0; i < t.length; i++) {
            t[i].setTextColor(getResources().getColor(
                    selected == i ? R.color.themecolor : R.color.black));

        }
    }


    /**
     * Binds each title text to a fixed page index. The visual update happens in the pager's
     * onPageSelected, not here.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }

    }

    /**
     * Shows only the indicator under the selected tab. INVISIBLE keeps the hidden image's layout
     * space, so the tab row does not shift.
     */
    private void show(int position) {
        int visibility1 = position == 0 ? View.VISIBLE : View.INVISIBLE;
        mShopImage.setVisibility(visibility1);
        int visibility2 = position == 1 ? View.VISIBLE : View.INVISIBLE;
        mPeopleImage.setVisibility(visibility2);
    }


    @Override
    public void onClick(View v) {
        // Only the back arrow uses this listener. The two title texts have their own
        // OnTitleClickListener instances.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }

}
