/*
 * Serves one selectable list from one of three sources chosen by type: types 1 and 3 read
 * products, 4 and 5 read cate, and any other value reads the parallel infos and images arrays. The
 * row at curPosition gets the theme color and a selection mark, and the others get the title
 * color. Taps on a row go to the registered OnItemClickListener with this adapter and the
 * position. The caller then moves curPosition and refreshes the list.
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
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.model.Products;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class SecondClassAdapter extends BaseAdapter {

    private Context context;

    private String[] infos ;
    /**
     * Index of the highlighted row, starting at 0. It is public so the owner can change it and
     * then call notifyDataSetChanged.
     */
    public  int curPosition = 0;
    private int[] images;

    private List<Products> products;
    private List<PointItems> cate;
    /**
     * Chooses the data source and how rows are drawn. It starts at 0, which selects infos.
     */
    private int type;

    public SecondClassAdapter(Context context) {
        this.context = context;
    }

    /**
     * Expects a non-null list, since its size is logged. This is the only setter that redraws the
     * list; after setProducts, setInfos or setImages, the caller must notify.
     */
    public void setCate(List<PointItems> cate) {
        this.cate = cate;
        Log.e("showTypePopView", "cate: " + cate.size());
        notifyDataSetChanged();
    }
    public void setProducts(List<Products> pro) {
        this.products = pro;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setInfos(String[] Infos) {
        infos = Infos;
    }

    /**
     * images[i] is the icon drawn beside infos[i], so it needs at least as many entries as infos.
     */
    public void setImages(int images[]) {
        this.images = images;
    }

    public interface OnItemClickListener {  
        void onItemClick(SecondClassAdapter adapter, int position);  
        
    }

    /**
     * Must be set before a row is tapped, because the click handler calls it directly.
     */
    private OnItemClickListener mOnItemClickListener;  
  
    public void setOnItemClickListener(OnItemClickListener l) {  
        mOnItemClickListener = l;
    }


    /**
     * The count comes from the source that matches type, or 0 when that source is null. For
     * example, type 4 with cate never set gives an empty list.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (type ==1 || type ==3) {
            if (products != null) {
                return products.size();
            }
        }else if(type ==4 || type ==5){
            if (cate != null) {
                return cate.size();
            }
        } else {
            if (infos != null) {
                return infos.length;
            }
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        if (type ==1 || type ==3) {
            return products.get(position);
        }else if(type==4 || type==5){
            return cate.get(position);
        }
        return infos[position];
    }
    
    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }
 
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null) {
        	holder = new ViewHolder();
        	convertView = LayoutInflater.from(context).inflate(R.layout.right_listview_item,null);
        	holder.nameTV = (TextView) convertView.findViewById(R.id.right_item_name);
        	holder.linear = (LinearLayout) convertView.findViewById(R.id.right_ll);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.right_pic);
            holder.mSelectedIv = (ImageView) convertView.findViewById(R.id.selected_pic);
        	convertView.setTag(holder);
        }else{
        	holder = (ViewHolder) convertView.getTag();
        }

        // The types differ only in text and picture. Type 1 shows title and 3 shows business_name,
        // both from products. Type 4 shows the cate title, and 5 adds an icon loaded from
        // Api.IMAGE_ADDRESS plus the item's icon path. Other types use the infos text with a local
        // image resource.
        if (type ==1) {
            holder.mPicIv.setVisibility(View.GONE);
            holder.nameTV.setText(products.get(position).title);
            if (position == curPosition) {
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
                holder.mSelectedIv.setVisibility(View.VISIBLE);
            }else{
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
                holder.mSelectedIv.setVisibility(View.GONE);
            }
        }else if(type==3){
            holder.mPicIv.setVisibility(View.GONE);
            if(products.size()>0){
                holder.nameTV.setText(products.get(position).business_name);
                if (position == curPosition) {
                    holder.mSelectedIv.setVisibility(View.VISIBLE);
                    holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
                }else{
                    holder.mSelectedIv.setVisibility(View.GONE);
                    holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
                }
            }
        }else if(type==4){
            holder.mPicIv.setVisibility(View.GONE);
            if(cate.size()>0){
                holder.nameTV.setText(cate.get(position).title);
                if (position == curPosition) {
                    holder.mSelectedIv.setVisibility(View.VISIBLE);
                    holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
                }else{
                    holder.mSelectedIv.setVisibility(View.GONE);
                    holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
                }
            }
        }else if(type==5){
            holder.mPicIv.setVisibility(View.VISIBLE);
            if(cate.size()>0){
                holder.nameTV.setText(cate.get(position).title);
                Utils.displayImage(Api.IMAGE_ADDRESS+cate.get(position).icon,holder.mPicIv);
                if (position == curPosition) {
                    holder.mSelectedIv.setVisibility(View.VISIBLE);
                    holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
                }else{
                    holder.mSelectedIv.setVisibility(View.GONE);
                    holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
                }
            }
        }else{
            holder.mPicIv.setVisibility(View.VISIBLE);
            // Only this branch sets the white background; other types keep whatever background the
            // row already has.
            holder.linear.setBackgroundResource(R.color.white);
            holder.nameTV.setText(infos[position]);
            holder.mPicIv.setImageResource(images[position]);
            if (position == curPosition) {
                holder.mSelectedIv.setVisibility(View.VISIBLE);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
            }else{
                holder.mSelectedIv.setVisibility(View.GONE);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
            }
        }

        // The listener is replaced on every bind, so it reports this row's current position, not
        // the one the recycled view first showed.
        holder.linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                mOnItemClickListener.onItemClick(SecondClassAdapter.this, position);
			}
		});
        
        
        return convertView;
    }
 
    /**
     * Caches the row's views so rebinding a recycled row skips the lookups.
     */
    private class ViewHolder{
        LinearLayout linear;
    	TextView nameTV;
        ImageView mPicIv;
        ImageView mSelectedIv;
    } 
}
