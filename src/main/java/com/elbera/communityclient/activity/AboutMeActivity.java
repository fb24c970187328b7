/*
 * Shows the app label, the version name and, when one is known, a customer service phone line that
 * asks for confirmation and then dials. The phone number is read from Global.clientPhone once,
 * when the screen opens. If it is empty, the phone row is hidden and gets no click listener, so
 * its case in onClick cannot fire.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;

/**
 * 关于我们：应用名称、版本号和客服电话（Global.clientPhone，由首页请求 client/app/info 得到）。
 */
public class AboutMeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mPhoneTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_me);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("关于我们");
        mTitleBack.setOnClickListener(this);
        TextView appNameTv = (TextView) findViewById(R.id.about_app_name);
        TextView versionTv = (TextView) findViewById(R.id.about_version);
        mPhoneTv = (TextView) findViewById(R.id.about_phone);
        // Uses the application label from the manifest.
        appNameTv.setText(getApplicationInfo().loadLabel(getPackageManager()));
        try {
            // Any exception while reading the version leaves the line blank instead of closing the
            // screen.
            versionTv.setText("版本号：" + getVersionName());
        } catch (Exception e) {
            versionTv.setText("");
        }
        if (Utils.isEmpty(Global.clientPhone)) {
            mPhoneTv.setVisibility(View.GONE);
        } else {
            mPhoneTv.setText("客服电话：" + Global.clientPhone);
            mPhoneTv.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.about_phone:
                // Reached only when the phone row was made clickable, so the number is not empty
                // here.
                Utils.dialPhone(this, getString(R.string.你确定要拨打客服电话), Global.clientPhone);
                break;
        }
    }
}
