/*
 * A choice dialog with camera, album and cancel actions. Callers chain setCameraButton,
 * setAlbumButton and setCancleButton before show(), because initView reads the stored texts and
 * listeners when onCreate runs. Each action calls its listener if one was set and then dismisses.
 * A touch that the content views do not consume also dismisses the dialog.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.elbera.communityclient.R;

public class XiaoQuIssueDialog extends Dialog implements View.OnClickListener {
    private Context context;
    private View.OnClickListener cameraListener;
    private View.OnClickListener albumListener;
    private View.OnClickListener cancleListener;

    TextView mCameraTv, mAlbumTv, mCancleTv;
    String camera,album;

    public XiaoQuIssueDialog(Context context) {
        super(context, R.style.CommonDialog);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_xiaoqu_issue);
        initView();
    }

    private void initView() {
        mCameraTv = (TextView) findViewById(R.id.photo_camera);
        mAlbumTv = (TextView) findViewById(R.id.photo_album);
        mCancleTv = (TextView) findViewById(R.id.photo_cancle);
        // These make this object the handler for all three rows. The camera and album rows get new
        // handlers just below, so only the cancel row reaches onClick.
        mCameraTv.setOnClickListener(this);
        mAlbumTv.setOnClickListener(this);
        mCancleTv.setOnClickListener(this);

        // A row whose setter was never called shows empty text.
        mCameraTv.setText(camera == null ? "" : camera);
        mCameraTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (cameraListener != null) {
                    cameraListener.onClick(v);
                }
                dismiss();
            }
        });

        mAlbumTv.setText(album == null ? "" : album);
        mAlbumTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (albumListener != null) {
                    albumListener.onClick(v);
                }
                dismiss();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each branch calls the optional listener and then dismisses, so a null listener still
        // closes the dialog.
        switch (v.getId()) {
            case R.id.photo_camera: {
                if (cameraListener != null) {
                    cameraListener.onClick(v);
                }
                dismiss();
                break;
            }

            case R.id.photo_album: {
                if (albumListener != null) {
                    albumListener.onClick(v);
                }
                dismiss();
                break;
            }

            case R.id.photo_cancle: {
                if (cancleListener != null) {
                    cancleListener.onClick(v);
                }
                dismiss();
                break;
            }

            default:
                break;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Dialog.onTouchEvent gets touches that no view in the window consumed, such as taps
        // outside the content. Those touches close the dialog before the default handling runs.
        dismiss();
        return super.onTouchEvent(event);
    }

    public XiaoQuIssueDialog setCameraButton(CharSequence text,
                                             View.OnClickListener l) {
        cameraListener = l;
        // The text is stored as a String and only shown when initView builds the row.
        camera = "" + text;

        return this;
    }

    public XiaoQuIssueDialog setAlbumButton(CharSequence text,
                                            View.OnClickListener l) {
        albumListener = l;
        album = "" + text;

        return this;
    }

    /**
     * Cancel has no text setter, so its label is not set in code.
     */
    public XiaoQuIssueDialog setCancleButton(View.OnClickListener l) {
        cancleListener = l;

        return this;
    }
}
