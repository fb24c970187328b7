/*
 * Binds a list of maps to rows of an icon and a label, marking the row at selectItem with a white
 * background and theme-colour text. setSelectItem only stores the index, so the caller must call
 * notifyDataSetChanged to see the change.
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

import java.util.List;
import java.util.Map;

/**
 * First-level menu of the drop-down list. Each map holds "img" (a drawable id) and "txt"; the
 * selected row is drawn white, the others gray.
 */
public class ClassifyMainAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Map<String, Object>> list;
    /**
     * Starts at 0, so the first row is drawn selected before any tap.
     */
    private int selectItem = 0;

    public ClassifyMainAdapter(Context context, List<Map<String, Object>> list) {
        this.context = context;
        this.list = list;
        mInflater = LayoutInflater.from(context);
    }

    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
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
            convertView = mInflater.inflate(R.layout.adapter_classify_main, null);
            holder.mImgIv = (ImageView) convertView.findViewById(R.id.classify_main_img);
            holder.mTxtTv = (TextView) convertView.findViewById(R.id.classify_main_txt);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // img is read through toString and Integer.parseInt, so it may be stored either as an
        // Integer or as a decimal string; a missing "img" or "txt" key fails here.
        holder.mImgIv.setImageResource(Integer.parseInt(list.get(position).get("img").toString()));
        holder.mTxtTv.setText(list.get(position).get("txt").toString());
        // Every row sets both its background and its text colour, so a recycled row never keeps
        // the old selection's look.
        if (position == selectItem) {
            convertView.setBackgroundResource(R.color.white);
            holder.mTxtTv.setTextColor(context.getResources().getColor(R.color.themecolor));
        } else {
            convertView.setBackgroundResource(R.color.gray);
            holder.mTxtTv.setTextColor(context.getResources().getColor(R.color.title_color));
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mImgIv;
        private TextView mTxtTv;
    }
}
