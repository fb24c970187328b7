/*
 * Builds a two-level list. Each outer row is a category with its icon, its title and a
 * non-scrolling grid of that category's services, and each service is a HashMap keyed by strings.
 * getView gives every row a fresh GridAdapter over the row's service list. It also sets a click
 * listener that opens HouseMapActivity, passing the tapped service's values as extras. The type
 * set through setType chooses the type extra, so it must be set before any service is tapped.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.HouseMapActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Categories of housework (type 1) or repair (type 2): each row shows the category icon and title
 * and a grid of its services. group, icon and list share one index per category. Tapping a
 * service opens the map of workers for it.
 */
public class HouseListAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * One service list per category, at the same index as the entries in group and icon.
     */
    private ArrayList<ArrayList<HashMap<String, Object>>> list;
    private String[] group;
    private String[] icon;
    /**
     * Stays 0 until setType is called; any value other than 1 sends the repair type to the map
     * screen.
     */
    private int type;

    public HouseListAdapter(ArrayList<ArrayList<HashMap<String, Object>>> list, String[] group,
                            String[] icon, Context context) {
        this.list = list;
        this.group = group;
        this.icon = icon;
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // The row count follows group, so list and icon must each hold at least group.length
        // entries.
        return group == null ? 0 : group.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the category's whole service list, not a single service.
        return list.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_house_list, null);
            holder.mIconIv = (ImageView) convertView.findViewById(R.id.house_list_icon);
            holder.mTitleTv = (TextView) convertView.findViewById(R.id.house_list_title);
            holder.mGridView = (NoScrollGridView) convertView.findViewById(R.id.house_list_grid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Utils.displayImage(Api.IMAGE_ADDRESS + icon[position], holder.mIconIv);
        holder.mTitleTv.setText(group[position]);
        // Final so the click listener can read it; each bind captures its own list, so a recycled
        // row's listener always points at the category it now shows.
        final ArrayList<HashMap<String, Object>> services = list.get(position);
        // Both the adapter and the listener are replaced on every bind; reusing a recycled row's
        // old grid adapter would show the previous category's services.
        holder.mGridView.setAdapter(new GridAdapter(services));
        holder.mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This position is the tapped grid cell, which shadows the outer row position.
                HashMap<String, Object> map = services.get(position);
                Intent intent = new Intent(context, HouseMapActivity.class);
                // The map screen reads every extra as a string; "house" picks the housework
                // endpoints, any other value the repair ones.
                intent.putExtra("type", type == 1 ? "house" : "weixiu");
                // String.valueOf turns a missing key into the text "null" rather than a null
                // extra, so the map screen always receives a string.
                intent.putExtra("title", String.valueOf(map.get("content")));
                intent.putExtra("icon", String.valueOf(map.get("image")));
                intent.putExtra("photo", String.valueOf(map.get("photo")));
                intent.putExtra("cate_id", String.valueOf(map.get("cate_id")));
                intent.putExtra("start", String.valueOf(map.get("start")));
                intent.putExtra("info", String.valueOf(map.get("info")));
                intent.putExtra("price", String.valueOf(map.get("price")));
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mIconIv;
        private TextView mTitleTv;
        private NoScrollGridView mGridView;
    }

    /**
     * The services of one category: icon ("image") and name ("content") per cell.
     */
    private class GridAdapter extends BaseAdapter {
        /**
         * The category's services, shared with the listener that the outer getView sets on the
         * same grid.
         */
        private ArrayList<HashMap<String, Object>> services;

        GridAdapter(ArrayList<HashMap<String, Object>> services) {
            this.services = services;
        }

        @Override
        public int getCount() {
            // A null list shows an empty grid.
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
            GridHolder holder;
            if (convertView == null) {
                holder = new GridHolder();
                convertView = mInflater.inflate(R.layout.adapter_house_list_grid, null);
                holder.mPicIv = (ImageView) convertView.findViewById(R.id.house_grid_pic);
                holder.mNameTv = (TextView) convertView.findViewById(R.id.house_grid_name);
                convertView.setTag(holder);
            } else {
                holder = (GridHolder) convertView.getTag();
            }
            // Reads the same "image" and "content" keys that the click listener passes on as icon
            // and title.
            Utils.displayImage(Api.IMAGE_ADDRESS + services.get(position).get("image"), holder.mPicIv);
            holder.mNameTv.setText(String.valueOf(services.get(position).get("content")));
            return convertView;
        }
    }

    /**
     * Declared on the outer class but used only by GridAdapter, for its cells.
     */
    private final class GridHolder {
        private ImageView mPicIv;
        private TextView mNameTv;
    }
}
