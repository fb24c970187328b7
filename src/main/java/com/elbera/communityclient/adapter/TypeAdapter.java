/*
 * Fills a grid where each cell takes its label from infos, its drawable resource from images and
 * an optional count from numbers, all at the same index. The cell count follows infos, so images
 * must hold at least as many entries, while numbers may be shorter or null. The three setters only
 * store references and do not refresh the grid, so notifyDataSetChanged has to follow them.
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

/**
 * Order-state grid of the mine page (to pay, to use, to evaluate, cancelled): icon, label and,
 * when numbers holds a count above 0 for the cell, a badge with it.
 */
public class TypeAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private String[] infos;
    private int[] images;
    private List<Integer> numbers;

    public TypeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setInfos(String[] infos) {
        this.infos = infos;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    public void setNumbers(List<Integer> numbers) {
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return infos == null ? 0 : infos.length;
    }

    @Override
    public Object getItem(int position) {
        return infos[position];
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
            convertView = mInflater.inflate(R.layout.adapter_type, null);
            holder.mIconIv = (ImageView) convertView.findViewById(R.id.type_icon);
            holder.mInfoTv = (TextView) convertView.findViewById(R.id.type_info);
            holder.mNumberTv = (TextView) convertView.findViewById(R.id.type_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.mIconIv.setImageResource(images[position]);
        holder.mInfoTv.setText(infos[position]);
        // numbers is empty until the member info has come back (and after logout).
        if (numbers != null && position < numbers.size() && numbers.get(position) > 0) {
            // Reached only with a count above 0. For numbers [2, 0], cell 0 shows a badge reading
            // "2", cell 1 shows none, and cell 2 shows none because its index lies past the list.
            holder.mNumberTv.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the Integer into text, so setText takes a string and
            // does not treat the count as a resource id.
            holder.mNumberTv.setText("" + numbers.get(position));
        } else {
            // Hidden again on purpose, since a recycled cell may still show the badge of its
            // earlier position.
            holder.mNumberTv.setVisibility(View.GONE);
        }
        return convertView;
    }

    private final class ViewHolder {
        private ImageView mIconIv;
        private TextView mInfoTv;
        private TextView mNumberTv;
    }
}
