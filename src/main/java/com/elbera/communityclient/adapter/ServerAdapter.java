/*
 * Fills a list of convenience service entries, one row per Data item from the inherited datas
 * list, showing name, address, use count and category. Rows are recycled through a ViewHolder kept
 * in the view tag. Each bind installs fresh click listeners that capture that row's item. The
 * phone icon asks for confirmation before dialing, and a tap on the whole row opens
 * ServerDetailActivity.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ServerDetailActivity;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;

public class ServerAdapter extends BaseAdp{

	public ServerAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its views looked up once, while recycled rows reuse the holder
		// from the tag.
		if(convertView==null){
			holder = new ViewHolder();
			convertView=mInflater.inflate(R.layout.convenience_serve_items, null);
			holder.server_name=(TextView) convertView.findViewById(R.id.server_name);
			holder.server_addr=(TextView) convertView.findViewById(R.id.server_addr);
			holder.server_usercount=(TextView) convertView.findViewById(R.id.server_usercount);
			holder.call_phone=(ImageView) convertView.findViewById(R.id.call_phone);
			holder.server_cate=(Button) convertView.findViewById(R.id.server_cate);
			holder.server_ly=(LinearLayout) convertView.findViewById(R.id.server_ly);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final Data items=datas.get(position);
		holder.server_name.setText(items.title);
		holder.server_addr.setText("地址:"+items.addr);
		holder.server_usercount.setText("使用次数:"+items.views+"次");
		// Listeners are replaced on every bind so a recycled row never dials or opens the previous
		// item.
		holder.call_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.dialPhone(context, "确定要拨打电话么？", items.phone);
			}
		});
		holder.server_cate.setText(items.cate_title);
		holder.server_ly.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i=new Intent(context,ServerDetailActivity.class);
				Log.e("11111111111111", "titlename=" + items.title);
				Log.e("11111111111111", "bianminid=" + items.bianmin_id);
				// The title and id travel as intent extras. The id is also written to the static
				// Global.bianmin_id, which other code can read without the intent.
				i.putExtra("titlename", items.title);
				i.putExtra("bianminid", items.bianmin_id);
				Global.bianmin_id=items.bianmin_id;
				context.startActivity(i);
			}
		});
		
		return convertView;
	}


	private final class ViewHolder{
		private TextView server_name;
		private TextView server_addr;
		private TextView server_usercount;
		private ImageView call_phone; //拨打电话
		private Button server_cate;
		private LinearLayout server_ly; //整条服务条目
	}
	
}
