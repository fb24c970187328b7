/*
 * Drives a verification-code button from a CountDownTimer, which runs only after the caller calls
 * start(). Each tick disables the button and shows the seconds left on the pressed background. On
 * finish the button is re-enabled with the retry label and its normal background.
 */
package com.elbera.communityclient.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.elbera.communityclient.R;

public class TimeCount extends CountDownTimer {
    Button getValidate;
    Context context;

    public TimeCount(long millisInFuture, long countDownInterval, Button getValidate, Context context) {
        super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        this.getValidate = getValidate;
        this.context = context;
    }

    @Override
    public void onFinish() {// 计时完毕时触发
        getValidate.setText("重新获取");
        getValidate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_verificationbtn));
        // Horizontal padding goes back to 40, from the 70 used during ticks, to fit the longer
        // label.
        getValidate.setPadding(40, 23, 40, 23);
        getValidate.setEnabled(true);
    }

    @Override
    public void onTick(long millisUntilFinished) {// 计时过程显示
        // Integer division truncates, so 59,400 ms left shows as 59 and the last tick under one
        // second shows 0.
        getValidate.setText(millisUntilFinished / 1000 + "秒");
        getValidate.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_verificationbtn_press));
        getValidate.setPadding(70, 23, 70, 23);
        getValidate.setEnabled(false);
    }
}
