/*
 * Renders a mixed list of a user's orders, picking one of several row layouts from each order's
 * from key, and lets the user act on an order from its row. getView inflates or reuses a row and
 * binds it through a holder for its type. It then decides which action button to show from
 * order_status, pay_status and comment_status, and for some types also from the sub-type or the
 * amounts on the nested RunOrder. Pay and review buttons start OrderPayActivity or an evaluation
 * activity, passing the order id and amounts as extras. Cancel and refund buttons call
 * requestCancleOrder, which toasts the reply and posts a RefreshEvent; confirm buttons call
 * requestConfrimOrder, whose reply goes to OrderStatusActivity.instance.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EvaluationMarketActivity;
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.activity.OrderStatusActivity;
import com.elbera.communityclient.model.AllOrder;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.RunOrder;
import com.elbera.communityclient.model.Shop;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on datas and context inherited from BaseAdp. datas supplies the AllOrder shown at each
 * position, and context is used to start activities, show toasts and build requests; both request
 * methods cast that context to OrderStatusActivity, so the adapter must be constructed with that
 * activity.
 */
public class MineOrderAdapter extends BaseAdp {
    /**
     * Number of row types reported to the ListView, which keeps one pool of recycled rows per
     * type; getView inflates a layout for the six codes TYPE_1 to TYPE_6.
     */
    final int VIEW_TYPE = 6;
    /**
     * Type codes returned by getItemViewType and used as the switch labels in getView. They run
     * from 0 to 6 in order: one for each from key tested in getItemViewType, plus TYPE_7 for any
     * other key.
     */
    final int TYPE_1 = 0;
    final int TYPE_2 = 1;
    final int TYPE_3 = 2;
    final int TYPE_4 = 3;
    final int TYPE_5 = 4;
    final int TYPE_6 = 5;
    final int TYPE_7 = 6;
    /**
     * Built once from the constructor's context and reused for every inflation in getView.
     */
    private LayoutInflater mInflater;
    private int clickedPosition;

    public MineOrderAdapter(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Tests the from key against the six known keys in turn and returns the code of the first
     * match. For example, from "tuan" fails the "waimai" and "paotui" tests and returns TYPE_3,
     * which is 2, while an unlisted key such as "other" falls through to TYPE_7. from must not be
     * null, because equals is called on it.
     */
    @Override
    public int getItemViewType(int position) {
        AllOrder allOrder = datas.get(position);
        return allOrder.from.equals("waimai") ? TYPE_1 : allOrder.from.equals("paotui") ? TYPE_2 : allOrder.from.equals("tuan") ? TYPE_3 : allOrder.from.equals("house") ? TYPE_4 : allOrder.from.equals("weixiu") ? TYPE_5 : allOrder.from.equals("maidan") ? TYPE_6 : TYPE_7;
    }

    /**
     * Returns VIEW_TYPE, the count the ListView uses to set up its recycle pools. Adding or
     * removing a row layout means changing this count together with the type codes and both
     * switches in getView.
     */
    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE;
    }

