/*
 * Renders shop photo cells from the datas list inherited from BaseAdp. Only getView is defined
 * here, so counting, item lookup and setting data come from BaseAdp. Each cell casts its element
 * to Data, loads Api.IMAGE_ADDRESS plus the photo value and shows the title.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Utils;

/**
 * Photo grid of a shop (goods, dishes, environment): the photo and its title per cell.
 */
public class GoodsDetailsAdapter extends BaseAdp {
    private LayoutInflater mInflater;

    public GoodsDetailsAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_goods_details, null);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.goods_details_pic);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.goods_details_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Every element of datas must be a Data; any other type makes this cast throw
        // ClassCastException.
        Data item = (Data) datas.get(position);
        Utils.displayImage(Api.IMAGE_ADDRESS + item.photo, holder.mPicIv);
        holder.mTitleTv.setText(item.title);
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mPicIv;
        private TextView mTitleTv;
    }
}
