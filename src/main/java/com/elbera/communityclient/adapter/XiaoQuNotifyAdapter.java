/*
 * Lists notification entries, each row showing a title, intro, photo and time label, with an icon
 * chosen by the entry's source. Tapping a row's read-more area opens the entry's link in
 * WebActivity. The constructor leaves the list unset, so SetData must be called before the list is
 * first drawn, because getCount reads that list.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

@SuppressWarnings("deprecation")
public class XiaoQuNotifyAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Data> items;
	private Context context;

	public XiaoQuNotifyAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the caller's list as given; it does not refresh the view itself.
	 */
	public void SetData(List<Data> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Only a brand-new row is inflated and its children looked up; a recycled row returns its
		// holder from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.xiaoqu_notification_items,
					null);
			holder.notify_title_tv = (TextView) convertView
					.findViewById(R.id.notify_title_tv);
			holder.notify_details = (TextView) convertView
					.findViewById(R.id.notify_details);
			holder.notify_img = (ImageView) convertView
					.findViewById(R.id.notify_img);
			holder.notify_photo = (ImageView) convertView
					.findViewById(R.id.notify_photo);
			holder.notify_readmore_rl = (RelativeLayout) convertView
					.findViewById(R.id.notify_readmore_rl);
			holder.time_lable = (Button) convertView
					.findViewById(R.id.time_lable);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.notify_title_tv.setText(items.get(position).title);
		holder.notify_details.setText(items.get(position).intro);
		Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).photo,
				holder.notify_photo);
		holder.time_lable.setText(items.get(position).dateline_label);

		// A from value of "news" gets the message icon, and any other source gets the notice icon.
		// Both branches set the image, so a recycled row never keeps the old icon.
		if (items.get(position).from.equals("news")) {
			holder.notify_img.setImageDrawable(context.getResources()
					.getDrawable(R.mipmap.notify_message));
		} else {
			holder.notify_img.setImageDrawable(context.getResources()
					.getDrawable(R.mipmap.notify_notice));
		}

		// Passes the entry's link as url and its title to WebActivity. The listener captures this
		// bind's position, so the tap opens the entry shown now.
		holder.notify_readmore_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(context, WebActivity.class);
				i.putExtra("url", items.get(position).link);
				i.putExtra("title", items.get(position).title);
				context.startActivity(i);

			}
		});

		return convertView;
	}

	/**
	 * Holds one row's child views, filled once at inflation and reused through the tag.
	 */
	private final class ViewHolder {
		private TextView notify_title_tv, notify_details;
		private Button time_lable;
		private ImageView notify_img, notify_photo;
		private RelativeLayout notify_readmore_rl;
	}
}
