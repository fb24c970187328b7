/*
 * Renders an order's log entries as a vertical timeline in a ListView. Each row shows the log text
 * and the formatted time, hides the connector above the first row and below the last, and picks an
 * icon from the entry's from field. Shop and staff entries show a phone line. The call icon
 * appears only on the row whose position equals the last element of tags (shop) or nums (staff),
 * both set by setNUm. Tapping it opens a ConfirmDialog and then starts an ACTION_CALL intent with
 * the number from setShopNum or setStaff, not the number shown in the row.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.ConfirmDialog;
import com.elbera.communityclient.model.Logs;
import com.elbera.communityclient.model.Staff;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class OrderScheduleAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater mInflater;
    /**
     * Positions of staff rows (nums) and shop rows (tags); only the last element of each list is
     * read.
     */
    List<Integer> nums = new ArrayList<Integer>();
	List<Integer> tags = new ArrayList<Integer>();
	List<Logs> logs;
	private Staff staff;
	/**
	 * Number dialled from shop rows; the text in each row comes from its own log instead.
	 */
	String mobile;
	int online;
    public OrderScheduleAdapter(Context context) {
		super();
		this.context = context;
		mInflater = LayoutInflater.from(context);
	}
    
    public void setOnline(int online){
    	this.online = online;
    }
    
    public void setLogs(List<Logs> logs) {
		this.logs = logs;
	}

	@Override
	public int getCount() {
		return logs==null?0:logs.size();
	}

	@Override
	public Object getItem(int position) {
		return logs.get(position);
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
			convertView = mInflater.inflate(R.layout.adapter_order_schedule, null);
			holder.mTimeTv = (TextView) convertView.findViewById(R.id.schedule_time);
			holder.mStatusTv = (TextView) convertView.findViewById(R.id.schedule_status);
			holder.mPhoneLl = (LinearLayout) convertView.findViewById(R.id.schedule_phone_number_ll);
			holder.mPhoneNumTv = (TextView) convertView.findViewById(R.id.schedule_phone_number);
			holder.mPhoneIv = (ImageView) convertView.findViewById(R.id.schedule_phone);
			holder.mPhoneName = (TextView) convertView.findViewById(R.id.schedule_phone_name);
			holder.order_star = (ImageView) convertView.findViewById(R.id.order_star);
			holder.viewBt = convertView.findViewById(R.id.viewBt);
			holder.viewTop = convertView.findViewById(R.id.viewTop);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reset to defaults first, because a recycled row may still carry the icon and visibility
		// of a different entry type.
		holder.order_star.setImageResource(R.mipmap.icon_order_commit);
		holder.mStatusTv.setText(logs.get(position).log);
		holder.mTimeTv.setText(Utils.convertDate(logs.get(position).dateline, "yyyy-MM-dd HH:mm"));
		holder.mPhoneLl.setVisibility(View.INVISIBLE);
		holder.mPhoneIv.setVisibility(View.INVISIBLE);

		// Example with 3 logs: row 0 hides its top connector, row 2 hides its bottom one, and row
		// 1 shows both.
		if (position == 0) {
			holder.viewTop.setVisibility(View.INVISIBLE);
		} else {
			holder.viewTop.setVisibility(View.VISIBLE);
		}
		
		if (position == logs.size() - 1) {
			holder.viewBt.setVisibility(View.INVISIBLE);

		} else {
			holder.viewBt.setVisibility(View.VISIBLE);
		}
		

   	 // equals is called on the log's from field, so every log needs a non-null from.
   	 if(logs.get(position).from.equals("shop")){
   		 	holder.order_star.setImageResource(R.mipmap.icon_order_shop);
   		 	holder.mPhoneLl.setVisibility(View.VISIBLE);
   	 		// Example: tags = [1, 4] shows the call icon on row 4 only, while other shop rows get
   	 		// GONE; an empty list leaves it INVISIBLE.
   	 		if(tags.size() > 0){
   	 			if (position == tags.get(tags.size() - 1)) {
   	 				holder.mPhoneIv.setVisibility(View.VISIBLE);
   				} else {
   					holder.mPhoneIv.setVisibility(View.GONE);
   	 			}   	 			
   	 		}
   	 		
   	 		holder.mPhoneName.setText("(商家电话");
   	 		holder.mPhoneNumTv.setText(logs.get(position).mobile + ")");
   	 		holder.mPhoneIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The mobile field is read at tap time, so a later setShopNum changes the
					// number dialled; a number that Utils.isEmpty reports as empty makes the tap
					// do nothing.
					if(!Utils.isEmpty(mobile)){
						dialPhone("您确定要拨打商家电话:", mobile);
					}
				}
			});
  	 }else if(logs.get(position).from.equals("staff")){
  		 	holder.order_star.setImageResource(R.mipmap.icon_order_staff);
 	 		holder.mPhoneLl.setVisibility(View.VISIBLE);
 	 		if(nums.size()>0){
 	 			if (position == nums.get(nums.size() - 1)) {
 	 				holder.mPhoneIv.setVisibility(View.VISIBLE);
 				} else {
 					holder.mPhoneIv.setVisibility(View.GONE);
 	 			}
  
 	 		}
 	 		
 	 		holder.mPhoneName.setText("(配送员");
 	 		holder.mPhoneNumTv.setText(logs.get(position).mobile + ")");
 	 		holder.mPhoneIv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Uses the staff set by setStaff, which must be non-null before the tap.
					dialPhone("您确定要拨打配送员电话:", staff.mobile);
				}
			});
    }else if(logs.get(position).from.equals("payment")){
			holder.order_star.setImageResource(R.mipmap.icon_order_pay);
		}else{
			holder.mPhoneIv.setVisibility(View.GONE);
		}
       
        return convertView;
	}
	/**
	 * The mobile parameter shadows the field, so the argument is what gets dialled; ACTION_CALL
	 * places the call directly and needs the CALL_PHONE permission.
	 */
	private void dialPhone(String title, final String mobile) {
		new ConfirmDialog(context)
				.setCaption(title + mobile + "?")
				.setNegativeButton("取    消", null)
				.setPositiveButton("确    认", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + mobile));
								context.startActivity(intent);
							}
						}).show();
	}
	/**
	 * Both lists are replaced together and read only in getView, so rows already on screen change
	 * only when they are rebound.
	 */
	public void setNUm(List<Integer> nums,List<Integer> tags) {
		this.nums = nums;
		this.tags = tags;
	}
	public void setStaff(Staff staff) {
		this.staff = staff;
	}
	public void setShopNum(String mobile) {
		this.mobile = mobile;
	}

	private final class ViewHolder {
		private TextView mTimeTv;
		private TextView mStatusTv;
		private TextView mPhoneNumTv;
		private TextView mPhoneName;
		private LinearLayout mPhoneLl;
		private ImageView mPhoneIv,order_star;
		private View viewBt, viewTop;
	}

}
