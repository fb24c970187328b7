/*
 * Turns a list of AllOrder records into list rows, choosing one of six layouts from each record's
 * from field. Inflated rows are reused through a holder object per layout, kept in the view tag.
 * On every bind, getView fills in texts and images. It then decides which buttons show, and what
 * they do, from the strings order_status, pay_status and comment_status. Buttons either start the
 * pay or evaluation activities with extras, or call requestCancleOrder or requestConfrimOrder.
 * Those two post the order id as JSON and report back to AllOrderFragment.instance. Cancel clicks
 * also record the row position in clickedPosition before the request.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EvaluationMarketActivity;
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.MainActivity;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.fragment.AllOrderFragment;
import com.elbera.communityclient.model.AllOrder;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.RunOrder;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on BaseAdp for the context and datas fields, which are used here but not declared in this
 * class; every row is read from datas by position.
 */
public class AllOrderAdapter extends BaseAdp {

    /**
     * Built once from the constructor's context and reused for every row this adapter inflates.
     */
    private LayoutInflater mInflater;

    /**
     * Written by each cancel click handler with the row's position just before requestCancleOrder
     * runs. The confirm and refund handlers leave it unchanged, so it keeps the last cancelled
     * position.
     */
    private int clickedPosition;
    /**
     * Must match the number of distinct values getItemViewType can return, here six (0 to 5). The
     * list then keeps a separate recycle pool per layout and never hands one layout's view to
     * another, which the holder casts in getView depend on.
     */
    final int VIEW_TYPE = 6;
    /**
     * TYPE_1 to TYPE_6 equal the literal case labels 0 to 5 used in the switches of getView, so
     * both places have to be changed together.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    final int TYPE_4 = 3;
    final int TYPE_5 = 4;
    final int TYPE_6 = 5;

    public AllOrderAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Maps the source string to a layout type by checking "waimai", "paotui", "tuan", "house" and
     * "weixiu" in that order. Any other value falls through to TYPE_6, the discount layout. For
     * example, from "house" gives TYPE_4, which is 3, the housekeeping layout.
     */
    @Override
    public int getItemViewType(int position) {
        // Calls equals on orders.from, so a record whose from is null throws NullPointerException
        // here. An unrecognised but non-null value simply gets the last type.
        AllOrder orders = datas.get(position);
        return orders.from.equals("waimai") ? TYPE_1 : orders.from.equals("paotui") ? TYPE_2 : orders.from.equals("tuan") ? TYPE_3 :
                orders.from.equals("house") ? TYPE_4 : orders.from.equals("weixiu") ? TYPE_5 : TYPE_6;
    }

