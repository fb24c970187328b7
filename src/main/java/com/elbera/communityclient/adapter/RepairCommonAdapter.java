/*
 * Shows order-detail lines in one of three modes, chosen by the type given at construction. Type 0
 * shows contact, phone, address, service time and payment method from contactMessage, by fixed
 * position. Type 1 shows the service person's name and phone from serverInfo, with a call icon
 * that opens a dialing prompt. Any other type reports two rows but sets no text on them. The lists
 * are replaced through the setters, which do not refresh the view.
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

public class RepairCommonAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private int type;
    /**
     * Both lists start empty, so getCount returns 0 before the setters run; a null passed to a
     * setter also yields 0.
     */
    private List<String> contactMessage = new ArrayList<String>();
    private List<String> serverInfo = new ArrayList<String>();
    private Context context;

    public RepairCommonAdapter(Context context, int type) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (type == 0) {
            count = contactMessage == null ? 0 : contactMessage.size();
        } else if (type == 1) {
            count = serverInfo == null ? 0 : serverInfo.size();
        } else {
            // Two rows for any type other than 0 or 1.
            count = 2;
        }
        return count;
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_run_common, null);
            holder = new ViewHolder();
            holder.tips = (TextView) convertView.findViewById(R.id.common_tips);
            holder.time = (TextView) convertView.findViewById(R.id.common_time);
            holder.icon = (ImageView) convertView.findViewById(R.id.common_arrow);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row meaning comes from position alone: 0 is the contact name, 1 the phone, 2 the
        // address, 3 the service time and 4 the payment method. contactMessage has to be filled in
        // exactly this order.
        if (type == 0) {
            holder.time.setVisibility(View.GONE);
            holder.icon.setVisibility(View.GONE);
            if (position == 0) {
                holder.tips.setText("联系人:" + contactMessage.get(position));
            } else if (position == 1) {
                holder.tips.setText("联系电话:" + contactMessage.get(position));

            } else if (position == 2) {
                holder.tips.setText("服务地址:" + contactMessage.get(position));
            } else if (position == 3) {
                holder.tips.setText("服务时间:" + contactMessage.get(position));
            } else if (position == 4) {
                // An empty payment entry is shown as awaiting payment instead of a blank method.
                if(Utils.isEmpty(contactMessage.get(position))){
                    holder.tips.setText("支付方式:等待支付");
                }else{
                    holder.tips.setText("支付方式:" + contactMessage.get(position));
                }
            }
        } else if (type == 1) {
            holder.time.setVisibility(View.GONE);
            // The icon is made visible for type-1 rows and hidden again for row 0, so the phone
            // row is the one that shows it.
            holder.icon.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.tips.setText("联系人:" + serverInfo.get(position));
                holder.icon.setImageResource(R.mipmap.icon_arrow_right);
                holder.icon.setVisibility(View.GONE);
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, CollectionActivity.class);
                        context.startActivity(i);
                    }
                });
            } else if (position == 1) {
                holder.tips.setText("联系电话:" + serverInfo.get(position));
                holder.icon.setImageResource(R.mipmap.icon_yellow_call);
                holder.icon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // serverInfo is read when the icon is tapped, not when the row is bound,
                        // so the number comes from whichever list is current at tap time.
                        Utils.dialPhone(context, "你确定拨打服务人员电话:", serverInfo.get(position));
                    }
                });
            }
        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView tips, time;
        private ImageView icon;
    }

    public void setContactMessage(List<String> contactMessage) {
        this.contactMessage = contactMessage;
    }

    public void setServerInfo(List<String> serverInfo) {
        this.serverInfo = serverInfo;
    }

}
