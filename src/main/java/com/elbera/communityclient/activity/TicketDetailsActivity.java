/*
 * Shows one ticket passed in through the launching intent: its title, price, code, expiry time and
 * a QR image of the code. initView reads the serialized Data extra and fills each text view. It
 * then renders data.number as a 300 by 300 QR picture into a file under getFileRoot and points the
 * drawee view at that file. The back arrow finishes the activity through onClick.
 */
package com.elbera.communityclient.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.QRCodeUtil;
import com.elbera.communityclient.utils.Utils;

import java.io.File;

public class TicketDetailsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private TextView mTitckTitleTv;
    private TextView mPriceTv;
    private TextView mPasswordTv;
    private TextView mEndTimeTv;
    private SimpleDraweeView mCodeSv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket_detail);
        initView();
    }

    @Override
    protected void initView() {
        // The extra must be present under the key "data"; every later line reads fields from it
        // with no null check.
        Data data= (Data)getIntent().getSerializableExtra("data");
        mBack= (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName= (TextView) findViewById(R.id.title_name);
        mTitleName.setText("券的详情");
        mTitckTitleTv= (TextView) findViewById(R.id.tv_ticket_title);
        mTitckTitleTv.setText(data.detail_title);
        mPriceTv= (TextView) findViewById(R.id.tv_price);
        mPriceTv.setText("￥"+data.detail_price);
        mPasswordTv= (TextView) findViewById(R.id.tv_password);
        mPasswordTv.setText("密码:"+data.number);
        mEndTimeTv= (TextView) findViewById(R.id.tv_ticket_time);
        String endTime=Utils.convertDate(data.ltime,"yyyy-MM-dd HH:mm");
        mEndTimeTv.setText("有效期至:"+endTime);
        mCodeSv= (SimpleDraweeView) findViewById(R.id.iv_second_code);
        // The name carries the current time in milliseconds, as in root/qr_millis.jpg, so each
        // opening of the screen targets a new file.
        String path = getFileRoot(TicketDetailsActivity.this) + File.separator
                + "qr_" + System.currentTimeMillis() + ".jpg";
        boolean success=true;
        // success stays true when the file already exists, so that image is shown as is; otherwise
        // it takes the result of createQRImage.
        if(!new File(path).exists()){
            success = QRCodeUtil.createQRImage(TicketDetailsActivity.this,"black", data.number, 300, 300,
                    null, path);
        }
        // The view is pointed at the file only when the image was written, and stays empty when QR
        // creation fails.
        if(success) {
            Uri uri = Uri.fromFile(new File(path));
            mCodeSv.setImageURI(uri);
        }
    }
    /**
     * 获取保存图片的目录
     *
     * @param context
     * @return
     */
    private String getFileRoot(Context context) {
        if (Environment.getExternalStorageState().equals("mounted")) {
            File external = context.getExternalFilesDir(null);
            if (external != null) {
                return external.getAbsolutePath();
            }
        }
        // Falls back to internal app storage when external storage is not mounted or
        // getExternalFilesDir returns null, so a directory path is always returned.
        return context.getFilesDir().getAbsolutePath();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
        }
    }
}
