/*
 * Renders a vertical menu of ShopMenu titles and highlights one row, the index held in the public
 * curPosition field. Callers move the highlight by setting curPosition and refreshing the adapter,
 * since getView reads the field on each bind; it starts at 0, so the first row is highlighted
 * until changed.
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
import com.elbera.communityclient.model.ShopMenu;

import java.util.List;

public class LeftAdapter extends BaseAdapter {
	List<ShopMenu> products;
	public int curPosition=0;
	private Context context;
	private LayoutInflater mInflater;

	public LeftAdapter(Context context) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
	}

	/**
	 * Stores the list as given; getCount treats a null list as zero rows.
	 */
	public void setProducts(List<ShopMenu> products) {
		this.products = products;
	}

	@Override
	public int getCount() {
		return products == null ? 0 : products.size();
	}

	@Override
	public Object getItem(int position) {
		return products.get(position);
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
			convertView = mInflater.inflate(R.layout.adapter_left, null);
			holder.mView = convertView.findViewById(R.id.left_view);
			holder.mDishesNameTv = (TextView) convertView
					.findViewById(R.id.left_dish_type);
			holder.mBgLl=(LinearLayout)convertView.findViewById(R.id.left_ll);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
			holder.mDishesNameTv.setText(products.get(position).title);
	
		// Both branches set text colour, row background and indicator, so a reused row never keeps
		// the highlight; setting the indicator resource to 0 clears its background.
		if (position == curPosition) {
			holder.mDishesNameTv.setTextColor(context.getResources().getColor(
					R.color.themecolor));
			holder.mBgLl.setBackgroundResource(R.color.order_gray_light);
			holder.mView.setBackgroundResource(R.color.themecolor);
		} else {
			holder.mDishesNameTv.setTextColor(context.getResources().getColor(
					R.color.black));
			holder.mBgLl.setBackgroundResource(R.color.order_gray);
			holder.mView.setBackgroundResource(0);
		}
		return convertView;
	}

	private final class ViewHolder {
		private View mView;
		private TextView mDishesNameTv;
		private LinearLayout mBgLl;
	}

}
