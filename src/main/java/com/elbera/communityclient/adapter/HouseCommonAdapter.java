/*
 * Feeds a short text list for a housekeeping order screen in one of two modes picked by the
 * constructor's type: 0 shows contact fields, 1 shows service rows with action icons, and any
 * other value reports two rows without filling them in. The two string lists start empty and are
 * swapped in whole by setContactMessage and setServerInfo, so getCount is zero until one is given.
 * For both modes each row's meaning comes from its position, not from the string, so the list
 * order fixes which label each value gets.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.CollectionActivity;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:家政的公共列表适配器 1.联系信息列表 2.服务保障列表
 */
public class HouseCommonAdapter extends BaseAdapter{
    private List<String> contactMessage=new ArrayList<>();
    private List<String> serverInfo=new ArrayList<>();
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Chosen once at construction; getCount and getView both branch on it, so a type of 0 with
     * only serverInfo set, or 1 with only contactMessage set, shows no rows.
     */
    private int type;

    public HouseCommonAdapter(Context context,int type){
        mInflater=LayoutInflater.from(context);
        this.context=context;
        this.type=type;
    }
    @Override
    public int getCount() {
        int size=0;
        if(type==0){ //联系信息
            if(contactMessage!=null)
                size=contactMessage.size();
        }else if(type==1){ //服务保障
            if(serverInfo!=null)
                size=serverInfo.size();

        }else{
            // getView sets no text for either of these two rows, so they show the inflated
            // layout's own content.
            size=2;
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a list element.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_run_common, null);
            holder = new ViewHolder();
            holder.tips=(TextView)convertView.findViewById(R.id.common_tips);
            holder.time=(TextView)convertView.findViewById(R.id.common_time);
            holder.icon=(ImageView)convertView.findViewById(R.id.common_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(type==0){
            holder.time.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            // Positions 0 to 4 map to contact name, phone, address, time and payment method; a row
            // past 4 keeps whatever text the layout or reused view already held.
            if(position==0){
                holder.tips.setText("联系人:"+contactMessage.get(position));
            }else if(position==1){
                holder.tips.setText("联系电话:"+contactMessage.get(position));
            }else if(position==2){
                holder.tips.setText("服务地址:"+contactMessage.get(position));
            }else if(position==3){
                holder.tips.setText("服务时间:"+contactMessage.get(position));
            }else if(position==4){
                // An empty payment entry reads as awaiting payment, e.g. "" gives 支付方式:等待支付.
                if(Utils.isEmpty(contactMessage.get(position)))
                    holder.tips.setText("支付方式:等待支付");
                else
                    holder.tips.setText("支付方式:"+contactMessage.get(position));

            }
        }else if(type==1){
            // The icon is shown for rows 0 and 1, which set its image and click handler below.
            holder.time.setVisibility(View.GONE);
            holder.icon.setVisibility(position<2?View.VISIBLE:View.GONE);
            if(position==0){
                holder.tips.setText("联系人:"+serverInfo.get(position));
                holder.icon.setImageResource(R.mipmap.icon_arrow_right);
                // A new listener replaces the old one on each bind; row 0 opens CollectionActivity
                // from the stored context.
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,CollectionActivity.class);
                        context.startActivity(intent);
                    }
                });
            }else if(position==1){
                holder.tips.setText("联系电话:"+serverInfo.get(position));
                holder.icon.setImageResource(R.mipmap.icon_yellow_call);
                holder.icon.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The number is read from the serverInfo field at tap time, so a list
                        // swapped in by setServerInfo after binding supplies the dialled value.
                        Utils.dialPhone(context, "你确定拨打服务人员电话:", serverInfo.get(position));
                    }
                });
            }
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView tips,time;
        private ImageView icon;
    }

    public void setContactMessage(List<String> contactMessage) {
        this.contactMessage = contactMessage;
    }

    public void setServerInfo(List<String> serverInfo) {
        this.serverInfo = serverInfo;
    }
}
