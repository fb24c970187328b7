/*
 * Shows saved contact addresses from the inherited datas list: name, phone, address followed by
 * house, and an icon picked by the address type code. Each row's pen icon opens
 * ModifyAddressActivity with that row's Data item and launches it for a result from the hosting
 * activity. That activity must be LocationActivity when tag is 1 and AddressActivity otherwise.
 * For any type other than "fragment_mine" the row also shows a single-choice radio. current_pos, a
 * public field this class only reads, marks the chosen row, and the states map records which rows
 * are drawn checked across rebinds.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.AddressActivity;
import com.elbera.communityclient.activity.LocationActivity;
import com.elbera.communityclient.activity.ModifyAddressActivity;
import com.elbera.communityclient.model.Data;

import java.util.HashMap;
import java.util.Set;

public class AddressAdapter extends BaseAdp {
    /**
     * -1 matches no position, so no row is marked as chosen until a caller assigns a row index.
     */
    public int current_pos = -1;
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Request code that goes with the edit-screen intent, so the host activity can recognise the
     * result.
     */
    private int REQUESTCODE = 130;
    private int REQUESTaDDRESSCODE = 180;
    Drawable leftDrawble;
    private String type;
    /**
     * Picks which activity type context is cast to when launching the edit screen: 1 means
     * LocationActivity, any other value AddressActivity.
     */
    int tag;
    /**
     * Maps a position string to its checked flag. A row with no entry, or with false, is drawn
     * unchecked.
     */
    HashMap<String,Boolean> states = new HashMap<>();


    public AddressAdapter(Context context, String type) {
        super(context);
        this.context = context;
        this.type = type;
        this.mInflater = LayoutInflater.from(context);
    }

    public void setTag(int tag) {
        this.tag = tag;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_address, null);
            holder.userName = (TextView) convertView.findViewById(R.id.tv_address_name);
            holder.userMobile = (TextView) convertView.findViewById(R.id.tv_mine_phone);
            holder.context = (TextView) convertView.findViewById(R.id.context);
            holder.mPenModify = (ImageView) convertView.findViewById(R.id.iv_pen_modify);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Data item = datas.get(position);
        holder.userName.setText(item.contact);
        holder.userMobile.setText(item.mobile);
        holder.context.setText(item.addr + item.house);
        // item.type must be non-null or equals throws. Codes "0" and "4", and any code not listed,
        // all use the same default address icon.
        if (item.type.equals("0")) {
            leftDrawble = context.getResources().getDrawable(R.mipmap.mine_address);
        } else if (item.type.equals("1")) {
            leftDrawble = context.getResources().getDrawable(R.mipmap.icon_addr_company);
        } else if (item.type.equals("2")) {
            leftDrawble = context.getResources().getDrawable(R.mipmap.icon_addr_house);
        } else if (item.type.equals("3")) {
            leftDrawble = context.getResources().getDrawable(R.mipmap.icon_addr_school);
        } else if (item.type.equals("4")) {
            leftDrawble = context.getResources().getDrawable(R.mipmap.mine_address);
        } else {
            leftDrawble = context.getResources().getDrawable(R.mipmap.mine_address);
        }
        // setCompoundDrawables uses the drawable's bounds, so they are set to its natural size
        // first or the icon would have zero size.
        leftDrawble.setBounds(0, 0, leftDrawble.getMinimumWidth(), leftDrawble.getMinimumHeight());
        holder.context.setCompoundDrawables(leftDrawble, null, null, null);

        // A new listener is set on every bind, so the captured item matches the row's current
        // position after recycling.
        holder.mPenModify.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setClass(context, ModifyAddressActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("item", item);
                i.putExtras(bundle);
                // The cast throws ClassCastException if context is not the activity type that tag
                // selects.
                if (tag == 1) {
                    ((LocationActivity) context).startActivityForResult(i, REQUESTCODE);

                } else {
                    ((AddressActivity) context).startActivityForResult(i, REQUESTCODE);
                }

            }
        });

        if (type.equals("fragment_mine")) {

            // The radio view is looked up on every bind instead of being kept from inflation.
            holder.mRadioBtn = (RadioButton) convertView.findViewById(R.id.recharge_radio_btn);
            holder.mRadioBtn.setVisibility(View.GONE);
        } else {
            final RadioButton radio= (RadioButton) convertView.findViewById(R.id.recharge_radio_btn);

            holder.mRadioBtn = radio;
            holder.mRadioBtn.setTag(position);


            // Choosing a row clears every recorded flag and then marks only current_pos true, so
            // at most one row is recorded as checked.
            if (current_pos == position) {
                Log.e("11111111111", "current_pos=" + current_pos);
                // Read before the reset, so the code can tell whether this position was already
                // the checked one.
                Boolean wasChecked = states.get(String.valueOf(current_pos));
                Set<String> keys = states.keySet();
                for(String key: keys){
                    states.put(key, false);

                }
                states.put(String.valueOf(current_pos), true);
                radio.setBackgroundResource(R.mipmap.icon_radio_checked);
                // Rebinds the whole list once per new selection so rows drawn earlier drop their
                // checked look.
                if (wasChecked == null || !wasChecked) {
                    // Example: current_pos is 2 and states has no "2", so wasChecked is null and
                    // the list rebinds. On that rebind "2" is already true, so no further notify
                    // follows and the rebinding does not loop.
                    notifyDataSetChanged();
                }

            }
            Log.e("+++++++++",String.valueOf(position));

            // A row with no entry gets false recorded and the unchecked background. A row recorded
            // true keeps whatever background it already shows.
            Boolean isChecked=states.get(String.valueOf(position));

           if(isChecked!=null && isChecked){
               Log.e("44444444","4444444");

           }else {
               Log.e("333333333","33333333");
                states.put(String.valueOf(position), false);
               radio.setBackgroundResource(R.mipmap.icon_radio_unchecked);
           }



        }
        return convertView;
    }

    private final class ViewHolder {
        private TextView userName;
        private TextView userMobile;
        private TextView context;
        private LinearLayout delete;
        private RadioButton mRadioBtn;
        private ImageView mPenModify;

    }




}
