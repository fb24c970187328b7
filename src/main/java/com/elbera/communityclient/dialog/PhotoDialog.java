/*
 * Shows a three-choice sheet for the photo source: camera, album or cancel. Callers attach
 * optional click listeners through chainable setters before the user taps. Each tap forwards the
 * tapped view to the matching listener, if one is set, and then dismisses the dialog.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elbera.communityclient.R;

public class PhotoDialog extends Dialog implements View.OnClickListener {
    TextView mCameraTv, mAlbumTv, mCancleTv;
    private View.OnClickListener cameraListener, albumListener, cancleListener;
    private Context context;

    public PhotoDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_photo);
        initView();
    }

    private void initView() {
        mCameraTv = (TextView) findViewById(R.id.photo_camera);
        mAlbumTv = (TextView) findViewById(R.id.photo_album);
        mCancleTv = (TextView) findViewById(R.id.photo_cancle);

        mCameraTv.setOnClickListener(this);
        mAlbumTv.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);
    }

    /**
     * A choice with no listener set still closes the dialog, so cancel works without any listener.
     */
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

    /**
     * Dialog routes here the touches that no view in its window consumed. Any such event, starting
     * with the first down, closes the dialog before the default handling runs.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

    /**
     * Each setter replaces any earlier listener and returns this for chaining, e.g. new
     * PhotoDialog(ctx).setCameraButton(a).setAlbumButton(b).show().
     */
    public PhotoDialog setCameraButton(View.OnClickListener l) {
        this.cameraListener = l;
        return this;
    }

    public PhotoDialog setAlbumButton(View.OnClickListener l) {
        this.albumListener = l;
        return this;
    }

    public PhotoDialog setCancleButton(View.OnClickListener l) {
        this.cancleListener = l;
        return this;
    }
}
