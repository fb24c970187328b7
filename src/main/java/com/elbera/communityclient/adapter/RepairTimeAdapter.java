/*
 * Lists time-slot strings for a repair booking and reports the slot the user taps through
 * OnSelectTimeListener, with its index and text. When time is 1, every slot at an index up to and
 * including pos shows the "full" overlay and is disabled, so only later slots can be picked. With
 * any other time value, all slots can be picked. getView reads pos and time on each bind, so they
 * take effect on the next redraw.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;

public class RepairTimeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * May be null; getCount then reports 0 rows.
     */
    String[] infos;
    private OnSelectTimeListener selectTimeListener;
    /**
     * The last blocked index, used only when time is 1. Its default of 0 blocks just the first
     * slot.
     */
    int pos; 
    /**
     * 1 turns on blocking by pos; the default 0 leaves every slot selectable.
     */
    int time; 
    
    
    public RepairTimeAdapter(Context context, String[] infos,OnSelectTimeListener selectTimeListener) {
        this.context = context;
        this.infos = infos;
        this.selectTimeListener =selectTimeListener;
        mInflater = LayoutInflater.from(context);
    }
    
    public void setPos(int pos){
    	this.pos = pos;
    }

    public void setTime(int time){
    	this.time = time;
    }
    
	public int getTime() {
		return time;
	}
	@Override
	public int getCount() {
		return infos==null?0: infos.length;
	}
	@Override
	public Object getItem(int position) {
		return infos[position];
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.adapter_repair_time, null);
			holder.mInfo = (TextView) convertView.findViewById(R.id.time_txt);
			holder.mFull = (TextView) convertView.findViewById(R.id.time_full);
			holder.mAllFl = (FrameLayout) convertView.findViewById(R.id.time_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(time == 1){
			holder.mInfo.setText(infos[position]);
			// For example, with pos 2 the slots at indexes 0, 1 and 2 are disabled and the first
			// selectable slot is index 3.
			if(position <= pos){  //当前时间以前的时间(包括当前时间)，都是不可用状态
				holder.mFull.setVisibility(View.VISIBLE);
				holder.mAllFl.setEnabled(false);
			}else{
				holder.mFull.setVisibility(View.GONE);
				holder.mAllFl.setEnabled(true);
				// The row's index is stored in the view tag, and the click handler reads it back
				// from the clicked view. The reported index and text therefore match the row as it
				// is currently bound.
				holder.mAllFl.setTag(position);
				holder.mAllFl.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Integer i = (Integer) v.getTag();
						// selectTimeListener is called without a null check, so the constructor
						// must receive a listener.
						selectTimeListener.selectTime(i,infos[i]);
					}
				});
			}
		}else{
			holder.mInfo.setText(infos[position]);
			holder.mFull.setVisibility(View.GONE);
			holder.mAllFl.setEnabled(true);
			holder.mAllFl.setTag(position);
			holder.mAllFl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer i = (Integer) v.getTag();
					selectTimeListener.selectTime(i,infos[i]);
				}
			});			
		}
		
		return convertView;
	}
	private final class ViewHolder {
		private FrameLayout mAllFl;
		private TextView mInfo;
		private TextView mFull;
	}
	
	public interface OnSelectTimeListener {
		public void selectTime(int position, String info);
	}
}
