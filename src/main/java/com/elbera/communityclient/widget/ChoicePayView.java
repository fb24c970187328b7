/*
 * A horizontal row that inflates widget_choice_pay into itself and keeps handles to its icon,
 * title, second line and radio button. The checked state is held only by the radio button:
 * setChecked, isChecked and toggle all read or write it, so anything driving the Checkable
 * interface moves the radio circle directly. The other setters only change an image, text or
 * visibility.
 */
package com.elbera.communityclient.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbera.communityclient.R;

/**
 * 支付方式/充值金额的一行: 图标, 标题, 第二行提示和一个单选圈. It is Checkable, so a ListView in
 * CHOICE_MODE_SINGLE marks the chosen row.
 */
public class ChoicePayView extends LinearLayout implements Checkable {

    private ImageView mIconIv;
    private TextView mTextTv;
    private TextView mTextTwoTv;
    private RadioButton mRadio;

    public ChoicePayView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // The padding is 12dp converted to pixels, so a screen with density 2.0 gets 24 px on each
        // side.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        // Inflating with attachToRoot true puts the layout's views under this row, which is why
        // the findViewById calls must come after it.
        LayoutInflater.from(context).inflate(R.layout.widget_choice_pay, this, true);
        mIconIv = (ImageView) findViewById(R.id.choice_pay_icon);
        mTextTv = (TextView) findViewById(R.id.choice_pay_text);
        mTextTwoTv = (TextView) findViewById(R.id.choice_pay_text_two);
        mRadio = (RadioButton) findViewById(R.id.choice_pay_radio);
    }

    public void setIcon(int resId) {
        mIconIv.setImageResource(resId);
    }

    public void setText(String text) {
        mTextTv.setText(text);
    }

    public void setTextTwo(String text) {
        mTextTwoTv.setText(text);
    }

    /** 隐藏第二行 */
    public void setTvHind() {
        // GONE rather than INVISIBLE, so the hidden line takes no space in the row.
        mTextTwoTv.setVisibility(View.GONE);
    }

    /** 显示第二行 */
    public void setTvVis() {
        mTextTwoTv.setVisibility(View.VISIBLE);
    }

    /** 隐藏图标 */
    public void setIvHind() {
        mIconIv.setVisibility(View.GONE);
    }

    @Override
    public void setChecked(boolean checked) {
        mRadio.setChecked(checked);
    }

    @Override
    public boolean isChecked() {
        return mRadio.isChecked();
    }

    @Override
    public void toggle() {
        // This goes through setChecked, so the radio button stays the single place where the state
        // lives.
        setChecked(!isChecked());
    }
}
