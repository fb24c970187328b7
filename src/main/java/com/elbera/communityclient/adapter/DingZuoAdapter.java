/*
 * Lists table bookings: shop title, status label, party size with table title, and a booking time
 * shown as "MM-dd week HH:mm". Rows come from setItems, which stores the list without refreshing
 * the view. A null list gives zero rows.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class DingZuoAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private Context context;
	List<Data> items;

	public DingZuoAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setItems(List<Data> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_dingzuo, null);
			holder.mShopNameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
			holder.mStatusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.mBookTimeTv = (TextView) convertView.findViewById(R.id.book_time_tv);
			holder.mNumberTv = (TextView) convertView.findViewById(R.id.number_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mShopNameTv.setText(items.get(position).shop_detail.title);
		holder.mStatusTv.setText(items.get(position).order_status_label);
		// For example, yuyue_number "4" and table title "A3" show "4人 A3". A null shop_detail or
		// zhuohao_detail throws NullPointerException.
		holder.mNumberTv.setText(items.get(position).yuyue_number+ "人"+" "+items.get(position).zhuohao_detail.title);
		String MM_DD = Utils.convertDate(items.get(position).yuyue_time,"MM-dd");
		String HH_mm = Utils.convertDate(items.get(position).yuyue_time,"HH:mm");
		// The weekday needs yuyue_time as a long, so a non-numeric value throws
		// NumberFormatException. Both convertDate calls receive the raw value.
		String week = Utils.currentDayOfWeek(Long.parseLong(items.get(position).yuyue_time));
		holder.mBookTimeTv.setText(MM_DD+ " "+ week+" "+HH_mm);
		return convertView;
	}

	private final class ViewHolder {
		private TextView mShopNameTv;
		private TextView mStatusTv;
		private TextView mNumberTv;
		private TextView mBookTimeTv;
		private LinearLayout mTime;
	}

}
