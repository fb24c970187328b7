/*
 * Shows a two-image dialog: the close image dismisses, and any other click, in practice the ok
 * image, calls the OnHongBaoListener and then dismisses.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.elbera.communityclient.R;

public class HongbaoDialog extends Dialog implements View.OnClickListener {
    ImageView mCancleIv,mOkIv;
    Context context;
    /**
     * Called without a null check, so it must be supplied to the constructor.
     */
    OnHongBaoListener hongBaoListener;
    public HongbaoDialog(Context context,OnHongBaoListener hongBaoListener) {
        super(context, R.style.DialogTheme);
        this.context=context;
        this.hongBaoListener=hongBaoListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_hongbao);
        mCancleIv=(ImageView)findViewById(R.id.cancel_iv);
        mOkIv=(ImageView)findViewById(R.id.ok_iv);
        mCancleIv.setOnClickListener(this);
        mOkIv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the close id is tested, so every other view wired to this handler counts as ok.
        if (view.getId()==R.id.cancel_iv){
            dismiss();
        }
        else {
            hongBaoListener.getHongbao();
            dismiss();
        }
    }
    public interface OnHongBaoListener{
        void getHongbao();
    }
}
