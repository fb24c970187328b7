/*
 * Shows a photo-source menu with camera, album and cancel entries, each running a caller-supplied
 * click listener and then dismissing. The builder-style setters store labels and listeners in
 * fields, and initView reads them when the dialog is created. The setters must therefore be called
 * before the dialog is first shown. Touches that reach the dialog itself also dismiss it.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elbera.communityclient.R;

/**
 * 通用的弹出照相选择框
 */
public class CommonPhotoDialog extends Dialog implements View.OnClickListener {
    TextView mCameraTv, mAlbumTv, mCancleTv;
    String camera, album;
    private android.view.View.OnClickListener cameraListener, albumListener, cancleListener;
    private Context context;

    public CommonPhotoDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_common_photo);
        initView();
    }

    private void initView() {
        mCameraTv = (TextView) findViewById(R.id.photo_camera);
        mAlbumTv = (TextView) findViewById(R.id.photo_album);
        mCancleTv = (TextView) findViewById(R.id.photo_cancle);
        mCameraTv.setOnClickListener(this);
        mAlbumTv.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);
        // A label that was never set shows as empty text rather than failing.
        mCameraTv.setText(camera == null ? "" : camera);
        // This listener replaces the dialog-wide one registered above for the camera entry, so a
        // camera click runs the stored listener and then dismisses.
        mCameraTv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (cameraListener != null) {
                    cameraListener.onClick(view);
                }
                dismiss();
            }
        });
        mAlbumTv.setText(album == null ? "" : album);
        // The album entry is handled the same way; only the cancel entry is still routed through
        // onClick.
        mAlbumTv.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (albumListener != null) {
                    albumListener.onClick(view);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.photo_camera:
                if (cameraListener != null) {
                    cameraListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.photo_album:
                if (albumListener != null) {
                    albumListener.onClick(v);
                }
                dismiss();
                break;
            case R.id.photo_cancle:
                if (cancleListener != null) {
                    cancleListener.onClick(v);
                }
                dismiss();
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog calls this for touch events that no view inside the window consumed, such as taps
        // outside the menu, and each one dismisses.
        dismiss();
        return super.onTouchEvent(event);
    }

    public CommonPhotoDialog setCameraButton(final CharSequence text, final View.OnClickListener l) {
        this.cameraListener = l;
        // Concatenating with an empty string turns the CharSequence into a String for the label.
        camera = text + "";
        return this;
    }

    public CommonPhotoDialog setAlbumButton(final CharSequence text, final View.OnClickListener l) {
        this.albumListener = l;
        this.album = text + "";
        return this;
    }

    /**
     * Takes no label; the cancel text comes from the layout.
     */
    public CommonPhotoDialog setCancleButton(final View.OnClickListener l) {
        cancleListener = l;
        return this;
    }
}