    /**
     * Tells the list how many recycle pools to keep; this has to stay in step with the range
     * returned by getItemViewType.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    /**
     * Works in three phases: obtain a holder (new or recycled) for the row's type, read the
     * record, then fill in the views and button behaviour for that type. The same type value
     * drives all three switches.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Computed once and reused, so the holder chosen and the branch that fills it always agree
        // for this call.
        int type = getItemViewType(position);
        // Only the holder that matches the current type is ever assigned; the other five stay
        // null, and each later branch touches only its own holder.
        ViewHolderMarket holderMarket = null;
        ViewHolderRun holderRun = null;
        ViewHolderHouseKeep holderHouseKeep = null;
        ViewHolderRepair holderRepair = null;
        ViewHolderGroup holderGroup = null;
        ViewHolderDiscount holderDiscount = null;
        // No view to recycle: inflate the layout for this type, look up every child once, and
        // store the holder in the tag so later binds skip findViewById.
        if (convertView == null) {
            switch (type) {
                case 0:
                    // Inflated with no parent, so the view is not attached here; the list attaches
                    // the returned view itself.
                    convertView = mInflater.inflate(R.layout.adapter_market_my_order, null);
                    holderMarket = new ViewHolderMarket();
                    holderMarket.marketType = (ImageView) convertView.findViewById(R.id.iv_order_type);
                    holderMarket.shopPhoto = (ImageView) convertView.findViewById(R.id.iv_shop_photo);
                    holderMarket.shopName = (TextView) convertView.findViewById(R.id.tv_market_shop_name);
                    holderMarket.amount = (TextView) convertView.findViewById(R.id.tv_product_amount);
                    holderMarket.price = (TextView) convertView.findViewById(R.id.tv_product_price);
                    holderMarket.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                    holderMarket.orderCommonBtn = (TextView) convertView.findViewById(R.id.tv_comment_btn);
                    holderMarket.cancelBtn = (TextView) convertView.findViewById(R.id.tv_cancle_btn);
                    holderMarket.orderType = (TextView) convertView.findViewById(R.id.order_type);
                    convertView.setTag(holderMarket);
                    break;
                // The errand layout has two alternative bodies, mConentLl and mPhoneLl. The bind
                // step toggles them so only one shows for a given order.
                case 1:
                    holderRun = new ViewHolderRun();
                    convertView = mInflater.inflate(R.layout.adapter_run_my_order, null);
                    holderRun.orderType = (TextView) convertView.findViewById(R.id.run_order_type);
                    holderRun.orderStatus = (TextView) convertView.findViewById(R.id.tv_run_order_status);
                    holderRun.addressType = (TextView) convertView.findViewById(R.id.tv_address_type);
                    holderRun.address = (TextView) convertView.findViewById(R.id.tv_address);
                    holderRun.productIcon = (ImageView) convertView.findViewById(R.id.iv_run_product_icon);
                    holderRun.productType = (TextView) convertView.findViewById(R.id.tv_product_type);
                    holderRun.productName = (TextView) convertView.findViewById(R.id.tv_product_name);
                    holderRun.cancelBtn = (TextView) convertView.findViewById(R.id.cancel_order_btn);
                    holderRun.orderCommonBtn = (TextView) convertView.findViewById(R.id.tv_run_comment_btn);
                    holderRun.mConentLl = (LinearLayout) convertView.findViewById(R.id.ll_content);
                    holderRun.mPhoneLl = (LinearLayout) convertView.findViewById(R.id.ll_phone);
                    holderRun.phoneTv = (TextView) convertView.findViewById(R.id.tv_service_phone);
                    convertView.setTag(holderRun);
                    break;
                case 2:
                    convertView = mInflater.inflate(R.layout.adapter_group_my_order, null);
                    holderGroup = new ViewHolderGroup();
                    holderGroup.marketType = (ImageView) convertView.findViewById(R.id.iv_order_type);
                    holderGroup.shopPhoto = (ImageView) convertView.findViewById(R.id.iv_shop_photo);
                    holderGroup.shopName = (TextView) convertView.findViewById(R.id.tv_market_shop_name);
                    holderGroup.amount = (TextView) convertView.findViewById(R.id.tv_product_amount);
                    holderGroup.price = (TextView) convertView.findViewById(R.id.tv_product_price);
                    holderGroup.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                    holderGroup.orderCommonBtn = (TextView) convertView.findViewById(R.id.tv_comment_btn);
                    holderGroup.cancelBtn = (TextView) convertView.findViewById(R.id.tv_cancle_btn);
                    holderGroup.orderType = (TextView) convertView.findViewById(R.id.order_type);
                    convertView.setTag(holderGroup);
                    break;
                // Uses the same layout and the same ids as case 4. Each case still keeps its own
                // holder class, and since they are different view types, their recycled views
                // never cross over.
                case 3:
                    holderHouseKeep = new ViewHolderHouseKeep();
                    convertView = mInflater.inflate(R.layout.adapter_house_keep_my_order, null);
                    holderHouseKeep.serverType = (ImageView) convertView.findViewById(R.id.iv_house_order_type);
                    holderHouseKeep.serverName = (TextView) convertView.findViewById(R.id.tv_house_server_name);
                    holderHouseKeep.orderTime = (TextView) convertView.findViewById(R.id.tv_house_order_time);
                    holderHouseKeep.address = (TextView) convertView.findViewById(R.id.tv_house_order_address);
                    holderHouseKeep.orderStatus = (TextView) convertView.findViewById(R.id.tv_house_order_status);
                    holderHouseKeep.cancelBtn = (TextView) convertView.findViewById(R.id.cancel_order_btn);
                    holderHouseKeep.orderCommonBtn = (TextView) convertView.findViewById(R.id.pay_btn);
                    convertView.setTag(holderHouseKeep);
                    break;
                // The repair layout reuses the housekeeping XML. The separate ViewHolderRepair
                // keeps the tag cast correct for type 4 rows.
                case 4:
                    holderRepair = new ViewHolderRepair();
                    convertView = mInflater.inflate(R.layout.adapter_house_keep_my_order, null);
                    holderRepair.serverType = (ImageView) convertView.findViewById(R.id.iv_house_order_type);
                    holderRepair.serverName = (TextView) convertView.findViewById(R.id.tv_house_server_name);
                    holderRepair.orderTime = (TextView) convertView.findViewById(R.id.tv_house_order_time);
                    holderRepair.address = (TextView) convertView.findViewById(R.id.tv_house_order_address);
                    holderRepair.orderStatus = (TextView) convertView.findViewById(R.id.tv_house_order_status);
                    holderRepair.cancelBtn = (TextView) convertView.findViewById(R.id.cancel_order_btn);
                    holderRepair.orderCommonBtn = (TextView) convertView.findViewById(R.id.pay_btn);
                    convertView.setTag(holderRepair);
                    break;
                // The discount layout looks up no marketType view, so that holder field stays null
                // and the bind step never uses it.
                case 5:
                    holderDiscount = new ViewHolderDiscount();
                    convertView = mInflater.inflate(R.layout.adapter_discount_my_order, null);
                    holderDiscount.shopPhoto = (ImageView) convertView.findViewById(R.id.iv_shop_photo);
                    holderDiscount.shopName = (TextView) convertView.findViewById(R.id.tv_market_shop_name);
                    holderDiscount.amount = (TextView) convertView.findViewById(R.id.tv_product_amount);
                    holderDiscount.price = (TextView) convertView.findViewById(R.id.tv_product_price);
                    holderDiscount.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
                    holderDiscount.orderCommonBtn = (TextView) convertView.findViewById(R.id.tv_comment_btn);
                    holderDiscount.cancelBtn = (TextView) convertView.findViewById(R.id.tv_cancle_btn);
                    holderDiscount.orderType = (TextView) convertView.findViewById(R.id.order_type);
                    convertView.setTag(holderDiscount);
                    break;
            }
        } else {
            // Recycled view: the list only hands back a view created for the same type, so casting
            // the tag to this type's holder matches what was stored when it was inflated.
            switch (type) {
                case 0:
                    holderMarket = (ViewHolderMarket) convertView.getTag();
                    break;
                case 1:
                    holderRun = (ViewHolderRun) convertView.getTag();
                    break;
                case 2:
                    holderGroup = (ViewHolderGroup) convertView.getTag();
                    break;
                case 3:
                    holderHouseKeep = (ViewHolderHouseKeep) convertView.getTag();
                    break;
                case 4:
                    holderRepair = (ViewHolderRepair) convertView.getTag();
                    break;
                case 5:
                    holderDiscount = (ViewHolderDiscount) convertView.getTag();
                    break;
            }
        }
        // Logs the position of every row bind at error level.
        Log.e("##############", "position===" + position);
        // Both are final so the click listeners created below can capture the record of this exact
        // row. order is the nested per-type record that holds fields such as type, addr and the
        // amounts.
        final AllOrder data = datas.get(position);
        final RunOrder order = data.order;
        switch (type) {
            case 0: // 外卖
                // The shop name and logo for this layout come from the waimai_title and
                // waimai_logo sub-objects rather than from shop_title and shop_logo.
                holderMarket.shopName.setText(data.waimai_title.title);
                // Shows the item count with the "份" suffix and the amount with the "￥" prefix,
                // both as the raw strings from the record.
                holderMarket.amount.setText(order.product_number + "份");
                holderMarket.price.setText("￥" + data.amount);
                holderMarket.orderType.setText(data.order_status_label);
                // The image path is the record's relative logo appended to Api.IMAGE_ADDRESS.
                Utils.displayImage(Api.IMAGE_ADDRESS + data.waimai_logo.logo, holderMarket.shopPhoto);
                // Turns the record's dateline into text with the pattern yyyy-MM-dd HH:mm through
                // Utils.convertDate.
                String time = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
                holderMarket.orderTime.setText(time);
                if ("0".equals(data.order_status)) {
                    // 未支付,可以取消订单
                    holderMarket.cancelBtn.setVisibility(View.VISIBLE);
                    // A listener is set on every bind, not only at inflation, because the captured
                    // data and position have to be those of the row now shown. A reused button
                    // would otherwise act on an earlier order.
                    holderMarket.cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Records the position before the request, so whatever reads
                            // clickedPosition when the result arrives sees this row.
                            clickedPosition = position;
                            String finalUrl = "client/order/cancel";
                            requestCancleOrder(finalUrl, data.order_id);
                        }
                    });
                } else {
                    holderMarket.cancelBtn.setVisibility(View.GONE);
                }
                // The branches below are tested top to bottom and the first match wins. With
                // status "0" and pay "0" the button pays; with "4" or "3" it confirms; with "8" it
                // depends on comment_status; with "-1" it shows the gray label; otherwise it is
                // hidden. A status of "3" always takes the confirm branch, because it is tested
                // before the gray-label branch.
                if ("0".equals(data.order_status) && "0".equals(data.pay_status)) {
                    // "去付款"

                    if (data.online_pay.equals("1")) {
                        // Reached only when online_pay is "1"; any other value hides the button
                        // even for an unpaid order. online_pay is dereferenced directly, so a null
                        // value throws during the bind.
                        holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                        holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                        holderMarket.orderCommonBtn.setText("去支付");
                        holderMarket.orderCommonBtn.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(context, OrderPayActivity.class);
                                // Parsed only when the button is tapped, so a non-numeric or empty
                                // discount string throws NumberFormatException at click time
                                // rather than while drawing. For example, order_youhui "2.5",
                                // hongbao "3" and first_youhui "0" give 5.5.
                                Double totalDiscount = Double.parseDouble(data.order_youhui) + Double.parseDouble(data.hongbao) +
                                        Double.parseDouble(data.first_youhui);
                                // Sends "one" under pay, "waimai" under type, and the total
                                // discount as the Double's text. The 5.5 from the example becomes
                                // "5.5", with no fixed two decimals.
                                i.putExtra("pay", "one");
                                i.putExtra("type", "waimai");
                                i.putExtra("order_id", data.order_id);
                                i.putExtra("amount", data.amount);
                                i.putExtra("you_hui", totalDiscount + "");
                                context.startActivity(i);
                            }
                        });
                    } else {
                        // Hidden for an unpaid order whose online_pay is not "1", so such rows
                        // offer only the cancel button.
                        holderMarket.orderCommonBtn.setVisibility(View.GONE);
                    }

                } else if ("4".equals(data.order_status) || "3".equals(data.order_status)) {
                    // 确认完成
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    // Setting the background, text and listener again on every bind keeps a
                    // recycled button from keeping the look or action of whatever order it showed
                    // before.
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderMarket.orderCommonBtn.setText("确认完成");
                    holderMarket.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The confirm call does not update clickedPosition; only the cancel
                            // handlers do.
                            String finalUrl = "client/order/confirm";
                            requestConfrimOrder(finalUrl, data.order_id);
                        }
                    });
                } else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
                    // 去评价
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderMarket.orderCommonBtn.setText("去评价");
                    holderMarket.orderCommonBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // This screen gets the points under the key "points". The evaluation
                            // screens started elsewhere in this adapter, EvaluationPeopleActivity,
                            // receive them under "point".
                            Intent i = new Intent(context, EvaluationMarketActivity.class);
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("points", data.jifen);
                            context.startActivity(i);
                        }

                    });
                } else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
                    // 已评价
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    // The background is set twice; the second call, the gray drawable, is the one
                    // that stays on screen.
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderMarket.orderCommonBtn.setText("已评价");
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("3".equals(data.order_status) || "-1".equals(data.order_status)) {
                    // 订单已取消
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    // The text comes straight from order_status_label, so the server decides what
                    // the gray button says.
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderMarket.orderCommonBtn.setText(data.order_status_label);
                } else {
                    holderMarket.orderCommonBtn.setVisibility(View.GONE);
                }
                break;

            case 1: // 跑腿
                // Resets the errand row to its default panels on every bind. A recycled view that
                // last showed a "paidui" order would otherwise keep its phone panel visible.
                holderRun.mConentLl.setVisibility(View.VISIBLE);
                holderRun.mPhoneLl.setVisibility(View.GONE);
                // order.type chooses the title, the icon and the field labels. Only "buy" and
                // "song" take the address from data.addr; every other branch reads order.addr.
                if ("buy".equals(order.type)) {
                    // 帮我买
                    holderRun.orderType.setText("帮我买");
                    holderRun.productIcon.setImageResource(R.mipmap.order_product_name);
                    holderRun.productType.setText("要求及描叙 :");
                    holderRun.productName.setText(data.intro);
                    holderRun.addressType.setText("收货地址 :");
                    holderRun.address.setText(data.addr);

                } else if ("song".equals(order.type)) {
                    // 帮我送
                    holderRun.orderType.setText("帮我送");
                    holderRun.productIcon.setImageResource(R.mipmap.order_product_name);
                    holderRun.productType.setText("要求及描叙 :");
                    holderRun.productName.setText(data.intro);
                    holderRun.addressType.setText("收货地址 :");
                    holderRun.address.setText(data.addr);
                } else if ("seat".equals(order.type)) {
                    // 餐馆占座
                    holderRun.orderType.setText("餐馆占座");
                    holderRun.productType.setText("服务描叙 :");
                    holderRun.productIcon.setImageResource(R.mipmap.icon_order_seat);
                    holderRun.productName.setText(data.intro);
                    holderRun.addressType.setText("服务地址 :");
                    holderRun.address.setText(order.addr);
                } else if ("chongwu".equals(order.type)) {
                    // 宠物照顾
                    holderRun.orderType.setText("宠物照顾");
                    holderRun.productType.setText("照看宠物要求 :");
                    holderRun.productIcon.setImageResource(R.mipmap.icon_order_pet);
                    holderRun.productName.setText(data.intro);
                    holderRun.addressType.setText("服务地址 :");
                    holderRun.address.setText(order.addr);
                } else if ("paidui".equals(order.type)) {
                    // "paidui" swaps the panels so the phone panel shows and the content panel
                    // hides, and it is the only branch that fills phoneTv with order.mobile.
                    holderRun.mConentLl.setVisibility(View.GONE);
                    holderRun.mPhoneLl.setVisibility(View.VISIBLE);
                    holderRun.orderType.setText("代排队");
                    holderRun.productName.setText(data.intro);
                    holderRun.addressType.setText("排队地址 :");
                    holderRun.address.setText(order.addr);
                    holderRun.phoneTv.setText(order.mobile);
                } else {
                    // Catches any other type, including a null order.type, because every
                    // comparison above calls equals on a string literal.
                    holderRun.productIcon.setImageResource(R.mipmap.icon_order_other);
                    holderRun.orderType.setText("其他");
                    holderRun.productType.setText("服务要求 :");
                    holderRun.productName.setText(data.intro);
                    holderRun.addressType.setText("服务地址 :");
                    holderRun.address.setText(order.addr);
                }
                // The status text is set for every errand type after the type-specific fields.
                holderRun.orderStatus.setText(data.order_status_label);
                // As in the other layouts, cancel is offered only for status "0", and the listener
                // is re-bound each time so it captures the current row.
                if ("0".equals(data.order_status)) {
                    // 未支付,可以取消订单
                    holderRun.cancelBtn.setVisibility(View.VISIBLE);
                    holderRun.cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            String finalUrl = "client/order/cancel";
                            requestCancleOrder(finalUrl, data.order_id);
                        }
                    });
                } else {
                    holderRun.cancelBtn.setVisibility(View.GONE);
                }

                // Order of checks for the main button: unpaid; status "4" except "buy"; status "5"
                // "buy" needing more money; status "5" "buy" ready to confirm; then the "8"
                // comment states; cancelled. Unlike the takeaway row, the final else keeps the
                // button visible as a gray status label.
                if ("0".equals(data.order_status) && "0".equals(data.pay_status)) {
                    // "去付款"
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("去支付");
                    holderRun.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the takeaway row, this pay intent passes order_youhui alone
                            // as you_hui and sends no online_pay check before showing the button.
                            Intent i = new Intent(context, OrderPayActivity.class);
                            i.putExtra("pay", "one");
                            i.putExtra("type", "paotui");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("amount", data.amount);
                            i.putExtra("you_hui", data.order_youhui);
                            context.startActivity(i);
                        }
                    });
                } else if ("4".equals(data.order_status) && !("buy".equals(order.type))) {
                    // 确认完成, 帮我买订单不在此显示
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    // Status "4" offers confirm only when order.type is not "buy"; a "buy" order
                    // at "4" moves on to the later branches and ends in the gray label.
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("确认完成");
                    holderRun.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String finalUrl = "client/order/confirm";
                            requestConfrimOrder(finalUrl, data.order_id);
                        }
                    });
                } else if ("5".equals(data.order_status) && "buy".equals(order.type) && Double.parseDouble(order.jiesuan_amount) > Double.parseDouble(order.danbao_amount)) {
                    // 需补差价
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    // Shown for status "5" "buy" orders whose jiesuan_amount is greater than
                    // danbao_amount. Short-circuit evaluation means the amounts are parsed only
                    // after the status and type match. Non-numeric values there throw during the
                    // bind.
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("需补差价");
                    holderRun.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, OrderPayActivity.class);
                            i.putExtra("pay", "two");
                            i.putExtra("type", "paotui");
                            i.putExtra("order_id", data.order_id);
                            // The extra amount is jiesuan_amount minus danbao_amount as raw Double
                            // text, with no rounding. For example, 35.5 and 30 give "5.5"; you_hui
                            // is fixed at "0.00" and pay is "two".
                            i.putExtra("amount", ("" + (Double.parseDouble(order.jiesuan_amount) - Double.parseDouble(order.danbao_amount))));
                            i.putExtra("you_hui", "0.00");
                            context.startActivity(i);
                        }
                    });
                }else if ("5".equals(data.order_status) && "buy".equals(order.type) && (Double.parseDouble(order.jiesuan_amount) == Double.parseDouble(data.amount)
                        || Double.parseDouble(order.jiesuan_amount) < Double.parseDouble(order.danbao_amount))) {
                    // 确认完成
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("确认完成");
                    holderRun.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String finalUrl = "client/order/confirm";
                            requestConfrimOrder(finalUrl, data.order_id);
                        }
                    });
                } else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
                    // 去评价
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("去评价");
                    holderRun.orderCommonBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Built empty and given its target with setClass. The evaluation
                            // screen receives type "paotui", the order id and the points under
                            // "point".
                            Intent i = new Intent();
                            i.putExtra("type", "paotui");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("point", data.jifen);
                            i.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(i);
                        }
                    });
                } else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
                    // 已评价
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    // As in the takeaway row, the later gray background replaces the theme color
                    // set just before.
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("已评价");
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("3".equals(data.order_status) || "-1".equals(data.order_status)) {
                    // 订单已取消
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderRun.orderCommonBtn.setText(data.order_status_label);
                } else {
                    // Any status not handled above still shows the button, with the server's
                    // status label and the gray background, and with no listener set in this bind.
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText(data.order_status_label);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                }
                break;

            case 2: // 团购
                // The type icon is set only for "tuan" and "quan". For any other order.type the
                // image keeps whatever a recycled view last showed.
                if ("tuan".equals(order.type)) {
                    // 团购券
                    holderGroup.marketType.setImageResource(R.mipmap.icon_order_tuan);
                } else if ("quan".equals(order.type)) {
                    // 代金券
                    holderGroup.marketType.setImageResource(R.mipmap.icon_order_quan);
                }
                holderGroup.shopName.setText(data.shop_title);
                // The quantity and price come from the nested order's tuan_number and tuan_price
                // rather than from data.amount, which is only used for payment.
                holderGroup.amount.setText(order.tuan_number + "份");
                holderGroup.price.setText("￥" + order.tuan_price);
                String groupTime = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
                holderGroup.orderTime.setText(groupTime);
                holderGroup.orderType.setText(data.order_status_label);
                // The shop image and title for this layout come from data.shop_logo and
                // data.shop_title.
                Utils.displayImage(Api.IMAGE_ADDRESS + data.shop_logo, holderGroup.shopPhoto);
                if ("0".equals(data.order_status)) {
                    // 未支付,可以取消订单
                    holderGroup.cancelBtn.setVisibility(View.VISIBLE);
                    holderGroup.cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            String finalUrl = "client/order/cancel";
                            requestCancleOrder(finalUrl, data.order_id);
                        }
                    });
                } else {
                    holderGroup.cancelBtn.setVisibility(View.GONE);
                }
                // Group-buy branch order: unpaid, status "5" refund, the "8" comment states,
                // cancelled, then hidden. A status of "5" always takes the refund branch, so the
                // later gray-label branch is reached only by "-1".
                if ("0".equals(data.order_status) && "0".equals(data.pay_status)) {
                    // 待付款 去付款
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderGroup.orderCommonBtn.setText("去支付");
                    holderGroup.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, OrderPayActivity.class);
                            // The group-buy pay intent passes "tuan" as type and order_youhui as
                            // the discount, with pay "one".
                            i.putExtra("pay", "one");
                            i.putExtra("type", "tuan");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("amount", data.amount);
                            i.putExtra("you_hui", data.order_youhui);
                            context.startActivity(i);
                        }
                    });

                } else if ("5".equals(data.order_status)) {// 申请退款
                    // For status "5" the main button asks for a refund. It reuses
                    // requestCancleOrder with the path client/tuan/order/cancel and, unlike the
                    // cancel button, does not set clickedPosition.
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderGroup.orderCommonBtn.setText("申请退款");
                    holderGroup.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String finalUrl = "client/tuan/order/cancel";
                            requestCancleOrder(finalUrl, data.order_id);
                        }
                    });
                } else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
                    // 去评价
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderGroup.orderCommonBtn.setText("去评价");
                    holderGroup.orderCommonBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Same evaluation screen as the errand row, with type "tuan"; the
                            // points go under "point".
                            Intent i = new Intent();
                            i.putExtra("type", "tuan");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("point", data.jifen);
                            i.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(i);
                        }
                    });
                } else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
                    // 已评价
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderGroup.orderCommonBtn.setText("已评价");
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("5".equals(data.order_status) || "-1".equals(data.order_status)) {
                    // 订单已取消
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderGroup.orderCommonBtn.setText(data.order_status_label);
                } else {
                    // Hidden for any group-buy status not covered above.
                    holderGroup.orderCommonBtn.setVisibility(View.GONE);
                }
                break;

            case 3: // 家政服务
                // The housekeeping row's icon and service name come from the nested order, while
                // the address and status label come from the outer record.
                Utils.displayImage(Api.IMAGE_ADDRESS + order.icon, holderHouseKeep.serverType);
                holderHouseKeep.serverName.setText(order.cate_title);
                String houseTime = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
                holderHouseKeep.orderTime.setText(houseTime);
                holderHouseKeep.address.setText(data.addr);
                holderHouseKeep.orderStatus.setText(data.order_status_label);
                if ("0".equals(data.order_status)) {
                    holderHouseKeep.cancelBtn.setVisibility(View.VISIBLE);
                    holderHouseKeep.cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            String finalUrl = "client/order/cancel";
                            // Sends order.order_id, the nested record's id, while the other cancel
                            // handlers in this adapter send data.order_id.
                            requestCancleOrder(finalUrl, order.order_id);
                        }
                    });
                } else {
                    holderHouseKeep.cancelBtn.setVisibility(View.GONE);
                }
                // Made visible before the branches, so only the final else hides it and the other
                // branches need not set visibility themselves.
                holderHouseKeep.orderCommonBtn.setVisibility(View.VISIBLE);
                if ("0".equals(data.order_status) && "0".equals(data.pay_status)) {
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderHouseKeep.orderCommonBtn.setText("去支付");
                    holderHouseKeep.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This pay intent carries type "house", the id, the amount and the
                            // discount but no "pay" extra. The other "去支付" intents in this adapter
                            // send "one".
                            Intent i = new Intent(context, OrderPayActivity.class);
                            i.putExtra("type", "house");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("amount", data.amount);
                            i.putExtra("you_hui", data.order_youhui);
                            context.startActivity(i);
                        }
                    });

                } else if ("5".equals(data.order_status) && Double.parseDouble(data.order.danbao_amount) < Double.parseDouble(data.order.jiesuan_price)) {
                    // 需补差价
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    // Shown for status "5" when danbao_amount is below jiesuan_price; the house
                    // and repair rows compare against jiesuan_price, whereas the errand row uses
                    // jiesuan_amount.
                    holderHouseKeep.orderCommonBtn.setText("需补差价");
                    holderHouseKeep.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, OrderPayActivity.class);
                            i.putExtra("pay", "two");
                            i.putExtra("type", "house");
                            i.putExtra("order_id", data.order_id);
                            // The balance is the settlement price minus the held amount in two
                            // decimals. For example, 120 and 100 give "20.00".
                            i.putExtra("amount", Utils.setFormat("0.00", "" + (Double.parseDouble(data.order.jiesuan_price) - Double.parseDouble(data.order.danbao_amount))));
                            i.putExtra("you_hui", "0.00");
                            context.startActivity(i);
                        }
                    });
                } else if ("5".equals(data.order_status) && Double.parseDouble(data.order.danbao_amount) >= Double.parseDouble(data.order.jiesuan_price)) {
                    // 确认完成
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    // Status "5" with danbao_amount at or above jiesuan_price confirms. Together
                    // with the branch above, every status "5" house order whose amounts parse gets
                    // one of the two actions.
                    holderHouseKeep.orderCommonBtn.setText("确认完成");
                    holderHouseKeep.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String finalUrl = "client/order/confirm";
                            requestConfrimOrder(finalUrl, data.order_id);
                        }
                    });
                } else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
                    // 去评价
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderHouseKeep.orderCommonBtn.setText("去评价");
                    holderHouseKeep.orderCommonBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            // Evaluation for this row is opened with type "house" and the points
                            // under "point".
                            i.putExtra("type", "house");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("point", data.jifen);
                            i.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(i);
                        }
                    });
                } else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
                    // 已评价
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderHouseKeep.orderCommonBtn.setText("已评价");
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("3".equals(data.order_status) || "-1".equals(data.order_status)) {
                    // 订单已取消
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderHouseKeep.orderCommonBtn.setText(data.order_status_label);
                } else {
                    // The only place the housekeeping button is hidden; it applies to statuses not
                    // listed above.
                    holderHouseKeep.orderCommonBtn.setVisibility(View.GONE);
                }
                break;

            case 4: // 维修保养
                // Filled exactly like the housekeeping row, since both types share one layout; the
                // two differ only in the button rules that follow.
                Utils.displayImage(Api.IMAGE_ADDRESS + order.icon, holderRepair.serverType);
                holderRepair.serverName.setText(order.cate_title);
                String repairTime = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
                holderRepair.orderTime.setText(repairTime);
                holderRepair.address.setText(data.addr);
                holderRepair.orderStatus.setText(data.order_status_label);
                // Cancel is offered only for status "0" and sends data.order_id.
                if ("0".equals(data.order_status)) {
                    holderRepair.cancelBtn.setVisibility(View.VISIBLE);
                    holderRepair.cancelBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            String finalUrl = "client/order/cancel";
                            requestCancleOrder(finalUrl, data.order_id);
                        }
                    });
                } else {
                    holderRepair.cancelBtn.setVisibility(View.GONE);
                }
                // Made visible up front; in this layout no branch hides it, and the final else
                // shows the status label instead.
                holderRepair.orderCommonBtn.setVisibility(View.VISIBLE);
                if ("0".equals(data.order_status) && "0".equals(data.pay_status)) {
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText("去支付");
                    holderRepair.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The repair pay intent sends pay "one" and type "weixiu" with the
                            // order's amount and order_youhui.
                            Intent i = new Intent(context, OrderPayActivity.class);
                            i.putExtra("pay", "one");
                            i.putExtra("type", "weixiu");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("amount", data.amount);
                            i.putExtra("you_hui", data.order_youhui);
                            context.startActivity(i);
                        }
                    });

                } else if ("5".equals(data.order_status) && Double.parseDouble(data.order.danbao_amount) < Double.parseDouble(data.order.jiesuan_price)) {
                    // 需补差价
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    // Same top-up rule as the housekeeping row: status "5" and danbao_amount below
                    // jiesuan_price, with the amounts parsed during the bind.
                    holderRepair.orderCommonBtn.setText("需补差价");
                    holderRepair.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(context, OrderPayActivity.class);
                            i.putExtra("pay", "two");
                            i.putExtra("type", "weixiu");
                            i.putExtra("order_id", data.order_id);
                            // Uses order, which is the same object as data.order, for the balance.
                            // For example, settlement 80 and held 50 give "30.00".
                            i.putExtra("amount", Utils.setFormat("0.00", "" + (Double.parseDouble(order.jiesuan_price) - Double.parseDouble(order.danbao_amount))));
                            i.putExtra("you_hui", "0.00");
                            context.startActivity(i);
                        }
                    });
                } else if ("5".equals(data.order_status) && Double.parseDouble(data.amount) == Double.parseDouble(data.order.jiesuan_amount != null && !data.order.jiesuan_amount.equals("") ? data.order.jiesuan_amount : "0")) {
                    // 确认完成
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    // Reached for status "5" when data.amount equals jiesuan_amount, where a null
                    // or empty jiesuan_amount counts as "0". For example, amount "0" with
                    // jiesuan_amount "" confirms. A status "5" order whose amounts match neither
                    // this nor the top-up test falls to the final else.
                    holderRepair.orderCommonBtn.setText("确认完成");
                    holderRepair.orderCommonBtn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String finalUrl = "client/order/confirm";
                            requestConfrimOrder(finalUrl, data.order_id);
                        }
                    });
                } else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
                    // 去评价
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText("去评价");
                    holderRepair.orderCommonBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            // Evaluation for this row is opened with type "weixiu"; the points go
                            // under "point".
                            i.putExtra("type", "weixiu");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("point", data.jifen);
                            i.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(i);
                        }
                    });
                } else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
                    // 已评价
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText("已评价");
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("3".equals(data.order_status) || "-1".equals(data.order_status)) {
                    // 订单已取消
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderRepair.orderCommonBtn.setText(data.order_status_label);
                } else {
                    // Any other repair status shows the server's label in gray, since the second
                    // background call overrides the first.
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText(data.order_status_label);
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                }
                break;
            // The discount layout is used for every source not named in getItemViewType, so
            // unexpected from values are drawn here.
            case 5:
                Shop shop = data.shop;
                // The image and title come from data.shop_logo and data.shop_title.
                Utils.displayImage(Api.IMAGE_ADDRESS + data.shop_logo, holderDiscount.shopPhoto);
                holderDiscount.shopName.setText(data.shop_title);
                // The first text shows the total before discount (total_price) and the second
                // shows what was paid (data.amount), both with the "￥" prefix.
                holderDiscount.amount.setText("￥" + data.total_price);
                holderDiscount.price.setText("￥" + data.amount);
                String discountTime = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
                holderDiscount.orderTime.setText(discountTime);
                holderDiscount.orderType.setText(data.order_status_label);
                // This layout never offers cancel, whatever the status.
                holderDiscount.cancelBtn.setVisibility(View.GONE);
                // Only status "8" shows the main button: it invites a review when comment_status
                // is "0" and shows gray "已评价" when it is "1". Every other case hides it.
                if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
                    holderDiscount.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderDiscount.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderDiscount.orderCommonBtn.setText("去评价");
                    holderDiscount.orderCommonBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent();
                            // The evaluation screen receives type "maidan" for these orders, with
                            // the points under "point".
                            i.putExtra("type", "maidan");
                            i.putExtra("order_id", data.order_id);
                            i.putExtra("point", data.jifen);
                            i.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(i);
                        }

                    });
                } else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
                    // 已评价
                    holderDiscount.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderDiscount.orderCommonBtn.setText("已评价");
                    holderDiscount.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else {
                    // Hidden for every status other than "8" with a known comment state.
                    holderDiscount.orderCommonBtn.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Non-null for types 0 to 5, which are the only values getItemViewType returns.
        return convertView;
    }

    /**
     * Holds the child views of the takeaway layout so a recycled row needs no new lookups.
     * Instances are stored in the view tag, and the tag is read back only for type 0.
     */
    private final class ViewHolderMarket {
        private TextView amount; // 商品份数
        private TextView price; // 订单金额
        private TextView orderType; // 订单状态
        private ImageView shopPhoto; // 店铺照片
        private TextView shopName; // 店名
        private TextView orderTime; // 下单时间
        private ImageView marketType; // 外卖类型
        private TextView orderCommonBtn; // 共用按钮
        private TextView cancelBtn; // 取消订单按钮
    }

