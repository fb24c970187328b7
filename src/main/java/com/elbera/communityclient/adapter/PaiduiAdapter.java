/*
 * Lists queueing orders in a ListView, one row per Data item set through setItems. Each row shows
 * the shop title and the order status label. It also shows the wait time in minutes, the table
 * category and title from zhuohao_detail, and the zhuo_wait_nums count followed by a unit suffix.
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

public class PaiduiAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Null until setItems is called, and getCount then reports zero; getView reads shop_detail and
     * zhuohao_detail without null checks, so every item needs both.
     */
    List<Data> items;
    public PaiduiAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
    public void setItems(List<Data> items) {
		this.items = items;
	}
	@Override
	public int getCount() {
		return items==null?0:items.size();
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
		// Holder views are looked up once at inflation and reused from the tag when ListView
		// recycles the row.
		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();			
			convertView = mInflater.inflate(R.layout.adapter_paidui, null);
			holder.mShopNameTv = (TextView) convertView.findViewById(R.id.shop_name_tv);
			holder.mStatusTv = (TextView) convertView.findViewById(R.id.status_tv);
			holder.mWaitTimeTv = (TextView) convertView.findViewById(R.id.wait_time_tv);
			holder.mZhuoHaoTv = (TextView) convertView.findViewById(R.id.zhuohao_tv);
			holder.mNumberTv = (TextView) convertView.findViewById(R.id.zhuohao_num_tv);
			holder.mTipTv = (TextView) convertView.findViewById(R.id.zhuohao_tip_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on every bind, so a recycled row carries nothing over from its
		// previous item.
		holder.mShopNameTv.setText(items.get(position).shop_detail.title);
		holder.mStatusTv.setText(items.get(position).order_status_label);
		// A wait_time that Utils.isEmpty reports as empty is shown as 0 minutes rather than the
		// unit alone.
		if (Utils.isEmpty(items.get(position).wait_time)) {
			holder.mWaitTimeTv.setText("0"+"分钟");
		} else {
			holder.mWaitTimeTv.setText(items.get(position).wait_time+"分钟");
		}
		holder.mZhuoHaoTv.setText(items.get(position).zhuohao_detail.zhuohao_cate_title);
		holder.mNumberTv.setText(items.get(position).zhuo_wait_nums + "桌");
		holder.mTipTv.setText(items.get(position).zhuohao_detail.title);
		
       
        return convertView;
	}

	private final class ViewHolder {
		private LinearLayout mTime;
		private TextView mShopNameTv;
		private TextView mStatusTv;
		private TextView mWaitTimeTv;
		private TextView mZhuoHaoTv;
		private TextView mNumberTv;
		private TextView mTipTv;
	}

}
