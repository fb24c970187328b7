/*
 * Pages through locally stored photos full screen, one ImageView per page, with the title showing
 * the current position. The list is read from Global.selectedPhotos on every adapter call, so the
 * caller must set it before this screen opens.
 */
package com.elbera.communityclient.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;

import java.io.File;

/**
 * 预览已选照片（本地路径）。照片列表经 Global.selectedPhotos 传入（调用页的列表本身）。
 */
public class PreviewActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager mViewPager;
    private PagerAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mViewPager = (ViewPager) findViewById(R.id.preview_viewpager);
        mTitleBack.setOnClickListener(this);
        mAdapter = new PagerAdapter() {
            @Override
            public int getCount() {
                // A null list gives zero pages, and the title then reads 1/0.
                return Global.selectedPhotos == null ? 0 : Global.selectedPhotos.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Works because instantiateItem returns the page view itself as its key.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(PreviewActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Decodes straight from the file path. Each page is built when the pager needs it
                // and removed again in destroyItem.
                imageView.setImageURI(Uri.fromFile(new File(Global.selectedPhotos.get(position))));
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex();
            }
        });
        showIndex();
    }

    private void showIndex() {
        // Turns the zero-based page into a one-based count; e.g. the third of five photos shows
        // 3/5.
        mTitleName.setText((mViewPager.getCurrentItem() + 1) + "/" + mAdapter.getCount());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