    /**
     * Holds the child views of the errand layout; it is the only holder with the two alternative
     * panels and the phone text.
     */
    private final class ViewHolderRun {

        private TextView orderType; // 跑腿类型
        private TextView orderStatus; // 订单状态
        private TextView renderTime; // 服务时间
        private TextView addressType; // 服务地址前缀
        private TextView address; // 服务地址
        private ImageView productIcon; // 跑腿图标
        private TextView productType; // 跑腿描述前缀
        private TextView productName; // 跑腿描述
        private TextView orderCommonBtn; // 共用按钮
        private TextView cancelBtn; // 取消订单按钮
        /**
         * mConentLl and mPhoneLl are switched on every bind so that exactly one shows: the phone
         * panel only for "paidui" orders, the content panel for all others.
         */
        private LinearLayout mConentLl;
        private LinearLayout mPhoneLl;
        private TextView phoneTv;
    }

    private final class ViewHolderGroup {
        private TextView amount; // 团购数量
        private TextView price; // 团购价格
        private TextView orderType; // 订单状态
        private ImageView shopPhoto; // 店铺照片
        private TextView shopName; // 店名
        private TextView orderTime; // 下单时间
        private ImageView marketType; // 团购类型
        private TextView orderCommonBtn; // 共用按钮
        private TextView cancelBtn; // 取消订单按钮
    }

