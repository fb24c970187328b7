/*
 * Shows a short onboarding pager of full-screen coloured text pages built in code, with a start
 * button that appears only on the last page. Tapping the button opens MainActivity and closes the
 * guide. titles and colors are parallel arrays; the page count comes from titles.length, so colors
 * must be at least as long.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;

/**
 * 首次启动的引导页：左右滑动浏览，最后一页点击“立即体验”进入首页。
 * 是否首次启动由 SplashActivity/WebActivity 在 SettingData 的 isFirst 中记录。
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private TextView mStartTv;
    private String[] titles = {"社区服务 一键直达", "跑腿家政 随叫随到", "积分商城 好礼兑换"};
    /**
     * ARGB colours, one for each title index.
     */
    private int[] colors = {0xFF3CB371, 0xFF4A90E2, 0xFFF5A623};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        initView();
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.guide_viewpager);
        mStartTv = (TextView) findViewById(R.id.guide_start_tv);
        mStartTv.setOnClickListener(this);
        // Pages are plain TextViews created on demand; isViewFromObject works because
        // instantiateItem returns the view itself as the page key.
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(GuideActivity.this);
                page.setGravity(Gravity.CENTER);
                page.setTextSize(24);
                page.setTextColor(Color.WHITE);
                page.setBackgroundColor(colors[position]);
                page.setText(titles[position]);
                container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removing the view lets the pager drop pages that are off screen.
                container.removeView((View) object);
            }
        });
        // onPageSelected does not fire for the initial page, so the button's starting visibility
        // comes from the layout. With three titles it is shown only at position 2.
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 只有最后一页显示进入按钮
                mStartTv.setVisibility(position == titles.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.guide_start_tv:
                startActivity(new Intent(this, MainActivity.class));
                // Finishing means Back from the main screen does not return to the guide.
                finish();
                break;
        }
    }
}
