/*
 * Lists people to choose one from. Each row shows a name, a star rating from the score, distance,
 * an order count, a face image and a radio icon. The checked row is decided by the shared
 * Global.position. The states map records, per row and keyed by the position as a string, whether
 * that row was last marked checked. setItems replaces the list, and getCount reports 0 until a
 * list is set.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.RoundImageView;

import java.util.HashMap;
import java.util.List;

public class ChooseMasterAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    private List<Data> items;

    /**
     * Keys are position strings such as "3". Entries are added as rows bind, so the map grows to
     * the number of rows shown so far.
     */
    HashMap<String,Boolean> states = new HashMap<>();
    public ChooseMasterAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setItems(List<Data> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ChooseMasterAdapter.ViewHolder holder;
        if (v == null) {
            holder = new ViewHolder();
            v = mInflater.inflate(R.layout.adapter_repair_choose, null);
            holder.mMasterName = (TextView) v.findViewById(R.id.choose_mastername);
            holder.mDistance = (TextView) v.findViewById(R.id.choose_distance);
            holder.mPraise = (RatingBar) v.findViewById(R.id.choose_star_service);
            holder.mServiceNumber = (TextView) v.findViewById(R.id.choose_service_number);
            holder.mPic = (RoundImageView) v.findViewById(R.id.choose_pic);
            holder.mRadioIv = (ImageView) v.findViewById(R.id.choose_radio);
            v.setTag(holder);
        } else {
            holder = (ChooseMasterAdapter.ViewHolder) v.getTag();
        }

        holder.mMasterName.setText(items.get(position).name);
        // A null or non-numeric score is shown as a zero rating.
        holder.mPraise.setRating(parseScore(items.get(position).score));
        holder.mDistance.setText(items.get(position).juli);
        holder.mServiceNumber.setText("服务" + items.get(position).orders + "次");
        Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).face, holder.mPic);

        // Every bind starts from unchecked, so a recycled view does not keep the checked icon of
        // the row it held before.
        holder.mRadioIv.setImageResource(R.mipmap.icon_radio_unchecked);
        // Worked case with Global.position at 2: binding row 2 sets every stored entry to false,
        // stores "2" as true and shows the checked icon. Binding row 0 skips this block and stores
        // "0" as false.
        if (Global.position == position) {
            for(String key:states.keySet()){
                states.put(key, false);
            }
            states.put(String.valueOf(position), true);
            holder.mRadioIv.setImageResource(R.mipmap.icon_radio_checked);
        }

        // This check can only switch the icon to unchecked, so the icon ends up checked only for
        // the row equal to Global.position.
        if(states.get(String.valueOf(position)) == null || !states.get(String.valueOf(position))){
            states.put(String.valueOf(position), false);
            holder.mRadioIv.setImageResource(R.mipmap.icon_radio_unchecked);
        }

        return v;
    }

    /**
     * Float.parseFloat throws NullPointerException for null and NumberFormatException for text
     * like "abc", so both cases fall back to 0.
     */
    private static float parseScore(String score) {
        try {
            return Float.parseFloat(score);
        } catch (NumberFormatException | NullPointerException e) {
            return 0f;
        }
    }

    private final class ViewHolder {
        private TextView mMasterName;
        private TextView mDistance;
        private RatingBar mPraise;
        private TextView mServiceNumber;
        RoundImageView mPic;
        private ImageView mRadioIv;
    }
}
