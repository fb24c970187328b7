/*
 * Shows a single-choice list of report reasons, each with a radio button. Checking a button stores
 * its row index in index and in the static Global.Position, then redraws the list. On redraw only
 * the row equal to index is checked and all others are unchecked. SetData must supply the array
 * before the list asks for its count, because getCount reads items.length without a null check.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.Global;

public class ReportReasonAdapter extends BaseAdapter{
	private Context context;
	private String[] items ;
	private LayoutInflater inflater;
	/**
	 * -1 means no reason has been chosen yet. No row matches it, so every button starts unchecked.
	 */
	private int index = -1;
	public ReportReasonAdapter(Context context){
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void SetData(String[] items){
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index rather than the reason text. Callers read the choice through
		// Global.Position instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.report_items, null);
			holder.radio_button = (RadioButton) convertView.findViewById(R.id.radio_button);    //获取对象
			holder.report_reason = (TextView) convertView.findViewById(R.id.report_reason);    
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.report_reason.setText(items[position]);
		holder.radio_button.setOnClickListener(new View.OnClickListener(){     //为radiobutton设置监听器
			@Override
			public void onClick(View v) {
			}
		});
		// The listener is attached before setChecked below. So when a recycled button is checked
		// again for the selected row, the listener runs once more with the same position.
		holder.radio_button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){                      
					 index = position;               //保存position
					 Global.Position=index;
					 notifyDataSetChanged();           //切记记住更新数据显示
				}
			}
			
		});
		// The checked state is restored from index on each bind, because a recycled RadioButton
		// keeps whatever state it had for its earlier row.
		if(index == position){              //根据position值判断是否被点击
			holder.radio_button.setChecked(true);
		}else
			holder.radio_button.setChecked(false);
		return convertView;			
	}
	private final class ViewHolder {
		private RadioButton radio_button;
		private TextView report_reason;
	}

}
