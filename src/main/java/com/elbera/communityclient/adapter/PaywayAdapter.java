/*
 * Lists two fixed payment-method rows: online payment at position 0 and cash on delivery at
 * position 1, each hidden when its flag is off. The chosen row is kept in the static
 * Global.position. getView reads it to check one radio button. A radio click rewrites it, reports
 * the tapped position to OnOrderListener and calls notifyDataSetChanged so both rows are redrawn.
 * Until the first click, the first visible row is written in as the default choice. The states map
 * tracks the choice by position string and decides which rows end up with the unchecked icon.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;

import java.util.HashMap;

public class PaywayAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater mInflater;
	/**
	 * Keyed by row position as a string ("0" or "1"); a true value marks the row treated as
	 * chosen.
	 */
	HashMap<String, Boolean> states = new HashMap<String, Boolean>();
	public OnOrderListener orderListener;
	/**
	 * Flips each time the already-chosen row is clicked again, switching that row's radio between
	 * unchecked and checked.
	 */
	boolean isCheck = false;
	/**
	 * Stays true until the first radio click; while true, getView writes the default choice into
	 * Global.position.
	 */
	boolean isFirstIn = true;
	boolean isOnLine = true;
	boolean isPay = true;
	
	public PaywayAdapter(Context context,OnOrderListener orderListener) {
		this.context = context;
		this.orderListener = orderListener;
		mInflater = LayoutInflater.from(context);
	}
	
	/**
	 * Neither setter refreshes the list, so a change shows only on the next getView or after
	 * notifyDataSetChanged.
	 */
	public void setIsOnLine(boolean isOnLine) {
		this.isOnLine = isOnLine;
	}
	
	public void setIsPay(boolean isPay) {
		this.isPay = isPay;
	}

	@Override
	public int getCount() {
		// Always two rows; a disabled method is hidden with GONE rather than removed, so positions
		// stay 0 and 1.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return position;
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
			convertView = mInflater.inflate(R.layout.adapter_payway, null);
			holder.mPayWayTv = (TextView) convertView.findViewById(R.id.payway);
			holder.mPayLl = (LinearLayout) convertView.findViewById(R.id.payway_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Looked up on every call and tagged with the current position, so the click listener
		// reads which row fired.
		final RadioButton radio = (RadioButton) convertView.findViewById(R.id.payway_radio_btn);
		holder.mPaywayRb = radio;
		holder.mPaywayRb.setTag(position);
		
		if(position == 0){
			if(isOnLine){
				holder.mPayLl.setVisibility(View.VISIBLE);
				holder.mPayWayTv.setText("在线支付");
				if(isFirstIn){
					Global.position = 0;
					states.put("0", true);
					radio.setChecked(true);
					radio.setBackgroundResource(R.mipmap.icon_radio_checked);
				}
			}else{
				holder.mPayLl.setVisibility(View.GONE);
			}
		}else{
			if(isPay){
				holder.mPayLl.setVisibility(View.VISIBLE);
				holder.mPayWayTv.setText("货到付款");
				// Cash on delivery is the default only when online payment is hidden; for example,
				// isOnLine false and isPay true sets Global.position to 1.
				if(!isOnLine){
					if(isFirstIn){
						Global.position = 1;
						states.put("1", true);
						radio.setChecked(true);
						radio.setBackgroundResource(R.mipmap.icon_radio_checked);
					}
				}
			}else{
				holder.mPayLl.setVisibility(View.GONE);
			}
		}
		
		// Global.position overrides the defaults above, so after a click the other row is redrawn
		// unchecked.
		if(position == Global.position){
			holder.mPaywayRb.setChecked(true);
			radio.setBackgroundResource(R.mipmap.icon_radio_checked);
		}else{
			holder.mPaywayRb.setChecked(false);
			radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
		}
		holder.mPaywayRb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Integer i = (Integer) v.getTag();
				isFirstIn = false;
				for (String key : states.keySet()) {
					states.put(key, false);
				}
				
				orderListener.orderTips(i);
				// A click on the row already held in Global.position alternates its look through
				// isCheck instead of moving the selection.
				if(Global.position == i){
					if(!isCheck){
						radio.setChecked(false);
						isCheck = true;
						states.put(String.valueOf(i), true);
						radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
						PaywayAdapter.this.notifyDataSetChanged();
					}else{
						isCheck = false;
						states.put(String.valueOf(i), true);
						radio.setChecked(true);
						radio.setBackgroundResource(R.mipmap.icon_radio_checked);
						PaywayAdapter.this.notifyDataSetChanged();
					}
				}else{
					states.put(String.valueOf(i), radio.isChecked());
					Global.position = i;
					radio.setBackgroundResource(R.mipmap.icon_radio_checked);
					PaywayAdapter.this.notifyDataSetChanged();
				}
			}
		});
		// A row with no entry, or a false entry, in states is stored as false and gets the
		// unchecked icon, replacing any checked icon set above.
		if(states.get(String.valueOf(position)) == null || (states.get(String.valueOf(position)) == true ? false : true)){
			states.put(String.valueOf(position), false);
			radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView mPayWayTv;
		private TextView mRedPagerTv;
		private RadioButton mPaywayRb;
		private TextView mSubTv;
		private LinearLayout mPayLl;
	}
	
	// 监听选择支付方式
	public interface OnOrderListener {
		public void orderTips(int isPay);
	}
}
