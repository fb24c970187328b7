/*
 * Lists balance records from the inherited datas list, each with its description, a signed amount
 * and a date. The sign of the parsed amount picks both the text prefix and the color.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

public class BalanceAdapter extends BaseAdp {
    private LayoutInflater mInflater;
    private Context context;

    public BalanceAdapter(Context context) {
        super(context);
        this.context = context;
        this.mInflater = LayoutInflater.from(context);

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_balance, null);
            holder.mPlatform = (TextView) convertView.findViewById(R.id.balance_platform);
            holder.mRecord = (TextView) convertView.findViewById(R.id.balance_record);
            holder.mTime = (TextView) convertView.findViewById(R.id.balance_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // item.number must parse as a double, or NumberFormatException escapes getView.
        Data item = datas.get(position);
        holder.mPlatform.setText(item.intro);
        Double i = Double.parseDouble(item.number);
        // Positive amounts get an explicit "+" and the theme color; zero and negatives use red.
        // The text uses Double's own formatting, so "5" shows as "+5.0" and "-3" as "-3.0".
        if (i > 0) {
            holder.mRecord.setText("+" + i);
            holder.mRecord.setTextColor(context.getResources().getColor(R.color.themecolor));
        } else {
            holder.mRecord.setText("" + i);
            holder.mRecord.setTextColor(context.getResources().getColor(R.color.red_text));
        }
        // Only the day is shown, with no time of day.
        String time = Utils.convertDate(item.dateline, "yyyy-MM-dd");
        holder.mTime.setText(time);
        return convertView;
    }

    private final class ViewHolder {
        private TextView mPlatform;
        private TextView mRecord;
        private TextView mTime;
    }
}
