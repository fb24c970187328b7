/*
 * Backs a list of payment-choice rows, each a ChoicePayView, in one of three modes set by the type
 * given to the constructor. Types 1 and 2 read the parallel arrays infos and imags, and type 2
 * also reads tips from setData. Type 3 builds recharge-offer text from the Data list set through
 * setItems.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.widget.ChoicePayView;

import java.util.ArrayList;
import java.util.List;

public class OrderPayAdapter extends BaseAdapter {
	private Context context;
	int[] imags;
	String[] infos, tips;
	List<Data> items = new ArrayList<Data>();
	int type;
	public OrderPayAdapter(Context context, int type) {
		super();
		this.context = context;
		this.type = type;
	}

	public OrderPayAdapter(Context context, String[] infos, int type) {
		super();
		this.context = context;
		this.infos = infos;
		this.type = type;
	}

	public OrderPayAdapter(Context context, String[] infos, int[] imags ,int type) {
		super();
		this.context = context;
		this.infos = infos;
		this.imags = imags;
		this.type = type;
	}

	@Override
	public int getCount() {
		// Only type 3 counts items; other types use infos.length, so they need a constructor that
		// sets infos.
		return type == 3?(items == null?0:items.size()):infos.length;
	}

	@Override
	public Object getItem(int position) {
		return type == 3?items.get(position):infos[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChoicePayView view;
		if (convertView == null) {
			view = new ChoicePayView(context);
		} else {
			view = (ChoicePayView) convertView;
		}
		// ChoicePayView rows are reused directly, so each branch sets every visibility it depends
		// on.
		if(type == 1){
			view.setTvHind();
			view.setIcon(imags[position]);
			view.setText(infos[position]);
		}
		if(type == 2){
			view.setTvVis();
			// setData must have been called, with tips at least as long as infos.
			view.setTextTwo(tips[position]);
			view.setIcon(imags[position]);
			view.setText(infos[position]);
		}
		if(type == 3){			
			view.setIvHind();
			view.setTvHind();
			// Reads each item's chong and song fields into a fixed sentence.
			view.setText("充"+items.get(position).chong+"送"+items.get(position).song+"元红包一个");
		}
		return view;
	}
	public void setData(String[] tips) {
		this.tips = tips;
		
	}

	public void setItems(List<Data> items) {
		this.items = items;
	}

}