    /**
     * Holds the housekeeping row's views; it is stored in the tag only for type 3 rows.
     */
    private final class ViewHolderHouseKeep {
        private TextView orderTime; // 订单时间
        private ImageView serverType; // 服务类型
        private TextView serverName; // 服务名称
        private TextView orderStatus; // 订单状态
        private TextView address; // 服务地址
        private TextView orderCommonBtn; // 共用按钮
        private TextView cancelBtn; // 取消订单按钮
    }

    /**
     * Has the same fields as the housekeeping holder but is a separate class, so the type 4 tag
     * cast matches the holder created for type 4.
     */
    private final class ViewHolderRepair {
        private TextView orderTime; // 订单时间
        private ImageView serverType; // 服务类型
        private TextView serverName; // 服务名称
        private TextView orderStatus; // 订单状态
        private TextView address; // 服务地址
        private TextView orderCommonBtn; // 共用按钮
        private TextView cancelBtn; // 取消订单按钮
    }

    /**
     * Holds the views for the catch-all discount layout; marketType is declared but never looked
     * up, so it stays null.
     */
    private final class ViewHolderDiscount {
        private TextView amount; // 消费总额
        private TextView price; // 订单金额
        private TextView orderType; // 订单状态
        private ImageView shopPhoto; // 店铺照片
        private TextView shopName; // 店名
        private TextView orderTime; // 下单时间
        private ImageView marketType;
        private TextView orderCommonBtn; // 共用按钮
        private TextView cancelBtn; // 取消订单按钮
    }

