/*
 * Lists coin packages from the Data items, plus one extra trailing row where the user can enter a
 * custom amount. The public select_position field picks which row is highlighted. getView fills
 * either a package row (chong as the main text, song as the bonus tip) or the custom row with its
 * EditText. When the custom row is selected, its EditText takes focus and a TextWatcher passes
 * each text change to the OnSelecteCoinListener. That listener must therefore be set before the
 * user types into the custom row.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Data;

import java.util.List;

public class CoinAdapter extends BaseAdapter {
    Context context;
    List<Data> items;
    /**
     * Compared with each row's position in getView, so any change shows only after the rows are
     * drawn again. It starts at 0, which highlights the first package, and a value of items.size()
     * selects the custom row.
     */
    public int select_position;
    /**
     * Called from the EditText watcher without a null check, so it has to be set before the custom
     * row can be edited.
     */
    OnSelecteCoinListener selecteCoinListener;
    private LayoutInflater mInflater;

    public CoinAdapter(Context mContet) {
        this.context = mContet;
        mInflater = LayoutInflater.from(mContet);
    }

    public void setSelecteCoinListener(OnSelecteCoinListener selecteCoinListener) {
        this.selecteCoinListener = selecteCoinListener;
    }

    public void setItems(List<Data> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        // Adds one row beyond the package list for the custom entry; with 3 packages the count is
        // 4, positions 0 to 2 are packages and position 3 is the custom row. With no items set
        // there are no rows at all, not even the custom one.
        return items == null ? 0 : items.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Reads the list directly, so only positions below items.size() have a Data behind them.
        return items.get(position);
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
            convertView = mInflater.inflate(R.layout.adapter_coin, null);
            holder.mChongTv = (TextView) convertView.findViewById(R.id.duobao_chong_tv);
            holder.mTipTv = (TextView) convertView.findViewById(R.id.duobao_tip_tv);
            holder.mYuanTv = (TextView) convertView.findViewById(R.id.duobao_yuan_tv);
            holder.mEditEt = (EditText) convertView.findViewById(R.id.duobao_edit_et);
            holder.mLabelIv = (ImageView) convertView.findViewById(R.id.label);
            holder.mBackgroudLl = (LinearLayout) convertView.findViewById(R.id.backgroud_ll);
            // The holder stored as the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The position one past the last package is the custom-amount row.
        if (position == items.size()) {
            Log.e("1111111111", "1111111111");
            holder.mYuanTv.setVisibility(View.GONE);
            holder.mChongTv.setText("自定义夺宝币数量");
            holder.mChongTv.setTextSize(10);
            holder.mChongTv.setTextColor(context.getResources().getColor(R.color.title_color));
            holder.mEditEt.setVisibility(View.VISIBLE);
            // While the custom row is not selected its field cannot take focus, so it does not
            // grab focus or open the keyboard by itself.
            holder.mEditEt.setFocusable(false);
            holder.mTipTv.setVisibility(View.GONE);
        } else {
            // Recycled views may come from the custom row, so visibility, size and color are reset
            // here, including hiding mEditEt and showing mTipTv again.
            holder.mYuanTv.setVisibility(View.VISIBLE);
            holder.mEditEt.setVisibility(View.GONE);
            holder.mTipTv.setVisibility(View.VISIBLE);
            holder.mChongTv.setText(items.get(position).chong);
            holder.mChongTv.setTextSize(16);
            holder.mChongTv.setTextColor(context.getResources().getColor(R.color.organge));
            holder.mTipTv.setText("送" + items.get(position).song + "个夺宝币");
        }
        // The selected row gets the themed background and selected label; every other row is reset
        // to the normal look below.
        if (select_position == position) {
            holder.mBackgroudLl.setBackgroundResource(R.drawable.bg_btn_theme_white);
            holder.mLabelIv.setImageResource(R.mipmap.label_selected);
            if (position == items.size()) {
                Log.e("1111111111", "222222222");
                // Both focus flags must be turned on before requestFocus, because they were turned
                // off when the row was bound above.
                holder.mEditEt.setFocusableInTouchMode(true);
                holder.mEditEt.setFocusable(true);
                holder.mEditEt.requestFocus();
                holder.mEditEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Concatenating with an empty string turns the CharSequence into a String
                        // holding the current text of the field.
                        selecteCoinListener.selecteCoin("" + s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });
            }
        } else {
            holder.mBackgroudLl.setBackgroundResource(R.drawable.bg_btn_gray_white);
            holder.mLabelIv.setImageResource(R.mipmap.label_normal);
        }


        return convertView;
    }


    /**
     * Caches a row's child views so that each inflated row is looked up only once.
     */
    private final class ViewHolder {
        private LinearLayout mBackgroudLl;
        private TextView mChongTv;
        private TextView mYuanTv;
        private TextView mTipTv;
        private EditText mEditEt;
        private ImageView mLabelIv;
    }

    /**
     * Receives the custom amount exactly as typed, as text.
     */
    public interface OnSelecteCoinListener {
        void selecteCoin(String coin);
    }

}
