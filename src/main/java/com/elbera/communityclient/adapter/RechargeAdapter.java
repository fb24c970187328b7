/*
 * Shows a single-choice list of recharge titles, each with a radio button. The states map, keyed
 * by position string, records the chosen row. A click resets all entries to false, stores the
 * clicked row's checked state, sets its checked icon and redraws the list. On redraw, getView
 * gives every row marked false or absent the unchecked icon.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbera.communityclient.R;

import java.util.HashMap;

public class RechargeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	String[] titles;
	
	public RechargeAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	
	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	
	@Override
	public int getCount() {
		// Empty until setTitles supplies a non-null array; setTitles does not refresh the list.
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
			convertView = mInflater.inflate(R.layout.adapter_recharge, null);
			holder.mInfo = (TextView) convertView.findViewById(R.id.recharge_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.mInfo.setText(titles[position]);
		// Found on each call and tagged with the current position, so the listener reads the row
		// of the latest binding, not the row the view was first made for.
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
				states.put(String.valueOf(i), radio.isChecked());
				radio.setBackgroundResource(R.mipmap.icon_radio_checked);
				RechargeAdapter.this.notifyDataSetChanged();
			}
		});
		// Only the unchecked icon is set here; the checked icon comes from the click handler, so a
		// row marked true keeps its radio's current background.
		if(states.get(String.valueOf(position)) == null || (states.get(String.valueOf(position)) == true ? false : true)){
			states.put(String.valueOf(position), false);
			radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView mInfo;
		private RadioButton mRadioBtn;
	}
}