    /**
     * Works in three steps: obtain a holder, look up the AllOrder at position, then bind that
     * row's fields and buttons for its type. A new row is inflated and its child views cached in a
     * holder set as the row's tag; a recycled row has its holder read back from the tag. Because
     * rows are reused, each branch must set every view state it depends on (text, visibility,
     * background and listener) instead of relying on a fresh layout's defaults.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only the holder that matches this row's type is assigned; the other five stay null, so
        // each binding case may touch only its own holder.
        ViewHolderMarket holderMarket = null;
        ViewHolderRun holderRun = null;
        ViewHolderHouseKeep holderHouseKeep = null;
        ViewHolderRepair holderRepair = null;
        ViewHolderGroup holderGroup = null;
        ViewHolderDiscount holderDiscount = null;

        int type = getItemViewType(position);
        // A null convertView means the ListView has no recycled row of this type, so a layout is
        // inflated and its children are looked up once.
        if (convertView == null) {
            switch (type) {
                case TYPE_1:
                    // Inflating with a null parent means layout parameters declared on the
                    // layout's root are not resolved against the list.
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
                    // Storing the holder as the tag lets later calls for this reused row skip
                    // findViewById.
                    convertView.setTag(holderMarket);
                    break;
                case TYPE_2:
                    holderRun = new ViewHolderRun();
                    // The errand layout has its own ids, including a content block and a sub-type
                    // icon that the market layout lacks.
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
                    // ll_content is cached so that the binding can hide it for the paidui sub-type
                    // and show it again for the other sub-types.
                    holderRun.mConentLl = (LinearLayout) convertView.findViewById(R.id.ll_content);
                    convertView.setTag(holderRun);
                    break;
                case TYPE_3:
                    // The group layout uses the same view ids as the market layout, so these
                    // lookups mirror the TYPE_1 case but fill a separate holder class.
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
                case TYPE_4:
                    holderHouseKeep = new ViewHolderHouseKeep();
                    // House and repair rows inflate the same layout but use different holder
                    // classes. The ListView only hands back a row of the same type code, so the
                    // tag cast in the else branch gets the class created here.
                    convertView = mInflater.inflate(R.layout.adapter_house_keep_my_order, null);
                    holderHouseKeep.serverType = (ImageView) convertView.findViewById(R.id.iv_house_order_type);
                    holderHouseKeep.serverName = (TextView) convertView.findViewById(R.id.tv_house_server_name);
                    holderHouseKeep.orderTime = (TextView) convertView.findViewById(R.id.tv_house_order_time);
                    holderHouseKeep.address = (TextView) convertView.findViewById(R.id.tv_house_order_address);
                    holderHouseKeep.orderStatus = (TextView) convertView.findViewById(R.id.tv_house_order_status);
                    holderHouseKeep.cancelBtn = (TextView) convertView.findViewById(R.id.cancel_order_btn);
                    // The pay_btn view is stored as orderCommonBtn, the single action button whose
                    // text, background and listener change with the order's state.
                    holderHouseKeep.orderCommonBtn = (TextView) convertView.findViewById(R.id.pay_btn);
                    convertView.setTag(holderHouseKeep);
                    break;
                case TYPE_5:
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
                case TYPE_6:
                    holderDiscount = new ViewHolderDiscount();
                    // Discount rows have no sub-type icon lookup; only the shop photo, texts and
                    // the two buttons are cached.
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
            // A recycled row comes from the pool of the same type, so its tag holds the holder
            // class created for that type and the cast matches.
            switch (type) {
                case TYPE_1:
                    holderMarket = (ViewHolderMarket) convertView.getTag();
                    break;
                case TYPE_2:
                    holderRun = (ViewHolderRun) convertView.getTag();
                    break;
                case TYPE_3:
                    holderGroup = (ViewHolderGroup) convertView.getTag();
                    break;
                case TYPE_4:
                    holderHouseKeep = (ViewHolderHouseKeep) convertView.getTag();
                    break;
                case TYPE_5:
                    holderRepair = (ViewHolderRepair) convertView.getTag();
                    break;
                case TYPE_6:
                    holderDiscount = (ViewHolderDiscount) convertView.getTag();
                    break;

            }
        }
        // Declared final so that the click listeners below can capture it. Each listener acts on
        // the order that was bound when the row was last drawn.
        final AllOrder allOrder = datas.get(position);
        // The nested RunOrder carries the sub-type, counts and amounts; every case except TYPE_6
        // reads fields from it, so it must be present for those types.
        RunOrder order = allOrder.order;
        switch (type) {
            case TYPE_1:
                // waimai_title and waimai_logo are nested objects on the order, and both are
                // dereferenced for market rows.
                holderMarket.shopName.setText(allOrder.waimai_title.title);
                holderMarket.amount.setText(order.product_number + "份");
                holderMarket.price.setText("￥" + allOrder.amount);
                holderMarket.orderType.setText(allOrder.order_status_label);
                // The logo path is appended to Api.IMAGE_ADDRESS to form the location handed to
                // Utils.displayImage, which fills the shop photo.
                Utils.displayImage(Api.IMAGE_ADDRESS + allOrder.waimai_logo.logo, holderMarket.shopPhoto);
                // dateline is formatted by Utils.convertDate with a pattern precise to the minute.
                String time = Utils.convertDate(allOrder.dateline, "yyyy-MM-dd HH:mm");
                holderMarket.orderTime.setText(time);
                // Cancel is offered only while order_status is "0". In every other state the
                // button is set GONE, so a reused row does not keep a cancel button from its
                // previous order.
                if ("0".equals(allOrder.order_status)) {
                    holderMarket.cancelBtn.setVisibility(View.VISIBLE);
                    holderMarket.cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            // Sent to the general cancel endpoint; requestCancleOrder handles the
                            // reply in the switch case for this same url string.
                            requestCancleOrder("client/order/cancel", allOrder.order_id);
                        }
                    });
                } else {
                    holderMarket.cancelBtn.setVisibility(View.GONE);
                }
                // These branches are tested top to bottom, and only the first match sets the
                // action button, so a state that meets two conditions gets the earlier branch's
                // action.
                if ("0".equals(allOrder.order_status) && "0".equals(allOrder.pay_status)) {
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderMarket.orderCommonBtn.setText("去支付");
                    holderMarket.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            // The discount sent to the payment screen is the sum of three numeric
                            // strings. For example, order_youhui "2.5", hongbao "1" and
                            // first_youhui "0" give 3.5, which is sent as "3.5". Each string must
                            // parse as a number, or parseDouble throws NumberFormatException when
                            // the button is tapped.
                            Double young = Double.parseDouble(allOrder.order_youhui) + Double.parseDouble(allOrder.hongbao) + Double.parseDouble(allOrder.first_youhui);
                            // pay "one" and type "waimai" tell OrderPayActivity which order kind
                            // and payment step this is; elsewhere in this adapter, payments of a
                            // difference send pay "two".
                            intent.putExtra("pay", "one");
                            intent.putExtra("type", "waimai");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("amount", allOrder.amount);
                            intent.putExtra("you_hui", "" + young);
                            context.startActivity(intent);
                        }
                    });
                } else if ("4".equals(allOrder.order_status) || "3".equals(allOrder.order_status)) {
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderMarket.orderCommonBtn.setText("确认完成");
                    holderMarket.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The reply to this confirm request is delivered to
                            // OrderStatusActivity.instance, not to a callback in this adapter.
                            requestConfrimOrder("client/order/confirm", allOrder.order_id);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "0".equals(allOrder.comment_status)) {
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    // Here pay_status is compared by calling equals on the field itself, so it
                    // must not be null in this state.
                    if (allOrder.pay_status.equals("0")) {
                        holderMarket.orderCommonBtn.setText("去支付");
                        holderMarket.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The same payment launch as the first pay branch, including the
                                // three-part discount sum.
                                Intent intent = new Intent(context, OrderPayActivity.class);
                                Double young = Double.parseDouble(allOrder.order_youhui) + Double.parseDouble(allOrder.hongbao) + Double.parseDouble(allOrder.first_youhui);
                                intent.putExtra("pay", "one");
                                intent.putExtra("type", "waimai");
                                intent.putExtra("order_id", allOrder.order_id);
                                intent.putExtra("amount", allOrder.amount);
                                intent.putExtra("you_hui", "" + young);
                                context.startActivity(intent);
                            }
                        });
                    } else {
                        holderMarket.orderCommonBtn.setText("去评价");
                        holderMarket.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Market reviews open EvaluationMarketActivity with the extra key
                                // "points". The other order types open EvaluationPeopleActivity
                                // with the key "point" and a type extra.
                                Intent intent = new Intent(context, EvaluationMarketActivity.class);
                                intent.putExtra("order_id", allOrder.order_id);
                                intent.putExtra("points", allOrder.jifen);
                                context.startActivity(intent);
                            }
                        });
                    }
                } else if ("8".equals(allOrder.order_status) && "1".equals(allOrder.comment_status)) {
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderMarket.orderCommonBtn.setText("已评价");
                    // The listener is cleared so a recycled view does not keep the click listener
                    // it had from the row it showed before.
                    holderMarket.orderCommonBtn.setOnClickListener(null);
                    // Applied after the theme background set just above, so the gray background is
                    // the one that shows.
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("3".equals(allOrder.order_status) || "-1".equals(allOrder.order_status)) {
                    holderMarket.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderMarket.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderMarket.orderCommonBtn.setText(allOrder.order_status_label);
                    holderMarket.orderCommonBtn.setOnClickListener(null);
                } else {
                    // Any other state hides the action button entirely.
                    holderMarket.orderCommonBtn.setVisibility(View.GONE);
                }
                break;
            case TYPE_2:
                // Reset to visible on every bind, because the paidui branch below hides it and a
                // recycled row would otherwise stay hidden.
                holderRun.mConentLl.setVisibility(View.VISIBLE);
                Log.e("88888", "getView: "+order.jiesuan_price+"....."+allOrder.amount);
                // The nested order's sub-type chooses the captions and icon. buy and song take the
                // address from the outer AllOrder; seat, chongwu, paidui and the final else read
                // it from the nested order.
                if ("buy".equals(order.type)) {
                    holderRun.orderType.setText("帮我买");
                    holderRun.productIcon.setImageResource(R.mipmap.order_product_name);
                    holderRun.productType.setText("要求及描叙 :");
                    holderRun.productName.setText(allOrder.intro);
                    holderRun.addressType.setText("收货地址 :");
                    holderRun.address.setText(allOrder.addr);
                } else if ("song".equals(order.type)) {
                    holderRun.orderType.setText("帮我送");
                    holderRun.productIcon.setImageResource(R.mipmap.order_product_name);
                    holderRun.productType.setText("要求及描叙 :");
                    holderRun.productName.setText(allOrder.intro);
                    holderRun.addressType.setText("收货地址 :");
                    holderRun.address.setText(allOrder.addr);
                } else if ("seat".equals(order.type)) {
                    holderRun.orderType.setText("餐馆占座");
                    holderRun.productType.setText("服务描叙 :");
                    holderRun.productIcon.setImageResource(R.mipmap.icon_order_seat);
                    holderRun.productName.setText(allOrder.intro);
                    holderRun.addressType.setText("服务地址 :");
                    holderRun.address.setText(order.addr);
                } else if ("chongwu".equals(order.type)) {
                    holderRun.orderType.setText("宠物照顾");
                    holderRun.productType.setText("照看宠物要求 :");
                    holderRun.productIcon.setImageResource(R.mipmap.icon_order_pet);
                    holderRun.productName.setText(allOrder.intro);
                    holderRun.addressType.setText("服务地址 :");
                    holderRun.address.setText(order.addr);
                } else if ("paidui".equals(order.type)) {
                    // For paidui the content block is hidden, so its icon and sub-type caption are
                    // not set; only the description, address caption and address are bound.
                    holderRun.mConentLl.setVisibility(View.GONE);
                    holderRun.orderType.setText("代排队");
                    holderRun.productName.setText(allOrder.intro);
                    holderRun.addressType.setText("排队地址 :");
                    holderRun.address.setText(order.addr);

                } else {
                    // Any sub-type not matched above falls here, including a null one, since each
                    // test calls equals on the literal; it gets the generic icon and captions.
                    holderRun.productIcon.setImageResource(R.mipmap.icon_order_other);
                    holderRun.orderType.setText("其他");
                    holderRun.productType.setText("服务要求 :");
                    holderRun.productName.setText(allOrder.intro);
                    holderRun.addressType.setText("服务地址 :");
                    holderRun.address.setText(order.addr);
                }

                // The status text comes straight from the server's order_status_label, whatever
                // the sub-type.
                holderRun.orderStatus.setText(allOrder.order_status_label);
                if ("0".equals(allOrder.order_status)) {
                    holderRun.cancelBtn.setVisibility(View.VISIBLE);
                    holderRun.cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            requestCancleOrder("client/order/cancel", allOrder.order_id);
                        }
                    });
                } else {
                    holderRun.cancelBtn.setVisibility(View.GONE);
                }
                // An unpaid new errand order opens the payment screen with its amount.
                if ("0".equals(allOrder.order_status) && "0".equals(allOrder.pay_status)) {
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("去支付");
                    holderRun.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("pay", "one");
                            intent.putExtra("type", "paotui");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("amount", allOrder.amount);
                            // Unlike the market row, the discount passed here is order_youhui
                            // alone, sent as the raw string.
                            intent.putExtra("you_hui", allOrder.order_youhui);
                            context.startActivity(intent);
                        }
                    });
                } else if ("4".equals(allOrder.order_status) && !"buy".equals(order.type)) {
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    if (allOrder.pay_status.equals("1")) {
                        holderRun.orderCommonBtn.setText("确认完成");
                        holderRun.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                requestConfrimOrder("client/order/confirm", allOrder.order_id);
                            }
                        });
                    } else {
                        holderRun.orderCommonBtn.setText("去支付");
                        holderRun.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(context, OrderPayActivity.class);
                                intent.putExtra("pay", "one");
                                intent.putExtra("type", "paotui");
                                intent.putExtra("order_id", allOrder.order_id);
                                intent.putExtra("amount", allOrder.amount);
                                intent.putExtra("you_hui", allOrder.order_youhui);
                                context.startActivity(intent);
                            }
                        });
                    }
                } else if ("5".equals(allOrder.order_status) && "buy".equals(order.type) && Double.parseDouble(order.jiesuan_amount) !=Double.parseDouble(allOrder.amount)) {
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("需补差价");
                    holderRun.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("pay", "two");
                            intent.putExtra("type", "paotui");
                            intent.putExtra("order_id", allOrder.order_id);
                            // The amount is jiesuan_amount minus danbao_amount, made into a string
                            // by concatenation; for example, "30" and "20" give "10.0". The
                            // discount is fixed at "0.00" because only the difference is being
                            // paid.
                            intent.putExtra("amount", ""+(Double.parseDouble(order.jiesuan_amount)-Double.parseDouble(order.danbao_amount)));
                            intent.putExtra("you_hui", "0.00");
                            context.startActivity(intent);
                        }
                    });
                }else if ("5".equals(allOrder.order_status) && "buy".equals(order.type) &&Double.parseDouble(order.jiesuan_price) ==Double.parseDouble(allOrder.amount)) {
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("确认完成");
                    holderRun.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestConfrimOrder("client/order/confirm", allOrder.order_id);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "0".equals(allOrder.comment_status)) {
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("去评价");
                    holderRun.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The target class is set after the extras, which has the same effect
                            // as passing it to the Intent constructor.
                            Intent intent = new Intent();
                            intent.putExtra("type", "paotui");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("point", allOrder.jifen);
                            intent.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(intent);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "1".equals(allOrder.comment_status)) {
                    // The theme background is replaced by the gray one straight after, so the
                    // reviewed state looks inactive.
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRun.orderCommonBtn.setText("已评价");
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("3".equals(allOrder.order_status) || "-1".equals(allOrder.order_status)) {
                    holderRun.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderRun.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderRun.orderCommonBtn.setText(allOrder.order_status_label);
                } else {
                    holderRun.orderCommonBtn.setVisibility(View.GONE);
                }
                break;
            case TYPE_3:
                // The icon depends on the nested sub-type: "tuan" and "quan" each have their own
                // mipmap.
                if ("tuan".equals(order.type)) {
                    holderGroup.marketType.setImageResource(R.mipmap.icon_order_tuan);
                } else if ("quan".equals(order.type)) {
                    holderGroup.marketType.setImageResource(R.mipmap.icon_order_quan);
                }
                holderGroup.shopName.setText(allOrder.shop_title);
                // Group rows show the nested tuan_number and tuan_price rather than the outer
                // amount that the market row uses.
                holderGroup.amount.setText(order.tuan_number + "份");
                holderGroup.price.setText("￥" + order.tuan_price);
                String groupTime = Utils.convertDate(allOrder.dateline, "yyyy-MM-dd HH:mm");
                holderGroup.orderTime.setText(groupTime);
                holderGroup.orderType.setText(allOrder.order_status_label);
                Utils.displayImage(Api.IMAGE_ADDRESS + allOrder.shop_logo, holderGroup.shopPhoto);
                // As with the other types, cancel appears only while order_status is "0".
                if ("0".equals(allOrder.order_status)) {
                    holderGroup.cancelBtn.setVisibility(View.VISIBLE);
                    holderGroup.cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            requestCancleOrder("client/order/cancel", allOrder.order_id);
                        }
                    });
                } else {
                    holderGroup.cancelBtn.setVisibility(View.GONE);
                }
                // An unpaid new group order opens the payment screen with type "tuan" and
                // order_youhui as the discount.
                if ("0".equals(allOrder.order_status) && "0".equals(allOrder.pay_status)) {
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderGroup.orderCommonBtn.setText("去支付");
                    holderGroup.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("pay", "one");
                            intent.putExtra("type", "tuan");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("amount", allOrder.amount);
                            intent.putExtra("you_hui", allOrder.order_youhui);
                            context.startActivity(intent);
                        }
                    });
                } else if ("5".equals(allOrder.order_status)) {
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderGroup.orderCommonBtn.setText("申请退款");
                    holderGroup.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestCancleOrder("client/tuan/order/cancel", allOrder.order_id);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "0".equals(allOrder.comment_status)) {
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderGroup.orderCommonBtn.setText("去评价");
                    holderGroup.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "tuan");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("point", allOrder.jifen);
                            intent.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(intent);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "1".equals(allOrder.comment_status)) {
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderGroup.orderCommonBtn.setText("已评价");
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("5".equals(allOrder.order_status) || "-1".equals(allOrder.order_status)) {
                    holderGroup.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderGroup.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderGroup.orderCommonBtn.setText(allOrder.order_status_label);
                } else {
                    holderGroup.orderCommonBtn.setVisibility(View.GONE);
                }
                break;
            case TYPE_4:
                Log.e("data.amount", "data.amount" + allOrder.amount);
                // House rows show the service category's icon and title from the nested order
                // instead of a shop photo and name.
                Utils.displayImage(Api.IMAGE_ADDRESS + order.icon, holderHouseKeep.serverType);
                holderHouseKeep.serverName.setText(order.cate_title);
                String houseTime = Utils.convertDate(allOrder.dateline, "yyyy-MM-dd HH:mm");
                holderHouseKeep.orderTime.setText(houseTime);
                holderHouseKeep.address.setText(allOrder.addr);
                holderHouseKeep.orderStatus.setText(allOrder.order_status_label);
                if ("0".equals(allOrder.order_status)) {
                    holderHouseKeep.cancelBtn.setVisibility(View.VISIBLE);
                    holderHouseKeep.cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            // This cancel sends the nested order's order_id, whereas the other
                            // types send the one on AllOrder.
                            requestCancleOrder("client/order/cancel", order.order_id);
                        }
                    });
                } else {
                    holderHouseKeep.cancelBtn.setVisibility(View.GONE);
                }
                // Made visible up front for every state and hidden only in the final else, so each
                // branch below only has to set the text, background and listener.
                holderHouseKeep.orderCommonBtn.setVisibility(View.VISIBLE);
                // An unpaid new house order opens the payment screen with type "house".
                if ("0".equals(allOrder.order_status) && "0".equals(allOrder.pay_status)) {
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderHouseKeep.orderCommonBtn.setText("去支付");
                    holderHouseKeep.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("type", "house");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("amount", allOrder.amount);
                            intent.putExtra("you_hui", allOrder.order_youhui);
                            context.startActivity(intent);
                        }
                    });
                } else if ("5".equals(allOrder.order_status) && Double.parseDouble(allOrder.order.danbao_amount)<Double.parseDouble(allOrder.order.jiesuan_price)) {
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderHouseKeep.orderCommonBtn.setText("需补差价");
                    holderHouseKeep.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("pay", "two");
                            intent.putExtra("type", "house");
                            intent.putExtra("order_id", allOrder.order_id);
                            // The owed amount, jiesuan_price minus danbao_amount, is passed
                            // through Utils.setFormat with the pattern "0.00" before it is sent as
                            // the amount extra.
                            intent.putExtra("amount", Utils.setFormat("0.00", ""+(Double.parseDouble(order.jiesuan_price)-Double.parseDouble(allOrder.order.danbao_amount))));
                            intent.putExtra("you_hui", "0.00");
                            context.startActivity(intent);
                        }
                    });
                } else if ("5".equals(allOrder.order_status) && Double.parseDouble(allOrder.order.danbao_amount)>=Double.parseDouble(allOrder.order.jiesuan_price)){
                    // nothing left to pay: the order can be confirmed
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    // The two status "5" branches split on the same pair of values with less-than
                    // and greater-or-equal, so any two numeric values pick exactly one of them.
                    holderHouseKeep.orderCommonBtn.setText("确认完成");
                    holderHouseKeep.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestConfrimOrder("client/order/confirm", allOrder.order_id);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "0".equals(allOrder.comment_status)) {
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderHouseKeep.orderCommonBtn.setText("去评价");
                    holderHouseKeep.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "house");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("point", allOrder.jifen);
                            intent.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(intent);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "1".equals(allOrder.comment_status)) {
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderHouseKeep.orderCommonBtn.setText("已评价");
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("3".equals(allOrder.order_status) || "-1".equals(allOrder.order_status)) {
                    holderHouseKeep.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderHouseKeep.orderCommonBtn.setText(allOrder.order_status_label);
                } else {
                    // Only states matched by none of the branches hide the button.
                    holderHouseKeep.orderCommonBtn.setVisibility(View.GONE);
                }
                break;
            case TYPE_5:
                // Repair rows bind the same fields as house rows but send type "weixiu" to the
                // payment and review screens.
                Utils.displayImage(Api.IMAGE_ADDRESS + order.icon, holderRepair.serverType);
                holderRepair.serverName.setText(order.cate_title);
                String repairTime = Utils.convertDate(allOrder.dateline, "yyyy-MM-dd HH:mm");
                holderRepair.orderTime.setText(repairTime);
                holderRepair.address.setText(allOrder.addr);
                holderRepair.orderStatus.setText(allOrder.order_status_label);
                if ("0".equals(allOrder.order_status)) {
                    holderRepair.cancelBtn.setVisibility(View.VISIBLE);
                    holderRepair.cancelBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickedPosition = position;
                            requestCancleOrder("client/order/cancel", allOrder.order_id);
                        }
                    });
                } else {
                    holderRepair.cancelBtn.setVisibility(View.GONE);
                }
                holderRepair.orderCommonBtn.setVisibility(View.VISIBLE);
                if ("0".equals(allOrder.order_status) && "0".equals(allOrder.pay_status)) {
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText("去支付");
                    holderRepair.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("pay", "one");
                            intent.putExtra("type", "weixiu");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("amount", allOrder.amount);
                            intent.putExtra("you_hui", allOrder.order_youhui);
                            context.startActivity(intent);
                        }
                    });
                } else if ("5".equals(allOrder.order_status) && Double.parseDouble(allOrder.order.danbao_amount)<Double.parseDouble(allOrder.order.jiesuan_price)) {
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText("需补差价");
                    holderRepair.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(context, OrderPayActivity.class);
                            intent.putExtra("pay", "two");
                            intent.putExtra("type", "weixiu");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("amount", Utils.setFormat("0.00", ""+(Double.parseDouble(allOrder.order.jiesuan_price)-Double.parseDouble(allOrder.order.danbao_amount))));
                            intent.putExtra("you_hui", "0.00");
                            context.startActivity(intent);
                        }
                    });

                } else if ("5".equals(allOrder.order_status) && Double.parseDouble(allOrder.amount)>=Double.parseDouble(allOrder.order.jiesuan_price)) {
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText("确认完成");
                    holderRepair.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            requestConfrimOrder("client/order/confirm", allOrder.order_id);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "0".equals(allOrder.comment_status)) {
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText("去评价");
                    holderRepair.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "weixiu");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("point", allOrder.jifen);
                            intent.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(intent);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "1".equals(allOrder.comment_status)) {
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderRepair.orderCommonBtn.setText("已评价");
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else if ("3".equals(allOrder.order_status) || "-1".equals(allOrder.order_status)) {
                    holderRepair.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                    holderRepair.orderCommonBtn.setText(allOrder.order_status_label);
                } else {
                    holderRepair.orderCommonBtn.setVisibility(View.GONE);
                }
                break;
            // Discount rows read the shop logo and title from the outer AllOrder fields.
            case TYPE_6:
                Shop shop = allOrder.shop;
                Utils.displayImage(Api.IMAGE_ADDRESS + allOrder.shop_logo, holderDiscount.shopPhoto);
                holderDiscount.shopName.setText(allOrder.shop_title);
                // Discount rows show total_price in the amount view and the paid amount in the
                // price view, each prefixed with the currency sign.
                holderDiscount.amount.setText("￥" + allOrder.total_price);
                holderDiscount.price.setText("￥" + allOrder.amount);
                String discountTime = Utils.convertDate(allOrder.dateline, "yyyy-MM-dd HH:mm");
                holderDiscount.orderTime.setText(discountTime);
                holderDiscount.orderType.setText(allOrder.order_status_label);
                // The cancel button is hidden in every state for discount orders.
                holderDiscount.cancelBtn.setVisibility(View.GONE);
                // Only the two finished states show an action button here; every other state hides
                // it.
                if ("8".equals(allOrder.order_status) && "0".equals(allOrder.comment_status)) {
                    holderDiscount.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderDiscount.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderDiscount.orderCommonBtn.setText("去评价");
                    holderDiscount.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("type", "maidan");
                            intent.putExtra("order_id", allOrder.order_id);
                            intent.putExtra("point", allOrder.jifen);
                            intent.setClass(context, EvaluationPeopleActivity.class);
                            context.startActivity(intent);
                        }
                    });
                } else if ("8".equals(allOrder.order_status) && "1".equals(allOrder.comment_status)) {
                    holderDiscount.orderCommonBtn.setVisibility(View.VISIBLE);
                    holderDiscount.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
                    holderDiscount.orderCommonBtn.setText("已评价");
                    holderDiscount.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
                } else {
                    holderDiscount.orderCommonBtn.setVisibility(View.GONE);
                }
                break;
        }
        // Returns the row that was inflated or reused above, now bound to this order.
        return convertView;
    }

    /**
     * Posts a JSON object holding order_id as a form field named data to the given url, after
     * showing a loading message. The reply is matched by url: when error is "0" a success toast is
     * shown and a RefreshEvent keyed order_pay_refresh is posted on EventBus; otherwise the
     * server's message is toasted. Used both for cancelling and for the group refund request.
     */
    private void requestCancleOrder(final String url, String order_id) {
        // The cast requires the context to be an OrderStatusActivity; any other context throws
        // ClassCastException before the request is built.
        RequestParams params = new RequestParams((OrderStatusActivity) context);
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        JSONObject object = new JSONObject();
        // JSONObject.put throws only for a null key or a non-finite number, neither of which
        // applies to a fixed key and a String value; if it did throw, the trace is printed and the
        // request still goes out.
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        // The whole JSON text travels as one form field, so the server reads the order id from
        // inside data rather than from a field of its own.
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, new HttpOperation() {
            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                // The url handed back names the endpoint that answered, which lets one callback
                // serve both the cancel and the refund endpoints.
                switch (url) {
                    case "client/order/cancel":
                        ProgressHUD.dismiss();
                        // error is compared by calling equals on it, so the reply must contain it.
                        if (apiResponse.error.equals("0")) {
                            Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
                            // The row is not removed here; subscribers to the RefreshEvent get the
                            // key order_pay_refresh.
                            EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                        } else {
                            Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "client/tuan/order/cancel":
                        ProgressHUD.dismiss();
                        if (apiResponse.error.equals("0")) {
                            Toast.makeText(context, "申请退款成功", Toast.LENGTH_SHORT).show();
                            EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                        } else {
                            Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }

            }

            // The other response shapes that HttpOperation declares are left empty; these
            // endpoints are handled only by the ApiResponse overload above.
            @Override
            public void onSuccesOperation(String url, MapResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, WechatRepo apiResponse) {

            }

            // On failure only the loading message is dismissed; no toast is shown.
            @Override
            public void onFailureOperation(String url, String msg, int code) {
                ProgressHUD.dismiss();
            }

            @Override
            public void onSuccesOperation(String url, PointResponse apiResponse) {

            }
        });

    }


