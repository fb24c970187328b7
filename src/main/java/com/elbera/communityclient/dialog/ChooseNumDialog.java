/*
 * Shows a wheel of the numbers 1 to 40 and returns the one the user settles on. The wheel listener
 * records each selection in selected. The sure button passes that string to the
 * OnSelecteNumDialogListener before dismissing, while cancel dismisses without reporting.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择数字对话框
 */
public class ChooseNumDialog extends Dialog implements View.OnClickListener {
    WheelView wheelView;
    TextView mCancleBtn, mSureBtn;
    Context context;
    List<String> list = new ArrayList<>();
    OnSelecteNumDialogListener selecteNumDialogListener;
    /**
     * Stays null until the wheel reports a selection; in that case sure only dismisses.
     */
    String selected;

    public ChooseNumDialog(Context context, OnSelecteNumDialogListener selecteNumDialogListener) {
        super(context, R.style.DialogTheme);
        this.context = context;
        this.selecteNumDialogListener = selecteNumDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_num);
        // The window is sized to the screen width from Utils minus 240, with its height following
        // the content.
        getWindow().setLayout(Utils.getScreenW(context) - 240, ViewGroup.LayoutParams.WRAP_CONTENT);
        wheelView = (WheelView) findViewById(R.id.wheelview);
        mCancleBtn = (TextView) findViewById(R.id.cancle_btn);
        mSureBtn = (TextView) findViewById(R.id.sure_btn);
        // Items are the strings "1" to "40": index i holds i + 1, so index 0 is "1" and index 39
        // is "40".
        for (int i = 0; i < 40; i++) {
            list.add("" + (i + 1));
        }
        wheelView.setOffset(2);
        wheelView.setItems(list);
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // Keeps the number scrolled to; the sure button reports it, cancel drops it.
                selected = item;
            }
        });
        mCancleBtn.setOnClickListener(this);
        mSureBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancle_btn:
                dismiss();
                break;
            case R.id.sure_btn:
                if (selected != null) {
                    // The number arrives as text, so callers parse it if they need an int.
                    selecteNumDialogListener.selecteNum(selected);
                }
                dismiss();
                break;
        }
    }

    public interface OnSelecteNumDialogListener {
        void selecteNum(String num);
    }
}