    /**
     * 取消订单
     */
    private void requestCancleOrder(String url, String order_id) {
        // Posts a cancel or refund request: it shows a loading message, wraps the id as
        // {"order_id": id} in a form field named "data", and posts it to the given relative path.
        // The result goes to AllOrderFragment.instance. The cast means the context must be a
        // MainActivity, or a ClassCastException is thrown.
        RequestParams params = new RequestParams((MainActivity) context);
        // Nothing in this method hides the loading message, so closing it is left to whatever
        // handles the response.
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        JSONObject object = new JSONObject();
        try {
            // With Android's JSONObject, a null id removes the key, so the body becomes {}. An id
            // "123" gives {"order_id":"123"}. A JSONException is only printed, and the request is
            // still sent.
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        // The callback target is read from a static field at call time, so the result goes to
        // whichever fragment instance that field holds when the request is made.
        HttpUtil.post(url, params, AllOrderFragment.instance);
    }

    /**
     * 确认完成
     */
    public void requestConfrimOrder(String url, String order_id) {
        // Builds and sends the request exactly like requestCancleOrder, with the same context
        // cast, loading message and "data" field. It is public, and its callers pass the
        // client/order/confirm path without touching clickedPosition.
        RequestParams params = new RequestParams((MainActivity) context);
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        JSONObject object = new JSONObject();
        try {
            // As in the cancel request, a null id leaves an empty JSON object, and a JSONException
            // is printed rather than stopping the post.
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        // The response goes to the same static fragment instance as the cancel request, so that
        // handler has to tell the two apart, for example by the request URL.
        HttpUtil.post(url, params, AllOrderFragment.instance);
    }
}
