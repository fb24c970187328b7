/*
 * Shows the evaluation screen titled "评价" with a back arrow that closes it, and handles no other
 * input.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;

/**
 * 评价管家
 */
public class EvaluationHouseKeepActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mTitleName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluation_house_keep);
		initView();
	}

	@Override
	protected void initView() {
		mBack = (ImageView) findViewById(R.id.title_back);
		mBack.setOnClickListener(this);
		mTitleName = (TextView) findViewById(R.id.title_name);
		mTitleName.setText("评价");
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow has this listener, so title_back is the only id the switch handles.
		switch (v.getId()){
			case R.id.title_back:
				finish();
				break;
		}
	}
}
