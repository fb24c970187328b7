/*
 * Renders a selectable single-column list of Data rows whose text, icon and arrow come from
 * different Data fields depending on an integer type chosen with setType. getView inflates or
 * reuses a row, caches its child views in a ViewHolder, then paints it white with theme-colored
 * text when its position equals curPosition and gray otherwise. A tap on the row's inner
 * LinearLayout is forwarded to the registered OnItemClickListener with this adapter and the row
 * position. The type and curPosition are read on every getView call, so changes show only when
 * rows are drawn again.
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

import com.bumptech.glide.Glide;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;

import java.util.List;

public class FirstClassAdapter extends BaseAdapter {
    private Context context = null;
    private List<Data> items = null;
    /**
     * Index of the row drawn as selected. Public so the owner can move it, for example setting it
     * to 2 makes row 2 white with theme text and rows 0, 1 and 3 gray on the next redraw.
     */
    public int curPosition = 0;
    private LayoutInflater mInflater;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Picks the row style. 0 shows icon and title with the arrow taken from childrens, 1 shows
     * area_name with the arrow from business, 3 shows area_name with the arrow from arrow_exist,
     * and any other value shows title with the arrow from arrow_exist.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Defaults to the icon-and-title style until setType is called.
     */
    int type = 0;

    public FirstClassAdapter(Context cxt, List<Data> items) {
        super();
        this.context = cxt;
        this.items = items;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mOnItemClickListener = l;
    }

    /**
     * A null list counts as empty, so the list shows no rows instead of failing.
     */
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    /**
     * The row id is simply its position.
     */
    public long getItemId(int arg0) {
        return arg0;
    }

    /**
     * Inflates left_listview_item only when the list has no recycled view to offer, then fills the
     * cached views from items.get(position) using the branch for the current type.
     */
    public View getView(final int position, View convertView, ViewGroup arg2) {
        final ViewHolder holder;
        if (convertView == null) {

            holder = new ViewHolder();

            convertView = mInflater.inflate(
                    R.layout.left_listview_item, null);

            holder.nameTV = (TextView) convertView.findViewById(R.id.left_item_name);
            holder.linear = (LinearLayout) convertView.findViewById(R.id.left_ll);
            holder.mPicIv = (ImageView) convertView.findViewById(R.id.left_pic);
            holder.mRightIv = (ImageView) convertView.findViewById(R.id.arrow_right);
            // The holder is kept as the view's tag so a recycled row skips the findViewById
            // lookups.
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (type == 0) {
            // Visibility is set explicitly because a recycled row may have had its picture hidden
            // while showing another type.
            holder.mPicIv.setVisibility(View.VISIBLE);
            // The icon path is appended to Api.IMAGE_ADDRESS; the same empty-state image is shown
            // while loading and if loading fails.
            Glide.with(context).load(Api.IMAGE_ADDRESS + items.get(position).icon).placeholder(R.mipmap.icon_popwindow_empty).error(R.mipmap.icon_popwindow_empty).into(holder.mPicIv);
            holder.nameTV.setText(items.get(position).title);
            Log.e("Api.IMAGE_ADDRESS", "getView: " + Api.IMAGE_ADDRESS + items.get(position).icon);

            if (position == curPosition) {
                convertView.setBackgroundResource(R.color.white);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
            } else {
                convertView.setBackgroundResource(R.color.gray);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
            }

            // The listener is attached on every bind so the captured position matches the row now
            // shown in a recycled view. The click listener must be registered before a row is
            // tapped.
            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(FirstClassAdapter.this, position);
                }
            });
            // Requires childrens to be non-null for type 0.
            if (items.get(position).childrens.size() > 0) {
                holder.mRightIv.setVisibility(View.VISIBLE);
            } else {
                holder.mRightIv.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            // Area rows show no picture, only area_name.
            holder.mPicIv.setVisibility(View.GONE);
            holder.nameTV.setText(items.get(position).area_name);

            if (position == curPosition) {
                convertView.setBackgroundResource(R.color.white);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
            } else {
                convertView.setBackgroundResource(R.color.gray);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
            }

            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(FirstClassAdapter.this, position);
                }
            });
            // An area's sub-list is its business districts.
            if (items.get(position).business.size() > 0) {
                holder.mRightIv.setVisibility(View.VISIBLE);
            } else {
                holder.mRightIv.setVisibility(View.GONE);
            }
        } else if (type == 3) {
            holder.mPicIv.setVisibility(View.GONE);
            holder.nameTV.setText(items.get(position).area_name);
            if (position == curPosition) {
                convertView.setBackgroundResource(R.color.white);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
            } else {
                convertView.setBackgroundResource(R.color.gray);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
            }

            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(FirstClassAdapter.this, position);
                }
            });
            // The arrow appears only when arrow_exist is exactly "1"; any other value, such as
            // "0", hides it. The field must be non-null because equals is called on it.
            if (items.get(position).arrow_exist.equals("1")) {
                holder.mRightIv.setVisibility(View.VISIBLE);
            } else {
                holder.mRightIv.setVisibility(View.GONE);
            }
        } else {
            // Fallback for every type not handled above: title text with the arrow decided by
            // arrow_exist, as in type 3.
            holder.nameTV.setText(items.get(position).title);


            if (position == curPosition) {
                convertView.setBackgroundResource(R.color.white);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.themecolor));
            } else {
                convertView.setBackgroundResource(R.color.gray);
                holder.nameTV.setTextColor(context.getResources().getColor(R.color.title_color));
            }

            holder.linear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(FirstClassAdapter.this, position);
                }
            });
            if (items.get(position).arrow_exist.equals("1")) {
                holder.mRightIv.setVisibility(View.VISIBLE);
            } else {
                holder.mRightIv.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Receives the adapter and the position of the tapped row.
     */
    public interface OnItemClickListener {
        void onItemClick(FirstClassAdapter adapter, int position);
    }

    private class ViewHolder {
        TextView nameTV;
        ImageView mPicIv;
        LinearLayout linear;
        ImageView mRightIv;
    }
}
