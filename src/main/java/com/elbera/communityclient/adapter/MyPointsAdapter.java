/*
 * Lists points records, each showing its description, a signed point change and the day it
 * happened. Rows reuse a cached ViewHolder and are fully rewritten from the datas item at each
 * position.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

public class MyPointsAdapter extends BaseAdp {

	private LayoutInflater mInflater;
	private Context context;

	public MyPointsAdapter(Context context) {
		super(context);
		this.context=context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_my_points, null);
			holder.mPlatform = (TextView) convertView.findViewById(R.id.balance_platform);
			holder.mRecord = (TextView) convertView.findViewById(R.id.balance_record);
			holder.mTime = (TextView) convertView.findViewById(R.id.balance_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Data item = datas.get(position);
		holder.mPlatform.setText(item.intro);
		// number must be an integer string, or parseInt throws NumberFormatException. Gains get a
		// leading plus and the theme color, while zero and losses are printed as-is in red. For
		// example, "5" shows +5, "-3" shows -3 and "0" shows 0.
		int i = Integer.parseInt(item.number);
		if (i>0) {
			holder.mRecord.setText("+"+i);
			holder.mRecord.setTextColor(context.getResources().getColor(R.color.themecolor));
		} else {
			holder.mRecord.setText(""+i);
			holder.mRecord.setTextColor(context.getResources().getColor(R.color.red_text));
		}
		// Only the date is shown, without the time of day.
		String time = Utils.convertDate(item.dateline, "yyyy-MM-dd");
		holder.mTime.setText(time);
		return convertView;
	}

	private final class ViewHolder {
		private TextView mPlatform;
		private TextView mRecord;
		private TextView mTime;
	}
}
