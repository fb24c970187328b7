/*
 * Binds a list of Services entries to list rows that each show one image, loaded by
 * Utils.displayImage from Api.IMAGE_ADDRESS joined with the entry's thumb path. The list is only
 * read at bind time, so a caller sets it with setAdvs and then calls notifyDataSetChanged for it
 * to show.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.util.Log;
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

public class AdAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Holds the list reference the caller passed in. It stays null until setAdvs runs, and while
     * it is null getCount reports zero rows.
     */
    List<Services> advs;
    public AdAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setAdvs(List<Services> advs) {
        this.advs = advs;
    }


    public int getCount() {
        return (advs == null) ? 0 : advs.size();

    }


    /**
     * Needs setAdvs to have been called with a list, and item must lie in 0..getCount()-1. A null
     * list makes advs.get throw.
     */
    public Object getItem(int item) {

        return advs.get(item);
    }


    /**
     * The row position serves as its id, so an id names a position, not an entry.
     */
    public long getItemId(int id) {
        return id;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Each inflated row gets one holder, stored as the view tag, so recycled rows skip the
        // findViewById lookup.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_ad, null);
            holder.mAdIv = (ImageView) convertView.findViewById(R.id.ad_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Utils.displayImage(Api.IMAGE_ADDRESS + advs.get(position).thumb, holder.mAdIv);
        Log.d("getView", "getView: "+Api.IMAGE_ADDRESS + advs.get(position).thumb);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mAdIv;
    }

}