    /**
     * Builds the same data field as requestCancleOrder but passes OrderStatusActivity.instance as
     * the HttpOperation callback, so the reply is handled by that activity and this method does
     * not dismiss the loading message itself. It also casts context to OrderStatusActivity.
     */
    public void requestConfrimOrder(final String url, String order_id) {
        RequestParams params = new RequestParams((OrderStatusActivity) context);
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, OrderStatusActivity.instance);
    }

    /**
     * Caches the views of a market row; one is created for each inflated TYPE_1 row and kept as
     * its tag.
     */
    private final class ViewHolderMarket {
        private ImageView marketType;
        private ImageView shopPhoto;
        private TextView shopName;
        private TextView amount;
        private TextView price;
        private TextView orderType;
        private TextView orderTime;
        private TextView orderCommonBtn;
        private TextView cancelBtn;
    }

    /**
     * Caches the views of an errand row, including the content block that getView hides for the
     * paidui sub-type.
     */
    private final class ViewHolderRun {
        private TextView orderType;
        private TextView renderTime;
        private TextView orderStatus;
        private TextView addressType;
        private TextView address;
        private ImageView productIcon;
        private TextView productType;
        private TextView productName;
        private TextView cancelBtn;
        private TextView orderCommonBtn;
        private LinearLayout mConentLl;
    }

    /**
     * Caches the views of a house row; orderCommonBtn holds the layout's pay_btn view.
     */
    private final class ViewHolderHouseKeep {
        private ImageView serverType;
        private TextView serverName;
        private TextView orderTime;
        private TextView address;
        private TextView orderStatus;
        private TextView cancelBtn;
        private TextView orderCommonBtn;
    }

    /**
     * Same fields as ViewHolderHouseKeep, kept as a separate class for TYPE_5 rows that inflate
     * the same layout.
     */
    private final class ViewHolderRepair {
        private ImageView serverType;
        private TextView serverName;
        private TextView orderTime;
        private TextView address;
        private TextView orderStatus;
        private TextView cancelBtn;
        private TextView orderCommonBtn;
    }

    /**
     * Caches the views of a group row; its fields match ViewHolderMarket because the two layouts
     * share view ids.
     */
    private final class ViewHolderGroup {
        private ImageView marketType;
        private ImageView shopPhoto;
        private TextView shopName;
        private TextView amount;
        private TextView price;
        private TextView orderType;
        private TextView orderTime;
        private TextView orderCommonBtn;
        private TextView cancelBtn;
    }

    /**
     * Caches the views of a discount row; one is created for each inflated TYPE_6 row and kept as
     * its tag.
     */
    private final class ViewHolderDiscount {
        private ImageView marketType;
        private ImageView shopPhoto;
        private TextView shopName;
        private TextView amount;
        private TextView price;
        private TextView orderType;
        private TextView orderTime;
        private TextView orderCommonBtn;
        private TextView cancelBtn;
    }
}
