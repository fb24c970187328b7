/*
 * A confirm dialog with an optional caption, an optional message and up to two buttons. Callers
 * chain setCaption, setMessage, setPositiveButton and setNegativeButton before show(). onCreate
 * reads those fields once when the dialog is first created, so setter calls made after that do not
 * change the view. Each button runs its optional listener and then dismisses the dialog.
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

/**
 * 
 * 提示框
 * 
 * 
 */
public class TipDialog extends Dialog {

	private Context context;

	private LinearLayout titleLayout, msgLayout;

	private TextView title;

	private TextView message;

	private TextView positive;

	private TextView negative;

	private View line;

	private CharSequence titleStr;

	private CharSequence msgStr;

	private CharSequence positiveStr;

	private CharSequence negativeStr;

	private View.OnClickListener positiveListener;

	private View.OnClickListener negativeListener;

	/**
	 * These flags record whether setPositiveButton or setNegativeButton was called; onCreate hides
	 * a button and the divider between the buttons when its flag is false.
	 */
	private boolean bYes, bNo;

	public TipDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_tip);
		// The width is 60 less than Utils.getScreenW(context), and the height follows the content.
		getWindow().setLayout(Utils.getScreenW(context) - 60,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		titleLayout = (LinearLayout) findViewById(R.id.tip_titleLayout);
		msgLayout = (LinearLayout) findViewById(R.id.tip_msgLayout);

		title = (TextView) findViewById(R.id.tip_title);
		// A null or empty caption hides the whole title row, not just the text; the message below
		// is handled the same way.
		if (titleStr != null && !Utils.isEmpty(titleStr.toString())) {
			title.setText(titleStr);
		} else {
			titleLayout.setVisibility(View.GONE);
		}

		message = (TextView) findViewById(R.id.tip_message);
		if (msgStr != null && !Utils.isEmpty(msgStr.toString())) {
			message.setText(msgStr);
		} else {
			msgLayout.setVisibility(View.GONE);
		}

		line = findViewById(R.id.tip_line);

		negative = (TextView) findViewById(R.id.tip_negative);
		// Empty text hides the button, but unlike the flag checks at the end, it leaves the
		// divider line visible.
		if (negativeStr == null || Utils.isEmpty(negativeStr.toString())) {
			negative.setVisibility(View.GONE);
		}
		negative.setText(negativeStr == null ? "" : negativeStr);
		negative.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (negativeListener != null) {
					negativeListener.onClick(v);
				}
				// dismiss runs after the listener whether or not one was given, so a listener
				// cannot keep the dialog open.
				dismiss();
			}
		});

		positive = (TextView) findViewById(R.id.tip_positive);
		if (positiveStr == null || Utils.isEmpty(positiveStr.toString())) {
			positive.setVisibility(View.GONE);
		}
		positive.setText(positiveStr == null ? "" : positiveStr);
		positive.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (positiveListener != null) {
					positiveListener.onClick(v);
				}
				dismiss();
			}
		});

		// These checks run after the text checks, so a button whose setter was never called stays
		// hidden and also hides the divider; the divider shows only when both setters were called.
		if (!bYes) {
			positive.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}

		if (!bNo) {
			negative.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

	public TipDialog setCaption(CharSequence str) {
		titleStr = str;
		return this;
	}

	public TipDialog setMessage(CharSequence str) {
		msgStr = str;
		return this;
	}

	public TipDialog setPositiveButton(CharSequence text,
			View.OnClickListener l) {
		// Returns this so calls chain; a null listener still gives a button that only dismisses.
		bYes = true;
		positiveStr = text;
		positiveListener = l;
		return this;
	}

	public TipDialog setNegativeButton(CharSequence text,
			View.OnClickListener l) {
		bNo = true;
		negativeStr = text;
		negativeListener = l;
		return this;
	}
}
