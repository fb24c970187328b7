/*
 * Lists a worker's services, one row per Attr: the photo is loaded from Api.IMAGE_ADDRESS plus the
 * photo value, followed by the title, the info and a price line. setDatas replaces the list and
 * calls notifyDataSetChanged, so the view redraws at once. Until a list is set, getCount returns
 * zero. getView reuses recycled rows through the ViewHolder kept in each row's tag, so the four
 * findViewById lookups run only when a row is first inflated.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Attr;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

/**
 * Services offered by one worker: photo, title, description and price per unit.
 */
public class CommonServiceAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Holds the caller's list by reference; changing that list outside setDatas is not followed by
     * a refresh.
     */
    private List<Attr> datas;

    public CommonServiceAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setDatas(List<Attr> datas) {
        this.datas = datas;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflate and look up the four views only for a new row; a recycled row already carries
        // them in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_common_service, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.service_pic);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.service_title);
            holder.mInfoTv = (TextView) convertView.findViewById(R.id.service_info);
            holder.mPriceTv = (TextView) convertView.findViewById(R.id.service_price);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Attr attr = datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + attr.photo, holder.mPicIv);
        holder.mTitleTv.setText(attr.title);
        holder.mInfoTv.setText(attr.info);
        // Price and unit are joined with the yuan sign and a slash, so a price of 30 with unit 次
        // reads "30元/次".
        holder.mPriceTv.setText(attr.price + "元/" + attr.unit);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPicIv;
        private TextView mTitleTv;
        private TextView mInfoTv;
        private TextView mPriceTv;
    }
}
