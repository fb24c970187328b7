/*
 * Hosts a NoSlideViewPager whose pages come from OrderCommenTitleAdapter with the "book" key, and
 * two title buttons that switch between those pages. Each button carries a fixed page index
 * through OnTitleClickListener. That listener moves the pager and then calls showTitle, so the
 * highlighted button stays in step with the shown page. Leaving through the back arrow or the
 * system back key reads the shared Global.Tag, and when it is "Book", MainActivity is opened
 * before this screen closes.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.OrderCommenTitleAdapter;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.widget.NoSlideViewPager;

public class BookActivity extends BaseActivity implements View.OnClickListener {
    Button mPaiduiBtn;
    Button mDingzuoBtn;
    NoSlideViewPager viewPager;
    ImageView mBackIv;

    /**
     * Start page for the pager; initView pairs it with showTitle(0), so both must change together
     * if this is ever set to anything but 0.
     */
    private int NUM = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book);
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mPaiduiBtn = (Button) findViewById(R.id.paidui_btn);
        mDingzuoBtn = (Button) findViewById(R.id.dingzuo_btn);
        viewPager = (NoSlideViewPager) findViewById(R.id.book_viewpager);
        // Index 0 is the mPaiduiBtn page and 1 is the mDingzuoBtn page; showTitle treats any
        // non-zero index as the second button.
        mPaiduiBtn.setOnClickListener(new OnTitleClickListener(0));
        mDingzuoBtn.setOnClickListener(new OnTitleClickListener(1));
        mBackIv.setOnClickListener(this);
        viewPager.setAdapter(new OrderCommenTitleAdapter(getSupportFragmentManager(), "book"));
        viewPager.setCurrentItem(NUM);
        showTitle(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Global.Tag is app-wide state that may be null, so it is replaced with "" to keep
                // the equals check below from throwing.
                if(Global.Tag == null){
                    Global.Tag = "";
                }
                if(Global.Tag.equals("Book")){
                    Intent intent = new Intent();
                    intent.setClass(BookActivity.this,MainActivity.class);
                    startActivity(intent);
                }
                finish();
                break;

            default:
                break;
        }
    }

    public class OnTitleClickListener implements View.OnClickListener {

        private int index = 0;

        public OnTitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
            showTitle(index);
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Uses the same Tag handling as the back arrow, but only after super.onBackPressed has run
        // the normal back behaviour.
        if(Global.Tag == null){
            Global.Tag = "";
        }
        if(Global.Tag.equals("Book")){
            Intent intent = new Intent();
            intent.setClass(BookActivity.this,MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Swaps background and text colour between the two buttons: index 0 gives mPaiduiBtn the white
     * background with theme-coloured text and mDingzuoBtn the blue background with white text, and
     * any other index reverses them.
     */
    private void showTitle(int index) {
        if (index == 0) {
            mPaiduiBtn.setBackgroundResource(R.drawable.bg_btn_white_white_left);
            mDingzuoBtn.setBackgroundResource(R.drawable.bg_btn_blue_white_right);
            mPaiduiBtn.setTextColor(getResources().getColor(R.color.themecolor));
            mDingzuoBtn.setTextColor(getResources().getColor(R.color.white));
        } else {
            mPaiduiBtn.setBackgroundResource(R.drawable.bg_btn_blue_white_left);
            mDingzuoBtn.setBackgroundResource(R.drawable.bg_btn_white_white_right);
            mPaiduiBtn.setTextColor(getResources().getColor(R.color.white));
            mDingzuoBtn.setTextColor(getResources().getColor(R.color.themecolor));
        }
    }
}
