/*
 * Renders a strip of day cells. Each position shows a label from weekList and a MM-dd date counted
 * from tsLong. The cell at index isChoose is tinted with themecolor and all others with
 * third_txt_color. The setters only store values and do not refresh the list, so the caller must
 * trigger a redraw after changing them.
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
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class DataAdapter extends BaseAdapter  {

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * Defaults to 0, so the first cell is highlighted until setChoose is called.
	 */
	int isChoose;
	String []infos;
	List<String> weekList;
	/**
	 * Boxed; getView unboxes it, so it must be set before any row is bound or a
	 * NullPointerException follows.
	 */
	Long tsLong;

	public DataAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
	public void setChoose(int choose) {
		this.isChoose = choose;
	}
	public void setWeekList(List<String> weekList) {
		this.weekList = weekList;
	}
	public void setTsLong(Long tsLong) {
		this.tsLong = tsLong;
	}

	@Override
	public int getCount() {
		// A null weekList yields an empty list instead of throwing.
		return weekList == null ? 0 : weekList.size();
	}

	@Override
	public Object getItem(int position) {
		return weekList.get(position);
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
			convertView = mInflater.inflate(R.layout.adapter_data, null);
			holder.mWeek = (TextView) convertView.findViewById(R.id.time_week_1);
			holder.mDate = (TextView) convertView.findViewById(R.id.time_date_1);
			holder.mTime = (LinearLayout) convertView.findViewById(R.id.time_1);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mWeek.setText(weekList.get(position));
		if (isChoose == position) {
			holder.mWeek.setTextColor(context.getResources().getColor(R.color.themecolor));
			holder.mDate.setTextColor(context.getResources().getColor(R.color.themecolor));
		}else {
			holder.mWeek.setTextColor(context.getResources().getColor(R.color.third_txt_color));
			holder.mDate.setTextColor(context.getResources().getColor(R.color.third_txt_color));
		}
		// one day (86400 s) further per position
		holder.mDate.setText(Utils.convertDate(tsLong+86400*position,"MM-dd"));
		return convertView;
	}

	private final class ViewHolder {
		private TextView mWeek;
		private TextView mDate;
		private LinearLayout mTime;
	}

}
