/*
 * Wires the two text views of its layout to one click handler, which closes the dialog and then
 * hands the choice to the listener.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Utils;

/**
 * 商家打烊提示：“返回”回调 onBack(true)（调用页随即关闭），“随便看看”回调 onBack(false)。
 */
public class DaYangDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private OnDyListener listener;

    public DaYangDialog(Context context, OnDyListener listener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dayang);
        // The window is 60 narrower than the width Utils.getScreenW reports, and as tall as its
        // content. For a reported width of 1080, the window is 1020 wide.
        getWindow().setLayout(Utils.getScreenW(context) - 60, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.dayang_back_tv).setOnClickListener(this);
        findViewById(R.id.dayang_look_tv).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        // Only the two views wired in onCreate reach this handler. Any id other than the back view
        // reports false.
        listener.onBack(v.getId() == R.id.dayang_back_tv);
    }

    public interface OnDyListener {
        void onBack(boolean bln);
    }
}
