/*
 * Shows a user's complaint or repair records as list rows: contact, time, a status label, the
 * content text, up to four photos and one or two action buttons. A button click calls
 * Request_Record, which posts the record id to one of six endpoints. Global.type picks the family:
 * "1" means report endpoints and report_id, any other value means baoxiu endpoints and baoxiu_id.
 * The action code picks remind (1), cancel (2) or delete (3). The adapter passes itself to
 * HttpUtil as the callback. On a success reply with error "0" it shows a toast and sends a
 * broadcast with action "jianghuCommunity.MESSAGE_RECEIVED_ACTION", so a receiver elsewhere can
 * react.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainRecordAdapter extends BaseAdapter implements HttpOperation {

	private LayoutInflater mInflater;
	/**
	 * The caller's list is kept by reference, so getCount and getView read its current contents.
	 */
	private List<Data> items;
	private Context context;
	/**
	 * Holds the label of the row bound last; it is rewritten on every getView call and read only
	 * inside it.
	 */
	String Status;

	public ComplainRecordAdapter(Context context, List<Data> items) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as an Integer, not the Data item, so callers of getItem get back
		// the index they passed.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Builds or reuses a row, then resets every piece of state that depends on the item, because a
	 * recycled view still shows the previous record. Listeners are replaced on each bind so they
	 * capture this call's position.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// The first inflation looks up each child once and stores them in a ViewHolder tag; a
		// recycled view skips the lookups.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater
					.inflate(R.layout.complain_record_items, null);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.record_status = (TextView) convertView
					.findViewById(R.id.record_status);
			holder.record_content = (TextView) convertView
					.findViewById(R.id.record_content);
			holder.iv1 = (ImageView) convertView.findViewById(R.id.iv1);
			holder.iv2 = (ImageView) convertView.findViewById(R.id.iv2);
			holder.iv3 = (ImageView) convertView.findViewById(R.id.iv3);
			holder.iv4 = (ImageView) convertView.findViewById(R.id.iv4);
			holder.button_1 = (Button) convertView.findViewById(R.id.button_1);
			holder.button_2 = (Button) convertView.findViewById(R.id.button_2);
			holder.image_ly = (LinearLayout) convertView.findViewById(R.id.image_ly);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.name.setText(items.get(position).contact);
		String time = Utils.convertDate(items.get(position).dateline, "yyyy-MM-dd HH:mm");
		holder.time.setText(time);
		// Maps status "-1" to revoked, "0" to pending and any other value to processed. A null
		// status throws NullPointerException here.
		if(items.get(position).status.equals("-1")){
			Status = "已撤销";
		}else if(items.get(position).status.equals("0")){
			Status = "待处理";
		}else{
			Status = "已处理";
		}
		holder.record_status.setText(Status);
		holder.record_content.setText(items.get(position).content);
		// Only lengths 0 to 4 are handled; a longer array leaves the row's visibility as the
		// recycled view had it. The views past the first are hidden first, so a recycled row
		// that showed four photos shows only the new item's.
		holder.iv2.setVisibility(View.GONE);
		holder.iv3.setVisibility(View.GONE);
		holder.iv4.setVisibility(View.GONE);
		// Each branch shows the first N image views and loads Api.IMAGE_ADDRESS plus the photo
		// name into each. For example, two photos show iv1 and iv2, while iv3 and iv4 stay hidden
		// from the lines above. A null _photos throws NullPointerException.
		if(items.get(position)._photos.length == 4){
			holder.image_ly.setVisibility(View.VISIBLE);
			holder.iv1.setVisibility(View.VISIBLE);
			holder.iv2.setVisibility(View.VISIBLE);
			holder.iv3.setVisibility(View.VISIBLE);
			holder.iv4.setVisibility(View.VISIBLE);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[0], holder.iv1);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[1], holder.iv2);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[2], holder.iv3);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[3], holder.iv4);
		}else	if(items.get(position)._photos.length == 3){
			holder.image_ly.setVisibility(View.VISIBLE);
			holder.iv1.setVisibility(View.VISIBLE);
			holder.iv2.setVisibility(View.VISIBLE);
			holder.iv3.setVisibility(View.VISIBLE);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[0], holder.iv1);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[1], holder.iv2);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[2], holder.iv3);
		}else	if(items.get(position)._photos.length == 2){
			holder.image_ly.setVisibility(View.VISIBLE);
			holder.iv1.setVisibility(View.VISIBLE);
			holder.iv2.setVisibility(View.VISIBLE);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[0], holder.iv1);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[1], holder.iv2);
		}else	if(items.get(position)._photos.length == 1){
			holder.image_ly.setVisibility(View.VISIBLE);
			holder.iv1.setVisibility(View.VISIBLE);
			Utils.displayImage(Api.IMAGE_ADDRESS
					+ items.get(position)._photos[0], holder.iv1);
		}else	if(items.get(position)._photos.length == 0){
			holder.image_ly.setVisibility(View.GONE);
		}
		
		// button_2 is hidden first and made visible only for status "0", also in a recycled row.
		holder.button_2.setVisibility(View.GONE);
		// For status "0" the pair is cancel ("撤销") and remind ("提醒"). Every other status gets a
		// single delete button ("删除").
		if (items.get(position).status.equals("-1")) {
			holder.button_1.setVisibility(View.VISIBLE);
			holder.button_1.setText("删除");
		}else if (items.get(position).status.equals("0")){
			holder.button_1.setVisibility(View.VISIBLE);
			holder.button_2.setVisibility(View.VISIBLE);
			holder.button_1.setText("撤销");
			holder.button_2.setText("提醒");
		}else {
			holder.button_1.setVisibility(View.VISIBLE);
			holder.button_1.setText("删除");
		}

		// The action is chosen from the button's current text, not from the status. "删除" sends
		// code 3 (delete) and any other text sends code 2 (cancel). Global.type is read at click
		// time, so it decides between report_id and baoxiu_id.
		holder.button_1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Global.type.equals("1")) {
					if (holder.button_1.getText().equals("删除")) {
						Request_Record(items.get(position).report_id, 3);
					} else {
						Request_Record(items.get(position).report_id, 2);
					}
				} else {
					if (holder.button_1.getText().equals("删除")) {
						Request_Record(items.get(position).baoxiu_id, 3);
					} else {
						Request_Record(items.get(position).baoxiu_id, 2);
					}
				}
			}
		});

		// Remind is action code 1. The button is visible only for pending records.
		holder.button_2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (Global.type.equals("1")) {
					Request_Record(items.get(position).report_id, 1);
				} else {
					Request_Record(items.get(position).baoxiu_id, 1);
				}
			}
		});
		
		return convertView;
	}

	private class ViewHolder {
		private TextView name;
		private TextView time;
		private TextView record_status;
		private TextView record_content;
		private ImageView iv1;
		private ImageView iv2;
		private ImageView iv3;
		private ImageView iv4;
		private Button button_1;
		private Button button_2;
		private LinearLayout image_ly;
	}

	/**
	 * Dispatches on the request path that HttpUtil passes back. Each of the six paths shows its
	 * success message and broadcasts when error is "0"; otherwise it shows the server's message.
	 * An unknown path is ignored.
	 */
	@Override
	public void onSuccesOperation(String url, ApiResponse apiResponse) {
		switch (url) {
		case "client/xiaoqu/report/tixing":
			if (apiResponse.error.equals("0")) {
				ToastUtil.show(context, "提醒成功");
				SendBroadcast();
			} else {
				ToastUtil.show(context, apiResponse.message);
			}
			break;
		case "client/xiaoqu/report/cancel":
			if (apiResponse.error.equals("0")) {
				ToastUtil.show(context, "撤销成功");
				SendBroadcast();
			} else {
				ToastUtil.show(context, apiResponse.message);
			}
			break;
		case "client/xiaoqu/report/delete":
			if (apiResponse.error.equals("0")) {
				ToastUtil.show(context, "删除成功");
				SendBroadcast();
			} else {
				ToastUtil.show(context, apiResponse.message);
			}
			break;
		case "client/xiaoqu/baoxiu/tixing":
			if (apiResponse.error.equals("0")) {
				ToastUtil.show(context, "提醒成功");
				SendBroadcast();
			} else {
				ToastUtil.show(context, apiResponse.message);
			}
			break;
		case "client/xiaoqu/baoxiu/cancel":
			if (apiResponse.error.equals("0")) {
				ToastUtil.show(context, "撤销成功");
				SendBroadcast();
			} else {
				ToastUtil.show(context, apiResponse.message);
			}
			break;
		case "client/xiaoqu/baoxiu/delete":
			if (apiResponse.error.equals("0")) {
				ToastUtil.show(context, "删除成功");
				SendBroadcast();
			} else {
				ToastUtil.show(context, apiResponse.message);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Every failure shows the same generic toast, whatever the path, message or code.
	 */
	@Override
	public void onFailureOperation(String url, String msg, int code) {
		ToastUtil.show(context, "操作失败");
	}

	/**
	 * This adapter posts only requests answered through the ApiResponse overload, so the other
	 * response types are left empty.
	 */
	@Override
	public void onSuccesOperation(String url, PointResponse apiResponse) {

	}

	@Override
	public void onSuccesOperation(String url, MapResponse apiResponse) {

	}

	@Override
	public void onSuccesOperation(String url, WechatRepo apiResponse) {

	}

	/**
	 * Wraps the id in a one-key JSON object sent as the form field "data". For example, with
	 * Global.type "1", id "42" and type 2, it posts {"report_id":"42"} to
	 * client/xiaoqu/report/cancel. An action code outside 1 to 3 builds the params but posts
	 * nothing.
	 */
	private void Request_Record(String id, int type) {
		RequestParams params = new RequestParams();
		JSONObject obj = new JSONObject();
		if (Global.type.equals("1")) {
			
			try {
				obj.put("report_id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			
			try {
				obj.put("baoxiu_id", id);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		String data = obj.toString();
		params.addFormDataPart("data", data);
		if (Global.type.equals("1")) {
			if (type == 1) {
				HttpUtil.post("client/xiaoqu/report/tixing", params,
						ComplainRecordAdapter.this);
			} else if (type == 2) {
				HttpUtil.post("client/xiaoqu/report/cancel", params,
						ComplainRecordAdapter.this);
			} else if (type == 3) {
				HttpUtil.post("client/xiaoqu/report/delete", params,
						ComplainRecordAdapter.this);
			}
		} else {
			if (type == 1) {
				HttpUtil.post("client/xiaoqu/baoxiu/tixing", params,
						ComplainRecordAdapter.this);
			} else if (type == 2) {
				HttpUtil.post("client/xiaoqu/baoxiu/cancel", params,
						ComplainRecordAdapter.this);
			} else if (type == 3) {
				HttpUtil.post("client/xiaoqu/baoxiu/delete", params,
						ComplainRecordAdapter.this);
			}
		}
	}
	/**
	 * Sends the broadcast through the adapter's context with extra "message" set to "yes". Only
	 * receivers registered for this exact action string get it.
	 */
	private void SendBroadcast() {
		Intent msgIntent = new Intent(
				"jianghuCommunity.MESSAGE_RECEIVED_ACTION");
		msgIntent.putExtra("message", "yes");
		context.sendBroadcast(msgIntent);
	}
}
