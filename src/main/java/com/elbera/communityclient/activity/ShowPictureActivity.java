/*
 * Pages through full-size images in a ViewPager, one ImageView per page, and keeps an "n/total"
 * label in step with the current page. Each list entry is appended to Api.IMAGE_ADDRESS to form
 * the address that Utils.displayImage loads. The activity is the click listener of every page, so
 * a tap on any image finishes it.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;

/**
 * 大图浏览：extras "photos"（图片相对地址列表）和 "position"（字符串形式的起始下标）。点击图片关闭。
 */
public class ShowPictureActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private TextView mIndexTv;
    private ArrayList<String> photos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_picture);
        photos = getIntent().getStringArrayListExtra("photos");
        // A missing extra becomes an empty list, so the adapter and the index label never see
        // null.
        if (photos == null) {
            photos = new ArrayList<>();
        }
        initView();
    }

    @Override
    protected void initView() {
        mViewPager = (ViewPager) findViewById(R.id.picture_viewpager);
        mIndexTv = (TextView) findViewById(R.id.picture_index_tv);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so a page matches
                // its key only by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(ShowPictureActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                imageView.setOnClickListener(ShowPictureActivity.this);
                Utils.displayImage(Api.IMAGE_ADDRESS + photos.get(position), imageView);
                // Each page is created here and removed again in destroyItem; no view is reused
                // between pages.
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = 0;
        String pos = getIntent().getStringExtra("position");
        // When given, the extra must be a decimal string; for example "2" opens the third image
        // and shows "3/5" when there are five photos.
        if (!Utils.isEmpty(pos)) {
            position = Integer.parseInt(pos);
        }
        mViewPager.setCurrentItem(position);
        // setCurrentItem(0) on a pager already at 0 does not call onPageSelected, so the label is
        // also set directly here.
        showIndex(position);
    }

    private void showIndex(int position) {
        mIndexTv.setText((position + 1) + "/" + photos.size());
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
