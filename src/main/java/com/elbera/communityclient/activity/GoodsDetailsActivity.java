/*
 * Shows three pages in a ViewPager, each with a tab label and an underline image that stay in step
 * with the selected page. Tapping a label moves the pager, and the pager's page-change listener
 * then recolours the labels and toggles the underlines, so both paths end in the same update. The
 * shop id from the launching intent is stored and handed out through getId. The back view finishes
 * the activity.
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
import com.elbera.communityclient.fragment.GoodsDetailsFragment;
import com.elbera.communityclient.fragment.PhotoDishFragment;
import com.elbera.communityclient.fragment.PhotoShopEnvFragment;

import java.util.ArrayList;
import java.util.List;

public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener {


    private ImageView mTitleBack;
    private TextView mTitleName;
    ViewPager mViewPager;
    TextView allText, prePayText, preSendText;
    ImageView all_text_bottom, prepay_text_bottom, presend_text_bottom;

    PagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    private int NUM = 0;
    private String shop_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_details);
        initView();
    }


    @Override
    protected void initView() {
        // Stays null if the intent carries no "shop_id" extra.
        shop_id=getIntent().getStringExtra("shop_id");
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("商家相册");
        allText = (TextView) findViewById(R.id.text1);
        prePayText = (TextView) findViewById(R.id.text2);
        preSendText = (TextView) findViewById(R.id.text3);

        all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
        prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);
        presend_text_bottom = (ImageView) findViewById(R.id.presend_text_bottom);
        // Each label's index must match the position of its fragment in the list built below.
        allText.setOnClickListener(new OnTitleClickListener(0));
        prePayText.setOnClickListener(new OnTitleClickListener(1));
        preSendText.setOnClickListener(new OnTitleClickListener(2));
        mViewPager = (ViewPager) findViewById(R.id.shop_viewpager);

        // Titles and fragments are parallel lists: entry i of each, plus tab i, describe the same
        // page.
        titleList.add("全部");
        titleList.add("环境");
        titleList.add("商品");
        fragments.add(new GoodsDetailsFragment());
        fragments.add(new PhotoShopEnvFragment());
        fragments.add(new PhotoDishFragment());
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments,
                titleList);
        mViewPager.setAdapter(pagerAdapter);
        // With only three pages, a limit of 3 keeps every page loaded, so none is torn down while
        // swiping.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {
                show(arg0);
                setTabTitleColor(arg0);
            }
        });
        // The listener reacts only to a change of page, and the pager already starts at 0, so the
        // first tab state is applied directly.
        mViewPager.setCurrentItem(NUM);
        setTabTitleColor(NUM);
        show(NUM);

    }


    /**
     * Only the back view is handled here, because the tab labels have their own listeners.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            default:
                break;
        }
    }

    /**
     * For k = 1 only prePayText gets the theme colour and the other two turn black; a k outside
     * 0–2 leaves all three black.
     */
    private void setTabTitleColor(int k) {
        TextView[] t = new TextView[]{allText, prePayText, preSendText};
        for (int i = 0; i < t.length; i++) {
            t[i].setTextColor(getResources().getColor(k == i ? R.color.themecolor : R.color.black));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps each underline's space, so the labels do not shift when the
     * selection changes.
     */
    private void show(int position) {
        all_text_bottom.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        prepay_text_bottom.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        presend_text_bottom.setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);

    }

    /**
     * Each instance holds one fixed page index and jumps the pager to it.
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

    public String getId() {
        return shop_id;
    }
}
