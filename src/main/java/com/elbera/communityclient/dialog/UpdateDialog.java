/*
 * A version-update prompt that cannot be cancelled, with a content text, a confirm button and an
 * optional cancel button. Its view is inflated in the constructor, so setContent, setIsShow and
 * the listener setters work right after construction, before show().
 */
package com.elbera.communityclient.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.elbera.communityclient.R;

/**
 * 版本更新提示
 * 
 * 
 */
public class UpdateDialog extends Dialog {

	private TextView mContent, mConfirm, mCancle;

	View line;

	private LayoutInflater mInflater;

	boolean isShow;

	/**
	 * Toggles the cancel button together with its divider line, while confirm always stays
	 * visible.
	 */
	public void setIsShow(boolean isShow) {
		this.isShow = isShow;
		if (isShow == true) {
			mCancle.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
		} else {
			mCancle.setVisibility(View.GONE);
			line.setVisibility(View.GONE);
		}
	}

	private Context context;

	public UpdateDialog(Context context) {
		super(context, R.style.DialogTheme);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		setCustomDialog();
	}

	private void setCustomDialog() {
		// Back press cannot close this dialog, so a caller has to dismiss it from one of the
		// listeners.
		this.setCancelable(false);
		View mView = LayoutInflater.from(getContext()).inflate(
				R.layout.dialog_update, null);
		mContent = (TextView) mView.findViewById(R.id.content);
		mConfirm = (TextView) mView.findViewById(R.id.tv_confirm);
		mCancle = (TextView) mView.findViewById(R.id.tv_cancle);
		line = mView.findViewById(R.id.line);
		super.setContentView(mView);
	}

	public void setContent(String content) {
		mContent.setText(content);
	}

	/**
	 * 确定键监听器
	 * 
	 * @param listener
	 */
	public void setOnPositiveListener(View.OnClickListener listener) {
		// The listener replaces any earlier one, and a click does not dismiss the dialog by
		// itself.
		mConfirm.setOnClickListener(listener);

	}

	/**
	 * 取消键监听器
	 * 
	 * @param listener
	 */
	public void setOnCancleListener(View.OnClickListener listener) {
		mCancle.setOnClickListener(listener);

	}

}
