/*
 * Lists comments from the inherited datas list, each with the author's avatar and nickname, the
 * formatted dateline and the content. When at_uid is not "0" the comment is a reply, and the row
 * also shows the connector text and the nickname of the member replied to. Both branches set every
 * text they show, so recycled rows carry nothing over except what they hide.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

public class CommentAdapter extends BaseAdp {

	public CommentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            convertView=mInflater.inflate(R.layout.xiaoqu_comment_items,null);
            holder.icon_img=(ImageView)convertView.findViewById(R.id.icon_img);
            holder.name_1=(TextView)convertView.findViewById(R.id.name_1);
            holder.text=(TextView)convertView.findViewById(R.id.text);
            holder.name_2=(TextView)convertView.findViewById(R.id.name_2);
            holder.time=(TextView)convertView.findViewById(R.id.time);
            holder.contact=(TextView)convertView.findViewById(R.id.contact);
            convertView.setTag(holder);
        }else{
            holder=(ViewHolder)convertView.getTag();
        }
        Data items = datas.get(position);
        // at_uid must not be null because equals is called on it; "0" marks a comment with no
        // addressee. In the reply case at_member must be present as well.
        if (!items.at_uid.equals("0")) {
            holder.name_1.setText(items.member.nickname);
            Utils.displayImage(Api.IMAGE_ADDRESS+items.member.face,holder.icon_img);
            holder.text.setVisibility(View.VISIBLE);
            holder.name_2.setVisibility(View.VISIBLE);
            holder.name_2.setText(items.at_member.nickname);
            // dateline goes through Utils.convertDate with a year-to-minute pattern.
            holder.time.setText(Utils.convertDate(items.dateline, "yyyy-MM-dd HH:mm"));
            holder.contact.setText(items.content);
        } else {
            // Hiding these views matters because a recycled reply row would otherwise still show
            // the old connector and name.
            holder.text.setVisibility(View.GONE);
            holder.name_2.setVisibility(View.GONE);
            holder.name_1.setText(items.member.nickname);
            Utils.displayImage(Api.IMAGE_ADDRESS+items.member.face,holder.icon_img);
            holder.time.setText(Utils.convertDate(items.dateline, "yyyy-MM-dd HH:mm"));
            holder.contact.setText(items.content);
        }
       
        return convertView;
	}
	
	private final class ViewHolder {
        private ImageView icon_img;
        private TextView name_1;
        private TextView text;
        private TextView name_2;
        private TextView time;
        private TextView contact;
    }

}
