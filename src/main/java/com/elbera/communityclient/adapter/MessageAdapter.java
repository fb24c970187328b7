/*
 * Binds notification messages to rows of the adapter_message layout. Each row shows a title, body
 * text, a formatted time and an icon that marks whether the message has been read. Child views are
 * cached in a ViewHolder tag so recycled rows skip the lookups, and every field is rewritten on
 * each bind.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

public class MessageAdapter extends BaseAdp {
	private LayoutInflater mInflater;

	public MessageAdapter(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_message, null);
			holder.mMessageTypeIv = (ImageView) convertView.findViewById(R.id.iv_message_type);
			holder.mMessageTitle = (TextView) convertView
					.findViewById(R.id.message_title);
			holder.mMessageTime = (TextView) convertView
					.findViewById(R.id.message_time);
			holder.mMessageDesc = (TextView) convertView
					.findViewById(R.id.message_detail_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Data item = datas.get(position);
		// Only is_read "0" shows the unread icon, and any other value shows the read icon. A null
		// is_read throws NullPointerException, because equals is called on the field itself.
		if (item.is_read.equals("0")) {
			holder.mMessageTypeIv.setImageResource(R.mipmap.icon_message_type1);
		} else {
			holder.mMessageTypeIv.setImageResource(R.mipmap.icon_read);
		}
		holder.mMessageTitle.setText(item.title);
		holder.mMessageDesc.setText(item.content);
		// The time is formatted to minute precision with the yyyy-MM-dd HH:mm pattern.
		String s = Utils.convertDate(item.dateline, "yyyy-MM-dd HH:mm");
		holder.mMessageTime.setText(s);
		return convertView;
	}

	private final class ViewHolder {
		private ImageView mMessageTypeIv;
		private TextView mMessageTitle;
		private TextView mMessageTime;
		private TextView mMessageDesc;
	}
}
