/*
 * Fills a grid of service entries, each shown as a title and an icon loaded from the image base
 * address plus its thumb path. The type passed at construction picks the look. Type 1 keeps the
 * inflated layout as it is. Any other value sets the icon size, the margins and the title style in
 * code on each bind.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class TitleGridAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    List<Services> services;
    protected Context context;
    /**
     * Display mode, fixed for the adapter's lifetime; only 1 is treated specially.
     */
    int type;

    public TitleGridAdapter(Context context, int type) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.type = type;
    }

    /**
     * Replaces the list by reference and does not notify, so the caller has to refresh the grid.
     */
    public void setServices(List<Services> services) {
        this.services = services;
    }


    @Override
    public int getCount() {
        return services == null ? 0 : services.size();
    }

    @Override
    public Object getItem(int position) {
        return services.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once per row view and afterwards looked up through the holder stored
        // as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_titlegrid, null);
            holder.mPic = (ImageView) convertView.findViewById(R.id.image);
            holder.mTitle = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (type == 1) {
            holder.mTitle.setText(services.get(position).title);
            Utils.displayImage(Api.IMAGE_ADDRESS + services.get(position).thumb, holder.mPic);
        } else {

            // The icon becomes a 36 dp square. Its vertical margins of 45 and the title's bottom
            // margin of 30 are raw pixels, because setMargins takes pixels.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(Utils.dip2px(context, 36),
                    Utils.dip2px(context, 36));
            LinearLayout.LayoutParams titleparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setMargins(0, 45, 0, 45);
            holder.mPic.setLayoutParams(layoutParams);

            titleparams.setMargins(0, 0, 0, 30);
            holder.mTitle.setLayoutParams(titleparams);
            // The title style is set again on each bind, at 15 sp in the main text colour.
            holder.mTitle.setTextSize(15);
            holder.mTitle.setTextColor(context.getResources().getColor(R.color.txt_color));
            holder.mTitle.setText(services.get(position).title);
            Utils.displayImage(Api.IMAGE_ADDRESS + services.get(position).thumb, holder.mPic);
            Log.d("Api.IMAGE_ADDRESS", "getView: "+Api.IMAGE_ADDRESS + services.get(position).thumb);
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPic;
        private TextView mTitle;
    }

}
