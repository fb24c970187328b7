/*
 * Inflates rows for collected orders and keeps their child views in a ViewHolder stored as the
 * row's tag. No row data is bound to those views, so every row shows the layout's default content.
 * The row count comes from the inherited base class.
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

public class CollectionOrderAdapter extends BaseAdp {
    public CollectionOrderAdapter(Context context) {
        super(context);
        // Assigns the inherited mInflater field, which getView uses to inflate each new row.
        mInflater=LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView==null){
            holder=new ViewHolder();
            // Rows are inflated only when no recycled view is passed in; otherwise the holder is
            // read back from the tag.
            convertView=mInflater.inflate(R.layout.adapter_collection_ordr,null);
            holder.mProductIv= (ImageView) convertView.findViewById(R.id.iv_shop);
            holder.mFoodNameTv= (TextView) convertView.findViewById(R.id.product_name);
            holder.mTypeTv= (TextView) convertView.findViewById(R.id.product_type);
            holder.mBtn= (TextView) convertView.findViewById(R.id.button);
            holder.mPriceTv= (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.mDistance= (TextView) convertView.findViewById(R.id.tv_distance);
            convertView.setTag(holder);

        }else {
            holder=(ViewHolder)convertView.getTag();
        }
        return convertView;
    }


    /**
     * The fields are filled once per inflated row and never written again in this class.
     */
    private final class ViewHolder{
        private ImageView mProductIv;
        private TextView mFoodNameTv;
        private TextView mTypeTv;
        private TextView mBtn;
        private TextView mPriceTv;
        private TextView mDistance;

    }
}
