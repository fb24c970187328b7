/*
 * Shows neighbourhood posts in a list and lets the user like a post from its row. Rows come from
 * the inherited datas list and mInflater. getView fills the author, time, a tag marking the post
 * as a topic or a second-hand listing, the counts and up to four photos. The title area opens
 * XiaoQuNeighboursDetailsActivity with the post's tieba_id, and the like area sends that id to
 * client/xiaoqu/tieba/like. The adapter is its own HttpOperation callback; onSuccesOperation uses
 * the pos field, set at tap time, to find the row, copies the returned like count into it and
 * redraws the list.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.XiaoQuNeighboursDetailsActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class XiaoQuNeighboursAdapter extends BaseAdp implements
		HttpOperation {

	public XiaoQuNeighboursAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;

		// Inflate and look up children only for a brand-new row; recycled rows bring their holder
		// back through the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.xiaoqu_neighbours_items,
					null);

			holder.icon_img = (ImageView) convertView
					.findViewById(R.id.icon_img);
			holder.img_1 = (ImageView) convertView.findViewById(R.id.img_1);
			holder.img_2 = (ImageView) convertView.findViewById(R.id.img_2);
			holder.img_3 = (ImageView) convertView.findViewById(R.id.img_3);
			holder.img_4 = (ImageView) convertView.findViewById(R.id.img_4);
			holder.see_img = (ImageView) convertView.findViewById(R.id.see_img);
			holder.support_img = (LinearLayout) convertView
					.findViewById(R.id.support_img);
			holder.comment_img = (ImageView) convertView
					.findViewById(R.id.comment_img);

			holder.name_tv = (TextView) convertView.findViewById(R.id.name_tv);
			holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);

			holder.price_tv = (TextView) convertView
					.findViewById(R.id.price_tv);

			holder.mMarkTv = (TextView) convertView.findViewById(R.id.mark_tv);

			holder.title_tv = (TextView) convertView
					.findViewById(R.id.title_tv);
			holder.addr_tv = (TextView) convertView.findViewById(R.id.addr_tv);
			holder.see_count = (TextView) convertView
					.findViewById(R.id.see_count);
			holder.support_count = (TextView) convertView
					.findViewById(R.id.support_count);
			holder.comment_count = (TextView) convertView
					.findViewById(R.id.comment_count);

			holder.title_rl = (RelativeLayout) convertView
					.findViewById(R.id.title_rl);

			holder.image_ly = (LinearLayout) convertView
					.findViewById(R.id.image_ly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// items here is the single post for this row. The listeners below capture it, so each tap
		// acts on the post bound in this call.
		final Data items = datas.get(position);

		Utils.displayImage(Api.IMAGE_ADDRESS + items.member.face,
				holder.icon_img);
		holder.name_tv.setText(items.member.nickname);
		holder.time_tv.setText(items.dateline_label);

		// A from value of "topic" marks a neighbourhood-circle post, which gets the deep orange
		// tag and no price. Any other value is shown as a second-hand item with its price, e.g. a
		// price of 25 gives "¥ 25".
		if (items.from.equals("topic")) {
			holder.mMarkTv.setText("邻里圈");
			holder.mMarkTv
					.setBackgroundResource(R.drawable.bg_btn_orange_color_deep);

			holder.price_tv.setVisibility(View.GONE);

		} else {
			holder.mMarkTv.setText("二手");
			holder.mMarkTv
					.setBackgroundResource(R.drawable.bg_btn_orange_color);

			holder.price_tv.setVisibility(View.VISIBLE);
			holder.price_tv.setText("¥ " + String.valueOf(items.price));
		}

		holder.title_tv.setText(items.content);
		holder.addr_tv.setText(items.xiaoqu_title);
		holder.see_count.setText(items.views);
		// This likes value is what onSuccesOperation later overwrites with the server's count.
		holder.support_count.setText(items.likes);

		Log.e("sssssssssssss", "old=" + items.likes);

		holder.comment_count.setText(items.replys);

		// The photo count decides how many of the four slots are visible. With 3 photos, img_1 to
		// img_3 show _photos[0] to _photos[2] and img_4 is hidden. Every branch sets every slot,
		// because a recycled row may still show more photos from its previous post. Any other
		// length, including 0 or more than 4, hides the whole strip.
		if (items._photos.length == 4) {
			holder.image_ly.setVisibility(View.VISIBLE);
			holder.img_1.setVisibility(View.VISIBLE);
			holder.img_2.setVisibility(View.VISIBLE);
			holder.img_3.setVisibility(View.VISIBLE);
			holder.img_4.setVisibility(View.VISIBLE);

			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[0],
					holder.img_1);
			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[1],
					holder.img_2);
			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[2],
					holder.img_3);
			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[3],
					holder.img_4);

		} else if (items._photos.length == 3) {
			holder.image_ly.setVisibility(View.VISIBLE);
			holder.img_1.setVisibility(View.VISIBLE);
			holder.img_2.setVisibility(View.VISIBLE);
			holder.img_3.setVisibility(View.VISIBLE);
			holder.img_4.setVisibility(View.GONE);

			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[0],
					holder.img_1);
			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[1],
					holder.img_2);
			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[2],
					holder.img_3);
		} else if (items._photos.length == 2) {
			holder.image_ly.setVisibility(View.VISIBLE);

			holder.img_1.setVisibility(View.VISIBLE);
			holder.img_2.setVisibility(View.VISIBLE);
			holder.img_3.setVisibility(View.GONE);
			holder.img_4.setVisibility(View.GONE);

			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[0],
					holder.img_1);
			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[1],
					holder.img_2);
		} else if (items._photos.length == 1) {
			holder.image_ly.setVisibility(View.VISIBLE);
			holder.img_1.setVisibility(View.VISIBLE);
			holder.img_2.setVisibility(View.GONE);
			holder.img_3.setVisibility(View.GONE);
			holder.img_4.setVisibility(View.GONE);
			Utils.displayImage(Api.IMAGE_ADDRESS + items._photos[0],
					holder.img_1);

		} else {
			holder.image_ly.setVisibility(View.GONE);

			holder.img_1.setVisibility(View.GONE);
			holder.img_2.setVisibility(View.GONE);

			holder.img_3.setVisibility(View.GONE);
			holder.img_4.setVisibility(View.GONE);
		}

		// The tap records this row's index in pos before sending, because the reply handler gets
		// only the URL and response and reads pos to know which post to update.
		holder.support_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pos = position;
				Requestlikecount(items.tieba_id);

			}
		});

		// Opens the post's detail screen, passing its tieba_id as the only extra.
		holder.title_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(context,
						XiaoQuNeighboursDetailsActivity.class);
				i.putExtra("tieba_id", items.tieba_id);
				Log.e("sssssssssssssss", "tieba_id=" + items.tieba_id);
				context.startActivity(i);

			}
		});

		return convertView;
	}

	/**
	 * Index of the row whose like was last requested; it is written by the like tap and read when
	 * the like reply arrives.
	 */
	int pos;

	/**
	 * Caches one row's child views so recycled rows skip the lookups.
	 */
	private final class ViewHolder {
		private ImageView icon_img, img_1, img_2, img_3, img_4, see_img,
				comment_img;
		private TextView time_tv, name_tv, price_tv, title_tv, see_count,
				support_count, comment_count, addr_tv, mMarkTv;
		private LinearLayout support_img, image_ly;
		private RelativeLayout title_rl;
	}

	/**
	 * Builds the like request: tieba_id is wrapped in a JSON object, e.g. {"tieba_id":"12"}, and
	 * sent as the single form field data. If put throws, the exception is printed and the object
	 * is still sent.
	 */
	private void Requestlikecount(String tiebaid) {
		RequestParams params = new RequestParams();
		JSONObject object = new JSONObject();
		Log.e("11111111", "3");
		try {

			object.put("tieba_id", tiebaid);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		String data = object.toString();
		params.addFormDataPart("data", data);
		// The switch in onSuccesOperation matches this same path string, so the two must change
		// together.
		HttpUtil.post("client/xiaoqu/tieba/like", params, this);
	}

	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		// The progress HUD is dismissed first, whichever URL replied.
		ProgressHUD.dismiss();
		switch (url) {

		case "client/xiaoqu/tieba/like":

			// An error value of "0" means success; any other value shows the server's message
			// instead. On success, the reply's like count replaces the row's likes and
			// notifyDataSetChanged redraws the list so the new count appears.
			if (apiResponse.error.equals("0")) {

				Data items = datas.get(pos);

				items.likes = apiResponse.data.likes;

				notifyDataSetChanged();

				 // Shows a success message, and a Timer dismisses it again after 500 ms.
				 ProgressHUD
				 .showSuccessMessage(context, "点赞成功");
				 new Timer().schedule(new TimerTask() {
				 @Override
				 public void run() {
				 ProgressHUD.dismiss();
				 }
				 }, 500);
			} else {
				ToastUtil.show(context, apiResponse.message);
			}

			break;
		}
	}

	@Override
	public void onFailureOperation(String url, String msg, int code) {
		// Every failed request, whatever its URL or code, shows the same generic server-problem
		// toast.
		ToastUtil.show(context, "哎呀 服务器出了点问题");

	}

	/**
	 * This adapter does not use the other response shapes of HttpOperation; these overloads do
	 * nothing.
	 */
	@Override
	public void onSuccesOperation(String url, MapResponse apiResponse) {

	}

	@Override
	public void onSuccesOperation(String url, WechatRepo apiResponse) {

	}

	@Override
	public void onSuccesOperation(String url, PointResponse apiResponse) {

	}

}
