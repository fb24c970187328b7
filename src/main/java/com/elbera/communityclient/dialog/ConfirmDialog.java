/*
 * Builds a confirm dialog from an optional caption, an optional message and up to two buttons, set
 * through chained setters before the dialog is shown. onCreate reads those fields once. An empty
 * caption or message hides its row, and a button whose setter was never called is hidden along
 * with the divider line. Each visible button runs its listener, if any, and then dismisses.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Utils;

public class ConfirmDialog extends Dialog {
    private Context context;
    private LinearLayout titleLayout, msgLayout;
    private View line;
    private TextView title, message;
    private CharSequence titleStr, msgStr, positiveStr, negativeStr;
    private android.view.View.OnClickListener positiveListener, negativeListener;
    private TextView negative, positive;
    /**
     * Set only by setPositiveButton and decides whether the positive button is shown; bNo does the
     * same for the negative one.
     */
    private boolean bYes;
    private boolean bNo;

    public ConfirmDialog(Context context) {
        super(context, R.style.DialogTheme);
        this.context = context;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_confirm);
        // Width is the screen width from Utils less 60; height wraps the content.
        getWindow().setLayout(Utils.getScreenW(context) - 60, ViewGroup.LayoutParams.WRAP_CONTENT);
        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
        msgLayout = (LinearLayout) findViewById(R.id.msgLayout);
        title = (TextView) findViewById(R.id.title);
        // A null or empty caption hides the whole title row, not just the text.
        if (titleStr == null || Utils.isEmpty(titleStr.toString())) {
            titleLayout.setVisibility(View.GONE);
        } else {
            title.setText(titleStr);
        }

        message = (TextView) findViewById(R.id.message);
        if (msgStr == null || Utils.isEmpty(msgStr.toString())) {
            msgLayout.setVisibility(View.GONE);
        } else {
            message.setText(msgStr);
        }
        line = findViewById(R.id.line);
        negative = (TextView) findViewById(R.id.negative);
        negative.setText(negativeStr == null ? "" : negativeStr);
        negative.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (negativeListener != null) {
                    negativeListener.onClick(v);
                }
                dismiss();
            }
        });
        positive = (TextView) findViewById(R.id.positive);
        positive.setText(positiveStr == null ? "" : positiveStr);
        positive.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (positiveListener != null) {
                    positiveListener.onClick(v);
                }
                dismiss();
            }
        });
        // The divider separates two buttons, so it goes whenever either is missing. With only
        // setPositiveButton called, the negative button and line are hidden and the positive
        // button is shown alone.
        if (!bYes) {
            positive.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
        if (!bNo) {
            negative.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
        }
    }

    public ConfirmDialog setCaption(CharSequence str) {
        titleStr = str;
        return this;
    }

    public ConfirmDialog setMessage(CharSequence str) {
        msgStr = str;
        return this;
    }

    public ConfirmDialog setPositiveButton(CharSequence text, android.view.View.OnClickListener l) {
        bYes = true;
        positiveStr = text;
        // A null listener is allowed; the button then only dismisses.
        positiveListener = l;
        return this;
    }

    public ConfirmDialog setNegativeButton(CharSequence text, android.view.View.OnClickListener l) {
        bNo = true;
        negativeStr = text;
        negativeListener = l;
        return this;
    }
}
