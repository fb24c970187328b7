/*
 * Shows one row per title, each with a tip text, an image resource and a radio button, for picking
 * a single option. The choice lives in the states map, keyed by position string. A radio click
 * sets every entry to false, records the clicked row and redraws the list. getView then paints the
 * checked icon only on rows whose entry is true.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbera.communityclient.R;

import java.util.HashMap;

public class PrivilegeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	/**
	 * titles sets the row count. tips and imags are indexed by the same position, so both need to
	 * be set to arrays at least as long as titles before the list draws.
	 */
	String[] titles;
	String[] tips;
	int[] imags ;
	
	public PrivilegeAdapter(Context context,String[] titles) {
		this.context = context;
		this.titles = titles;
		mInflater = LayoutInflater.from(context);
	}

	
	public void setTips(String[] tips) {
		this.tips = tips;
	}
	
	public void setImags(int[] imags) {
		this.imags = imags;
	}
	@Override
	public int getCount() {
		// A null titles array yields an empty list.
		return titles == null ? 0 : titles.length;
	}

	@Override
	public Object getItem(int position) {
		return titles[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_privilege, null);
			holder.mTitles = (TextView) convertView.findViewById(R.id.privilege_titles);
			holder.mTips = (TextView) convertView.findViewById(R.id.privilege_tips);
			holder.mPic = (ImageView) convertView.findViewById(R.id.privilege_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.mTitles.setText(titles[position]);
		holder.mTips.setText(tips[position]);
		holder.mPic.setBackgroundResource(imags[position]);
		// Looked up on each call and tagged with the position, so the listener reads the row of
		// the latest binding.
		final RadioButton radio = (RadioButton) convertView.findViewById(R.id.recharge_radio_btn);
		holder.mRadioBtn = radio;
		holder.mRadioBtn.setTag(position);
		holder.mRadioBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer i = (Integer) v.getTag();
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				// A RadioButton checks itself before its click listener runs, so this normally
				// stores true for the clicked row.
				states.put(String.valueOf(i), radio.isChecked());
				radio.setBackgroundResource(R.mipmap.icon_radio_checked);
				PrivilegeAdapter.this.notifyDataSetChanged();
			}
		});
		// A missing entry counts as unselected and is stored as false, so on the first draw every
		// row is unchecked.
		if(states.get(String.valueOf(position)) == null || (states.get(String.valueOf(position)) == true ? false : true)){
			states.put(String.valueOf(position), false);
			radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
		} else {
			radio.setBackgroundResource(R.mipmap.icon_radio_checked);
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView mTitles;
		private RadioButton mRadioBtn;
		private TextView mTips;
		private ImageView mPic;
	}
}
