/*
 * Lists DetialChildrens items as deal rows showing title, price, market price and a sales count,
 * with a tip image on the first row only. setChildrens stores the list without notifying the view,
 * so the caller has to refresh the list after setting it.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.DetialChildrens;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class QuanAdapter extends BaseAdapter {
	List<DetialChildrens> childrens;

	Context context;

	private LayoutInflater mInflater;

	public QuanAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}

	public void setChildrens(List<DetialChildrens> childrens) {
		this.childrens = childrens;
	}

	@Override
	public int getCount() {
		// Empty until setChildrens is given a non-null list.
		return childrens == null ? 0 : childrens.size();
	}

	@Override
	public Object getItem(int position) {
		return childrens.get(position);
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
			convertView = mInflater.inflate(R.layout.adapter_quan, null);
			holder.title = (TextView) convertView.findViewById(R.id.quan_title);
			holder.price = (TextView) convertView.findViewById(R.id.quan_price);
			holder.marketPrice = (TextView) convertView
					.findViewById(R.id.quan_market_price);
			holder.sales = (TextView) convertView.findViewById(R.id.quan_sales);
			holder.mTipIv = (ImageView) convertView.findViewById(R.id.quan_tip);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Visibility is set in both branches because a recycled row keeps the state of the row it
		// last showed. INVISIBLE keeps the tip's space, so row layouts line up.
		if(position == 0){
			holder.mTipIv.setVisibility(View.VISIBLE);
		}else{
			holder.mTipIv.setVisibility(View.INVISIBLE);
		}
		holder.title.setText(childrens.get(position).title);
		holder.price.setText("¥" + childrens.get(position).price);
		holder.marketPrice.setText("门市价:"+"¥" + childrens.get(position).market_price);
		// When virtual_sales is non-empty, the shown count is real plus virtual sales. For
		// example, sales "12" and virtual_sales "30" show 已售42. Both strings must parse as
		// integers, or Integer.parseInt throws NumberFormatException.
		if(Utils.isEmpty(childrens.get(position).virtual_sales)){
			holder.sales.setText("已售" + childrens.get(position).sales);
		}else{
			holder.sales.setText("已售" + (Integer.parseInt(childrens.get(position).sales)+Integer.parseInt(childrens.get(position).virtual_sales)));
		}
		return convertView;
	}

	private final class ViewHolder {
		private TextView title, price, marketPrice, sales;
		private ImageView mTipIv;
	}

}
