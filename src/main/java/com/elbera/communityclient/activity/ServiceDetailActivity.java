/*
 * Shows a service's detail page using only values handed over in the launching intent, with no
 * network request: a title, a deposit amount, a header image and HTML content. onCreate copies the
 * extras into fields before calling initView, which reads them to fill the views. Both the back
 * and the order button simply close the screen.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.utils.Utils;

public class ServiceDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private TextView mTitleTv;
    private ImageView mHeadIv;
    private TextView mMoneyTv;
    Button mOrderBtn;
    WebView mWebView;
    private String info;
    private String start;
    private String photo;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_service_detail);
        // The intent must carry extras, because getExtras() is dereferenced directly; a missing
        // key only yields a null string.
        Intent i = getIntent();
        title = i.getExtras().getString("title");
        start = i.getExtras().getString("start");
        info = i.getExtras().getString("info");
        photo = i.getExtras().getString("photo");
        // This call must follow the extras reads, because initView uses those fields.
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mHeadIv = (ImageView) findViewById(R.id.detail_headpic);
        mMoneyTv = (TextView) findViewById(R.id.detail_money);
        mOrderBtn = (Button) findViewById(R.id.detail_order);
        mWebView = (WebView) findViewById(R.id.detail_webview);

        mTitleTv.setText(title +"服务详情");
        // For example, start "50" shows the deposit label followed by ¥50.
        mMoneyTv.setText("订金："+"¥"+start);
        // photo is a relative path appended to the image host from Api.
        Utils.displayImage(Api.IMAGE_ADDRESS + photo,mHeadIv);
        // info is rendered as HTML markup, not loaded as a URL.
        mWebView.loadDataWithBaseURL("",info,"text/html","UTF-8","");
        mBackIv.setOnClickListener(this);
        mOrderBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.detail_order:
                // Like back, the order button only finishes the activity.
                finish();
                break;

        }
    }
}
