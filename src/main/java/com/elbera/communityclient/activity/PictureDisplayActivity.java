/*
 * Full-screen viewer for a spend number and, optionally, its image. The number comes from the
 * intent extra "spend_number". The image is decoded from Global.filePath only when
 * Global.isQRImage is true. Any touch closes the screen.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;

/**
 * 功能：二维码大图显示界面
 */
public class PictureDisplayActivity extends BaseActivity {
    ImageView mPicture;
    TextView mNumber;
    String number;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_display);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mPicture = (ImageView) findViewById(R.id.iv_picture);
        mNumber = (TextView) findViewById(R.id.display_number);
    }

    @Override
    public void initData() {
        Intent intent = getIntent();
        // The launching intent must carry extras; the number is shown as text regardless of
        // whether an image is loaded.
        number = intent.getExtras().getString("spend_number");
        mNumber.setText(number);
        boolean qrcode = Global.isQRImage;
        if (qrcode == true) {
            // The image is read straight from the file path held in Global, and a white
            // rectangular background is set behind it.
            mPicture.setImageBitmap(BitmapFactory.decodeFile(Global.filePath));
            mPicture.setBackgroundResource(R.drawable.bg_rectangular_white);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event not consumed by a child view closes the viewer, and returning true marks
        // the event as handled.
        finish();
        return true;
    }

}
