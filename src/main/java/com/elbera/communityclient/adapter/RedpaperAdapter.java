/*
 * Draws red-paper rows from the datas list inherited from BaseAdp, showing amount, minimum spend,
 * title and expiry date. Each row takes one of three looks. It shows as used when order_id is
 * anything other than "0". It shows as expired when ltime is earlier than now. Otherwise it shows
 * as active, with the red background and red amount text.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

import java.util.Date;

public class RedpaperAdapter extends BaseAdp {

    private LayoutInflater mInflater;
    private Context context;
    private int id;

    public RedpaperAdapter(Context context) {
        super(context);
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setId(int id) {
        this.id = id;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_redpaper, null);
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.amount = (TextView) convertView.findViewById(R.id.amount);
            holder.min_amount = (TextView) convertView
                    .findViewById(R.id.min_amount);
            holder.ltime = (TextView) convertView.findViewById(R.id.cut_off_time);
            holder.mUsed = (ImageView) convertView
                    .findViewById(R.id.used);
            holder.mdated = (ImageView) convertView.findViewById(R.id.dated);
            holder.background = (RelativeLayout) convertView
                    .findViewById(R.id.rl_red_pager);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // datas is held by BaseAdp; position indexes it directly.
        Data data = datas.get(position);
        holder.amount.setText("￥" + data.amount);
        holder.min_amount.setText("满" + data.min_amount + "元可用");
        holder.title.setText(data.title);
        //使用的截止日期
        String time = Utils.convertDate(data.ltime, "yyyy-MM-dd");
        holder.ltime.setText(time);
        // ltime is read as seconds since the epoch and multiplied by 1000 to give milliseconds;
        // for example, 1700000000 becomes 1700000000000. Long.valueOf throws NumberFormatException
        // if ltime is not numeric.
        Date endDate = new Date(Long.valueOf(data.ltime) * 1000);
        Date startDate = new Date(System.currentTimeMillis());
        // Milliseconds left until the deadline: a negative value means it has passed, while zero
        // or more counts as still usable.
        long cacheTime = endDate.getTime() - startDate.getTime();
        // order_id is checked before expiry, so a used item shows as used even after its deadline.
        // A null order_id would throw NullPointerException here.
        if (!data.order_id.equals("0")) {
            holder.mdated.setVisibility(View.GONE);
            holder.mUsed.setVisibility(View.VISIBLE);
            holder.background
                    .setBackgroundResource(R.mipmap.icon_repaper_out);
            holder.amount
                    .setTextColor(context.getResources().getColor(R.color.third_txt_color));
        } else {
            if (cacheTime < 0) {
                // Each branch sets both marks, the background and the amount colour, because a
                // recycled row may still carry the look of its previous item.
                holder.mUsed.setVisibility(View.GONE);
                holder.mdated.setVisibility(View.VISIBLE);
                holder.background
                        .setBackgroundResource(R.mipmap.icon_repaper_out);
                holder.amount
                        .setTextColor(context.getResources().getColor(R.color.third_txt_color));
            } else {
                // Active rows hide both the used and the expired marks.
                holder.mdated.setVisibility(View.GONE);
                holder.mUsed.setVisibility(View.GONE);
                holder.background
                        .setBackgroundResource(R.mipmap.icon_redpaper_background);
                holder.amount
                        .setTextColor(context.getResources().getColor(R.color.red_text));
            }
        }

        return convertView;
    }

    private final class ViewHolder {
        private TextView title, amount, min_amount, ltime;
        private ImageView mSelected, mUsed, mdated;
        private RelativeLayout background;
    }
}
