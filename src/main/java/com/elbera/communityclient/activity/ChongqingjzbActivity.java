/*
 * Runs a QR-code scan screen: a lib_zxing CaptureFragment with a custom layout is placed into the
 * fl_my_container frame, below a header with a back arrow. The scan result arrives through
 * analyzeCallback, which opens WebActivity with a non-empty result as its "url" extra. The
 * callback closes this screen in every outcome.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.elbera.communityclient.R;

public class ChongqingjzbActivity extends FragmentActivity{
    private View mHeadView;
    private ImageView mIvBack;
    private TextView mTitleContent;
    /**
     * Every branch ends in finish, including a null or empty result and a failed decode, so the
     * scanner runs once per launch.
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {

            if((result !=null) && (result.length()>0)){
                Intent mIntent = new Intent(ChongqingjzbActivity.this, WebActivity.class);
                mIntent.putExtra("url",result);
                startActivity(mIntent);
                finish();
            }else{
                finish();
            }

        }

        @Override
        public void onAnalyzeFailed() {
            Toast.makeText(ChongqingjzbActivity.this, "解析失败", Toast.LENGTH_LONG).show();
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.saoyisao_layout);
        mHeadView = (View) findViewById(R.id.headview);
        mIvBack = (ImageView) mHeadView.findViewById(R.id.title_back);
        /**
         * 执行扫面Fragment的初始化操作
         */
        CaptureFragment captureFragment = new CaptureFragment();
        // 为二维码扫描界面设置定制化界面
        CodeUtils.setFragmentArgs(captureFragment, R.layout.activity_chongqingjzb);
        mTitleContent = (TextView) mHeadView.findViewById(R.id.title_name);
        mTitleContent.setText("扫一扫");
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The callback and the custom layout are both attached before the fragment transaction is
        // committed, so they are in place when the fragment starts.
        captureFragment.setAnalyzeCallback(analyzeCallback);
        /**
         * 替换我们的扫描控件
         */
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_my_container, captureFragment).commit();

    }


}
