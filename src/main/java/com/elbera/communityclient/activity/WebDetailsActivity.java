/*
 * Shows a sale item's detail page in a WebView with its title and price, and lets the user start
 * buying it. onCreate copies the item's data from the launching Intent's extras into the string
 * fields, and onClick later forwards them to the order screen. initData reads the views, so it
 * must run after initView has looked them up.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;

/**
 * 特卖的webview详情界面
 */
public class WebDetailsActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTitleTv;
    private ImageView mBackIv;
   WebView mWebView;
    private TextView mBuyTv,mPriceTv;
    /**
     * All values come from the launching Intent in onCreate; a missing extra leaves its field
     * null.
     */
    String detail,title,price,tuan_id,max_buy,sale_sku,sale_type,shop_id;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_details);
        Intent intent = getIntent();
        detail = intent.getExtras().getString("detail");
        title = intent.getExtras().getString("title");
        price = intent.getExtras().getString("price");
        tuan_id = intent.getExtras().getString("tuan_id");
        shop_id = intent.getExtras().getString("shop_id");
        max_buy = intent.getExtras().getString("max_buy");
        // The "stock_num" and "stock_type" extras are held in sale_sku and sale_type, then sent on
        // under the same keys in onClick.
        sale_sku = intent.getExtras().getString("stock_num");
        sale_type = intent.getExtras().getString("stock_type");
        initView();
        this.onCrash();
    }

    @Override
    protected void initView() {

        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mWebView = (WebView) findViewById(R.id.webView_detail);
        mPriceTv = (TextView) findViewById(R.id.detail_price);
        mBuyTv = (TextView) findViewById(R.id.detail_buy);
        mBackIv.setOnClickListener(this);
        mBuyTv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        mTitleTv.setText(title);
        // A null price shows as "¥null", because string concatenation turns null into the text
        // "null".
        mPriceTv.setText("¥"+price);
        //WebView加载web资源
        String ua = mWebView.getSettings().getUserAgentString();
        // Appends a fixed identifier to the WebView's default user agent rather than replacing it.
        mWebView.getSettings().setUserAgentString(ua + "JHCommunityClient/1.2.20160808 (iPhone; iOS 9.2.1; Scale/3.00) com.jhcms.android.sq");
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load fetch the page from the network.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 不使用缓存
        // The "detail" extra is used as the page URL.
        mWebView.loadUrl(detail);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.detail_buy:
                // Without a token the user goes to login and no order screen opens, so they must
                // tap buy again after logging in.
                if (Utils.isEmpty(Global.token)) {
                    openActivity(LoginActivity.class);
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.setClass(this, GroupCommitOrderActivity.class);
                    intent.putExtra("tuan_id", tuan_id);
                    intent.putExtra("shop_id", shop_id);
                    intent.putExtra("price", price);
                    intent.putExtra("title", title);
                    intent.putExtra("max_buy",max_buy);
                    intent.putExtra("stock_num",sale_sku);
                    intent.putExtra("stock_type",sale_type);
                    startActivity(intent);
                }
                break;
        }
    }
}
