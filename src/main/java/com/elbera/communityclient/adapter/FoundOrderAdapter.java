/*
 * Renders a list of orders, each row showing a status label, action buttons chosen from the
 * order_status and pay_status strings, the order date and up to two of its products. Callers hand
 * in the list with setItems. Row taps then flow back out: cancel and confirm-receipt requests go
 * through OnDeleteListener.delete with a type string and the row position, while paying starts
 * FoundOrderPayActivity directly after setting Global.Tag. Rows are recycled through a ViewHolder
 * stored as the view's tag, so each bind re-sets visibility, text and listeners for the branch it
 * takes.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.FoundOrderPayActivity;
import com.elbera.communityclient.dialog.ConfirmDialog;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;

import java.util.List;

public class FoundOrderAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private Context context;
    /**
     * Receives cancel and confirm-receipt requests; the adapter does not alter items itself, so
     * the owner has to update the list and refresh after handling them.
     */
    private OnDeleteListener deleteListener;

    /**
     * Replaces the backing list by reference without calling notifyDataSetChanged, so the caller
     * has to trigger the refresh.
     */
    public void setItems(List<PointItems> items) {
        this.items = items;
    }

    List<PointItems> items;

    public FoundOrderAdapter(Context context, OnDeleteListener deleteListener) {
        super();
        this.context = context;
        this.deleteListener = deleteListener;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list, as before the first setItems, counts as empty so no rows are shown.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Children are looked up once per newly inflated row; recycled rows reuse the holder kept
        // in the view's tag.
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the row root's layout attributes are not resolved
            // against the list.
            convertView = mInflater.inflate(R.layout.adapter_found_order,
                    null);
            holder.mStatusTv = (TextView) convertView.findViewById(R.id.order_status_tv);
            holder.mDateTv = (TextView) convertView.findViewById(R.id.order_date_tv);
            holder.mFirstLl = (LinearLayout) convertView.findViewById(R.id.order_first_ll);
            holder.mFirstPicIv = (ImageView) convertView.findViewById(R.id.order_first_pic_iv);
            holder.mFirstTitleTv = (TextView) convertView.findViewById(R.id.order_first_title_tv);
            holder.mFirstPriceTv = (TextView) convertView.findViewById(R.id.order_first_price_tv);
            holder.mFirstJifenTv = (TextView) convertView.findViewById(R.id.order_first_jifen_tv);
            holder.mFirstNumberTv = (TextView) convertView.findViewById(R.id.order_first_number_tv);
            holder.mSecondLl = (LinearLayout) convertView.findViewById(R.id.order_second_ll);
            holder.mSecondPicIv = (ImageView) convertView.findViewById(R.id.order_second_pic_iv);
            holder.mSecondTitleTv = (TextView) convertView.findViewById(R.id.order_second_title_tv);
            holder.mSecondPriceTv = (TextView) convertView.findViewById(R.id.order_second_price_tv);
            holder.mSecondJifenTv = (TextView) convertView.findViewById(R.id.order_second_jifen_tv);
            holder.mSecondNumberTv = (TextView) convertView.findViewById(R.id.order_second_number_tv);
            holder.mLeftBtn = (TextView) convertView.findViewById(R.id.order_left_btn);
            holder.mRightBtn = (TextView) convertView.findViewById(R.id.order_right_btn);
            holder.mBottomLl = (LinearLayout) convertView.findViewById(R.id.order_bottom_ll);
            holder.mDeleteIv = (ImageView) convertView.findViewById(R.id.order_delete_iv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both status strings equal to "0" marks an unpaid order, which shows both buttons: the
        // left one cancels after confirmation and the right one opens payment. order_status and
        // pay_status must be non-null, since equals is called on them.
        if (items.get(position).order_status.equals("0") && items.get(position).pay_status.equals("0")) {
            holder.mStatusTv.setText("订单待支付");
            holder.mDeleteIv.setVisibility(View.GONE);
            holder.mBottomLl.setVisibility(View.VISIBLE);
            holder.mLeftBtn.setVisibility(View.VISIBLE);
            holder.mRightBtn.setVisibility(View.VISIBLE);

            holder.mLeftBtn.setBackgroundResource(R.drawable.bg_btn_gray_white);
            holder.mLeftBtn.setText("取消订单");
            holder.mLeftBtn.setTextColor(context.getResources().getColor(R.color.title_color));

            holder.mRightBtn.setBackgroundResource(R.drawable.bg_btn_orange_white);
            holder.mRightBtn.setText("支付订单");
            holder.mRightBtn.setTextColor(context.getResources().getColor(R.color.orange));

            // The position is stored on the button and read back on click, so a recycled button
            // acts on the row it is currently bound to.
            holder.mLeftBtn.setTag(position);
            holder.mLeftBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Integer position = (Integer) v.getTag();

                    // A new dialog is built for each click; the negative button only closes it,
                    // and the positive button passes type "cancle" with an empty remark to the
                    // listener.
                    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setCaption("温馨提示")
                            .setNegativeButton("考虑一下", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteListener.delete("cancle", position, "");
                                }
                            })
                            .setMessage("您确定要取消订单吗？").setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                }
            });

            holder.mRightBtn.setTag(position);
            holder.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    // Global.Tag is shared state set to "order" before the pay screen starts, and
                    // it stays set after this handler returns.
                    Global.Tag = "order";
                    Intent intent = new Intent();
                    intent.setClass(context, FoundOrderPayActivity.class);
                    // The pay screen receives total price, order id and order time under these
                    // extra keys, so the receiving activity must read the same names.
                    intent.putExtra("totalprice", items.get(position).total_price);
                    intent.putExtra("order_id", items.get(position).order_id);
                    intent.putExtra("dateline", items.get(position).dateline);
                    context.startActivity(intent);
                }
            });

        } else if (items.get(position).order_status.equals("0") && items.get(position).pay_status.equals("1")) {
            // order_status "0" with pay_status "1" is a paid order awaiting shipment. Only the
            // right button is shown, restyled gray as a cancel button with the same confirmation
            // flow. The left button is hidden so that its pending-payment setup from a recycled
            // row cannot be reached.
            holder.mStatusTv.setText("订单待发货");
            holder.mDeleteIv.setVisibility(View.GONE);
            holder.mBottomLl.setVisibility(View.VISIBLE);
            holder.mLeftBtn.setVisibility(View.GONE);
            holder.mRightBtn.setVisibility(View.VISIBLE);

            holder.mRightBtn.setBackgroundResource(R.drawable.bg_btn_gray_white);
            holder.mRightBtn.setText("取消订单");
            holder.mRightBtn.setTextColor(context.getResources().getColor(R.color.title_color));

            holder.mRightBtn.setTag(position);
            holder.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Integer position = (Integer) v.getTag();

                    final ConfirmDialog confirmDialog = new ConfirmDialog(context);
                    confirmDialog.setCaption("温馨提示")
                            .setNegativeButton("考虑一下", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    confirmDialog.dismiss();
                                }
                            })
                            .setPositiveButton("确定取消", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    deleteListener.delete("cancle", position, "");
                                }
                            })
                            .setMessage("您确定要取消订单吗？").setCanceledOnTouchOutside(false);
                    confirmDialog.show();
                }
            });

        } else if (items.get(position).order_status.equals("3")) {
            // order_status "3" matches whatever pay_status is. The right button becomes confirm
            // receipt and calls the listener at once with type "complete" and a null remark,
            // without a dialog.
            holder.mStatusTv.setText("订单已发货");
            holder.mDeleteIv.setVisibility(View.GONE);
            holder.mBottomLl.setVisibility(View.VISIBLE);
            holder.mLeftBtn.setVisibility(View.GONE);
            holder.mRightBtn.setVisibility(View.VISIBLE);

            holder.mRightBtn.setBackgroundResource(R.drawable.bg_btn_theme_white);
            holder.mRightBtn.setText("确认收货");
            holder.mRightBtn.setTextColor(context.getResources().getColor(R.color.themecolor));

            holder.mRightBtn.setTag(position);
            holder.mRightBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Integer position = (Integer) v.getTag();
                    deleteListener.delete("complete", position, null);
                }
            });

        } else if (items.get(position).order_status.equals("8")) {
            // Completed ("8") and cancelled ("-1") orders hide the whole bottom bar, so the
            // buttons and any listeners left from a recycled row cannot be tapped.
            holder.mStatusTv.setText("订单已完成");
            holder.mBottomLl.setVisibility(View.GONE);
            holder.mDeleteIv.setVisibility(View.GONE);
        } else if (items.get(position).order_status.equals("-1")) {
            holder.mStatusTv.setText("订单已取消");
            holder.mBottomLl.setVisibility(View.GONE);
            holder.mDeleteIv.setVisibility(View.GONE);
        }

        // The order time goes through Utils.convertDate with this pattern and is shown after a
        // leading dash.
        holder.mDateTv.setText("-" + Utils.convertDate(items.get(position).dateline, "yyyy-MM-dd HH:mm"));


        // At most two products are shown. A one-item order hides the second row, and two or more
        // fill both rows and leave the rest out; for example, three products show items 0 and 1
        // only.
        if (items.get(position).product_list.size() == 1) {
            holder.mFirstLl.setVisibility(View.VISIBLE);
            holder.mSecondLl.setVisibility(View.GONE);
            // The product's photo path is appended to Api.IMAGE_ADDRESS to form the address the
            // image is loaded from.
            Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).product_list.get(0).product_photo, holder.mFirstPicIv);
            holder.mFirstTitleTv.setText(items.get(position).product_list.get(0).product_name);
            // The price follows the string resource named ¥, and the quantity is "x" plus the
            // count, so product_number 2 shows "x2".
            holder.mFirstPriceTv.setText(context.getString(R.string.¥) + items.get(position).product_list.get(0).product_price);
            holder.mFirstJifenTv.setText(items.get(position).product_list.get(0).product_jifen);
            holder.mFirstNumberTv.setText("x" + items.get(position).product_list.get(0).product_number);
        } else if (items.get(position).product_list.size() >= 2) {
            holder.mFirstLl.setVisibility(View.VISIBLE);
            holder.mSecondLl.setVisibility(View.VISIBLE);
            Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).product_list.get(0).product_photo, holder.mFirstPicIv);
            Utils.displayImage(Api.IMAGE_ADDRESS + items.get(position).product_list.get(1).product_photo, holder.mSecondPicIv);
            holder.mFirstTitleTv.setText(items.get(position).product_list.get(0).product_name);
            holder.mFirstPriceTv.setText(context.getString(R.string.¥) + items.get(position).product_list.get(0).product_price);
            holder.mFirstJifenTv.setText(items.get(position).product_list.get(0).product_jifen);
            holder.mFirstNumberTv.setText("x" + items.get(position).product_list.get(0).product_number);
            holder.mSecondTitleTv.setText(items.get(position).product_list.get(1).product_name);
            holder.mSecondPriceTv.setText(context.getString(R.string.¥) + items.get(position).product_list.get(1).product_price);
            holder.mSecondJifenTv.setText(items.get(position).product_list.get(1).product_jifen);
            holder.mSecondNumberTv.setText("x" + items.get(position).product_list.get(1).product_number);
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private final class ViewHolder {

        private TextView mDateTv, mFirstTitleTv, mFirstPriceTv, mFirstJifenTv, mFirstNumberTv, mSecondTitleTv, mSecondPriceTv, mSecondJifenTv, mSecondNumberTv, mLeftBtn, mRightBtn, mStatusTv;
        private ImageView mFirstPicIv, mSecondPicIv, mDeleteIv;
        LinearLayout mFirstLl, mSecondLl, mBottomLl;

    }

    /**
     * Callback for row actions: type is "cancle" or "complete" as sent by this adapter, position
     * indexes items, and remark is "" for cancel and null for complete.
     */
    public interface OnDeleteListener {
        void delete(String type, int position, String remark);
    }
}
