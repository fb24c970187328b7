/*
 * Shows at most one summary row for a shop-detail section, where the type passed to the
 * constructor ("tuan", "wai", "quan" or "hui") picks which Detail to show. The setters store the
 * Detail objects, getCount gives 1 only when the Detail for the chosen type is set, and getView
 * reads that same Detail to fill in the icon, the text and the sales count. Any other type string
 * gives 0 rows.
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
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.utils.Utils;

public class ShopDetailCommonAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater mInflater;
    private Detail detail;
    private Detail maidan_detail;
    private Detail quanDatas;
    /**
     * Fixed at construction; every override branches on it, so it must not be null.
     */
    private String type;

    public void setTuanDatas(Detail tuanDatas) {
        this.tuanDatas = tuanDatas;
    }

    private Detail tuanDatas;

    public ShopDetailCommonAdapter(Context context, String type){
        this.context=context;
        mInflater = LayoutInflater.from(context);
        this.type = type;
    }

    /**
     * Returns 0 or 1, so getView only runs once the Detail for this type has been set; this is why
     * getView can read its fields without null checks.
     */
    @Override
    public int getCount() {
        int index =0;

        if(type.equals("tuan")){
            if(tuanDatas!=null){
                index = 1;
            }
        }else if(type.equals("wai")){
            if(detail!=null){
                index =1;
            }
        }else if(type.equals("quan")){
            if(quanDatas!=null)
                index =1;
        }else if(type.equals("hui")){
            if(maidan_detail!=null){
                index =1;
            }
        }

        return index;
    }

    @Override
    public Object getItem(int position) {

        // Returns the Detail for the current type; for an unknown type it returns the position as
        // a boxed Integer.
        if(type.equals("tuan")){
            return tuanDatas;
        }else if(type.equals("wai")){
            return detail;
        }else if(type.equals("quan")){
            return quanDatas;
        }else if(type.equals("hui")){
            return maidan_detail;
        }else {
            return position;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_shop_detail_commont, null);
            holder.shopPic = (ImageView) convertView.findViewById(R.id.iv_shop_pic);
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.saleNum = (TextView)convertView.findViewById(R.id.tv_sale_num);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Each branch sets its own icon and text; the "wai" branch shows a delivery distance and
        // does not set saleNum.
        if(type.equals("tuan")){
            holder.shopPic.setImageResource(R.mipmap.icon_order_tuan);
            holder.content.setText("团购优惠多多");
            holder.saleNum.setText("已售"+tuanDatas.total_sales);
        }else if(type.equals("wai")){
            holder.shopPic.setImageResource(R.mipmap.icon_found_wai);
            // When Utils.isEmpty reports no pei_distance, 0 is shown as the distance in place of
            // an empty value.
            if(Utils.isEmpty(detail.pei_distance)){
                holder.content.setText("本店铺0公里内送外卖");
            }else {
                holder.content.setText("本店铺"+detail.pei_distance+"公里内送外卖");
            }

        }else if(type.equals("quan")){
            holder.shopPic.setImageResource(R.mipmap.icon_order_quan);
            holder.content.setText("现金抵用券");
            holder.saleNum.setText("已售"+quanDatas.total_sales);
        }else if(type.equals("hui")){
            holder.shopPic.setImageResource(R.mipmap.icon_order_discount);
            // Falls back to a fixed placeholder text when the discount title is empty.
            if(Utils.isEmpty(maidan_detail.title)){
                holder.content.setText("暂无优惠");
            }else {
                holder.content.setText(maidan_detail.title);

            }

            holder.saleNum.setText("已售"+maidan_detail.total_sales);
        }



        return convertView;
    }

    private final class ViewHolder {
        private ImageView shopPic;
        private TextView content;
        private TextView saleNum;
    }
    /**
     * Each setter only stores its Detail; the host must call notifyDataSetChanged for the count to
     * change from 0 to 1.
     */
    public void setWaiData(Detail detail){
        this.detail = detail;
    }

    public void setQuanDatas(Detail quanDatas){
        this.quanDatas = quanDatas;
    }

    public void setHuiData(Detail data){
        this.maidan_detail = data;
    }


}
