/*
 * Builder collects the title, the button texts and the listeners; create then inflates the layout,
 * fills it and wires each button to call its listener with the new dialog and the matching
 * DialogInterface button constant. The builder keeps the input field from the last create, so the
 * entered text is read through that same builder's getContent. Neither button dismisses the dialog
 * by itself; that is left to the listeners.
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elbera.communityclient.R;

/**
 * 输入金额的对话框（买单时输入不享受优惠的金额），由 Builder 构建；getContent 取输入的内容。
 */
public class DiscountDialog extends Dialog {

    public DiscountDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private String title;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener positiveListener, negativeListener;
        /**
         * Assigned in create; until then it is null and getContent returns an empty string.
         */
        private EditText contentEt;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        // 输入框中的内容
        public String getContent() {
            // Spaces around the input are trimmed, so "  12.5 " comes back as "12.5".
            return contentEt == null ? "" : contentEt.getText().toString().trim();
        }

        public DiscountDialog create() {
            // A final local so the click handlers below can pass this very dialog to the
            // listeners.
            final DiscountDialog dialog = new DiscountDialog(context, R.style.DialogTheme);
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_discount, null);
            ((TextView) layout.findViewById(R.id.discount_title_tv)).setText(title);
            // Stored on the builder, so calling create a second time points getContent at the
            // newer dialog's field.
            contentEt = (EditText) layout.findViewById(R.id.discount_content_et);
            TextView positiveTv = (TextView) layout.findViewById(R.id.discount_positive_tv);
            TextView negativeTv = (TextView) layout.findViewById(R.id.discount_negative_tv);
            positiveTv.setText(positiveText);
            negativeTv.setText(negativeText);
            positiveTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A button whose listener was never set still shows its text, or nothing if no
                    // text was set, and a tap on it does nothing.
                    if (positiveListener != null) {
                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                }
            });
            negativeTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (negativeListener != null) {
                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                }
            });
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
