/*
 * Shows the static points usage rules page, setting the title text in code and closing the page
 * when the back arrow is tapped.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;

public class IntegralUseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_use);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("积分使用规则");
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is registered with this listener, so the title_back case is the only
        // one that can match.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
        }
    }
}
