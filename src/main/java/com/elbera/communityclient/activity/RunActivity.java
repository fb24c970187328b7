/*
 * Shows a grid of six errand services; tapping a cell opens the order screen for that service.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.RunHomeAdapter;

/**
 * 跑腿首页：六类跑腿服务，点击进入对应的下单页。
 */
public class RunActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    // 标题、图标和目标页按下标一一对应
    private String[] titles = {"帮我送", "帮我买", "代排队", "宠物照顾", "餐馆占座", "其他"};
    /**
     * The three arrays are read by the same index: the adapter draws titles and icons, and
     * onItemClick opens targets at the tapped position. Adding or reordering a service therefore
     * means changing all three together.
     */
    private int[] icons = {R.mipmap.icon_help_send, R.mipmap.icon_help_buy, R.mipmap.icon_help_lime,
            R.mipmap.icon_help_pet, R.mipmap.icon_help_seat, R.mipmap.icon_help_ohter};
    private Class<?>[] targets = {HelpDeliverActivity.class, HelpBuyActivity.class, QueueActivity.class,
            LookPetActivity.class, SeatActivity.class, RunOtherActivity.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_run);
        initView();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("跑腿");
        mTitleBack.setOnClickListener(this);
        GridView gridView = (GridView) findViewById(R.id.run_gv);
        gridView.setAdapter(new RunHomeAdapter(this, titles, icons));
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The grid has no header rows, so the tapped position indexes targets directly and 0 is
        // the first service.
        startActivity(new Intent(this, targets[position]));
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
