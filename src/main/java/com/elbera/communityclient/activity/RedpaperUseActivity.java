/*
 * Shows a static red-packet usage-rules screen whose only action is the back arrow.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;

public class RedpaperUseActivity extends BaseActivity implements View.OnClickListener {

  private ImageView mBack;
  private TextView mTitleName;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_redpaper_use);
    initView();
  }

  @Override
  protected void initView() {
    mBack = (ImageView) findViewById(R.id.title_back);
    mBack.setOnClickListener(this);
    mTitleName = (TextView) findViewById(R.id.title_name);
    mTitleName.setText("红包使用规则");
  }

  @Override
  public void onClick(View v) {
    // Only the back arrow has a handler; it closes the screen.
    switch (v.getId()) {
      case R.id.title_back:
        finish();
        break;
    }
  }
}
