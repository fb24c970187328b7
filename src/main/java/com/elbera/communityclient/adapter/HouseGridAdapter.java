/*
 * Holds four fixed groups of housekeeping service names for a grid, yet binds nothing: getCount
 * reports the size of the second group, three names, while getItem, getItemId and getView return
 * null, 0 and null for any position.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public class HouseGridAdapter extends BaseAdapter {

    // 按分组排列的家政服务名称
    public String gridViewChild[][]={
            {"家庭保洁","擦玻璃","深度保洁"},
            {"洗衣洗鞋","洗窗帘","洗毛毯"},
            {"油烟机清洗","空调清洗","冰箱除臭","微波炉清洗","电烤箱清洗","饮水机清洗","洗衣机清洗"},
            {"擦玻璃","厨房保养","卫生间保养","地板打蜡","皮质沙发保养"}};
    protected Context context;
    protected LayoutInflater mInflater;


    public HouseGridAdapter(Context context) {
        this.context=context;
        mInflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Only group index 1 is measured, so editing the other groups does not change the count.
        return gridViewChild[1].length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }
    private final class ViewHolder {
        private TextView mRecord,mPlatform;
        private TextView mTime;

    }
}
