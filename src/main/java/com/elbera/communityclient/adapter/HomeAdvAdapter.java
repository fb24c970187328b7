/*
 * Fills the advert grid from a list of Services, one cell per element. Each cell loads
 * Api.IMAGE_ADDRESS plus the element's thumb value through Utils.displayImage. setData replaces
 * the list and calls notifyDataSetChanged, so new adverts appear without any other call. getCount
 * returns zero until a list is set. Cells are recycled through the ViewHolder stored in each
 * view's tag.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

/**
 * Advert grid of the delivery home page: one advert image (thumb) per cell.
 */
public class HomeAdvAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    /**
     * Null until setData is called; getItem and getView index it without a null check.
     */
    private List<Services> advs;

    public HomeAdvAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(List<Services> advs) {
        this.advs = advs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return advs == null ? 0 : advs.size();
    }

    @Override
    public Object getItem(int position) {
        return advs.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_home_adv, null);
            holder.mAdvIv = (ImageView) convertView.findViewById(R.id.home_adv_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Only the thumb value is used; no title or other field of the Services element is shown.
        Utils.displayImage(Api.IMAGE_ADDRESS + advs.get(position).thumb, holder.mAdvIv);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mAdvIv;
    }
}
