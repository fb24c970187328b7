/*
 * Shows the user's group-buy orders from the inherited datas list and lets each row cancel, pay,
 * request a refund or leave a review, depending on its order, pay and comment status. Cancel and
 * refund clicks record the row in selectedPosition and call requestCancleOrder, which posts the
 * order id to the server while a ProgressHUD is shown. On a success response the callback removes
 * that row, redraws the list and posts an order_pay_refresh RefreshEvent on EventBus. Pay and
 * review clicks instead start OrderPayActivity or EvaluationPeopleActivity, passing the order's
 * details as extras.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.GroupOrderActivity;
import com.elbera.communityclient.activity.OrderPayActivity;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.model.RunOrder;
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

public class GroupOderAdapter extends BaseAdp {

    public GroupOderAdapter(Context context) {
        super(context);

    }

    /**
     * Row index of the last cancel or refund click. It is written just before requestCancleOrder
     * and read in its success callback to choose the row to remove, so the two steps must stay in
     * that order.
     */
    private int selectedPosition;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder mHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_group_my_order, null);
            mHolder = new ViewHolder();
            mHolder.marketType = (ImageView) convertView.findViewById(R.id.iv_order_type);
            mHolder.shopPhoto = (ImageView) convertView.findViewById(R.id.iv_shop_photo);
            mHolder.shopName = (TextView) convertView.findViewById(R.id.tv_market_shop_name);
            mHolder.amount = (TextView) convertView.findViewById(R.id.tv_product_amount);
            mHolder.price = (TextView) convertView.findViewById(R.id.tv_product_price);
            mHolder.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
            mHolder.orderCommonBtn = (TextView) convertView.findViewById(R.id.tv_comment_btn);
            mHolder.cancelBtn = (TextView) convertView.findViewById(R.id.tv_cancle_btn);
            mHolder.orderType = (TextView) convertView.findViewById(R.id.order_type);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        // order.type and data.shop.title are dereferenced directly, so each Data must carry
        // non-null order and shop objects.
        final Data data = (Data) datas.get(position);
        RunOrder order = data.order;
        // A type other than tuan or quan sets no icon here.
        if ("tuan".equals(order.type)) {
            mHolder.marketType.setImageResource(R.mipmap.icon_order_tuan);
        } else if ("quan".equals(order.type)) {
            mHolder.marketType.setImageResource(R.mipmap.icon_order_quan);
        }
        Log.e("+++++++++", "position=" + position);
        Log.e("+++++++++", "title=" + data.shop.title);
        mHolder.shopName.setText(data.shop_title);
        mHolder.amount.setText(order.tuan_number + "份");
        mHolder.price.setText("￥" + order.tuan_price);
        // dateline is passed to Utils.convertDate with the pattern yyyy-MM-dd HH:mm for display.
        String time = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
        mHolder.orderTime.setText(time);
        mHolder.orderType.setText(data.order_status_label);
        Utils.displayImage(Api.IMAGE_ADDRESS + data.shop_logo, mHolder.shopPhoto);
        // Only an order_status of 0 shows the cancel button, which calls the client/order/cancel
        // endpoint.
        if ("0".equals(data.order_status)) {
            mHolder.cancelBtn.setVisibility(View.VISIBLE);
            mHolder.cancelBtn.setOnClickListener(new View.OnClickListener() {//取消订单操作

                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    requestCancleOrder("client/order/cancel", data.order_id);

                }
            });
        } else {
            mHolder.cancelBtn.setVisibility(View.GONE);
        }
        // Every branch below resets the text and background; the listener is cleared first so
        // "已评价" and the gray rows do not keep the click handler of the row this view last showed.
        mHolder.orderCommonBtn.setVisibility(View.VISIBLE);
        // The branches are checked in order, and the first match decides the button. Status 0 with
        // pay_status 0 offers payment. Status 5 offers a refund. Status 8 offers a review when
        // comment_status is 0, or a gray finished state when it is 1. Any other status shows its
        // own label on a gray background.
        mHolder.orderCommonBtn.setOnClickListener(null);
        //支付操作
        if ("0".equals(data.order_status) && "0".equals(data.pay_status)) {
            mHolder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
            mHolder.orderCommonBtn.setText("去支付");
            mHolder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent(context, OrderPayActivity.class);
                    // These extras tell OrderPayActivity it is paying a single tuan order, and
                    // carry the order id, amount and discount.
                    i.putExtra("pay", "one");
                    i.putExtra("type", "tuan");
                    i.putExtra("order_id", data.order_id);
                    i.putExtra("amount", data.amount);
                    i.putExtra("you_hui", data.order_youhui);
                    context.startActivity(i);
                }
            });
        } else if ("5".equals(data.order_status)) {//申请退款操作
            mHolder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
            mHolder.orderCommonBtn.setText("申请退款");
            mHolder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    // Refund requests use the tuan cancel endpoint; the callback tells the two
                    // actions apart by this URL.
                    requestCancleOrder("client/tuan/order/cancel", data.order_id);
                }
            });
        } else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {//去评价操作
            mHolder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
            mHolder.orderCommonBtn.setText("去评价");
            mHolder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent i = new Intent();
                    i.putExtra("type", "tuan");
                    i.putExtra("order_id", data.order_id);
                    // The order's points value is passed along with the order id and the tuan
                    // type.
                    i.putExtra("point", data.jifen);
                    i.setClass(context, EvaluationPeopleActivity.class);
                    context.startActivity(i);
                }
            });
        } else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {//已评价
            mHolder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
            mHolder.orderCommonBtn.setText("已评价");
            mHolder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
        } else if ("5".equals(data.order_status)) {
            mHolder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
            mHolder.orderCommonBtn.setText(data.order_status_label);

        } else {
            mHolder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
            mHolder.orderCommonBtn.setText(data.order_status_label);

        }


        return convertView;
    }

    /**
     * 取消订单
     */
    private void requestCancleOrder(String request_url, String order_id) {

        // RequestParams is built from the context cast to GroupOrderActivity, so this adapter must
        // be created with that activity as its context or the cast throws ClassCastException.
        RequestParams params = new RequestParams((GroupOrderActivity) context);
        // The request body is a single form field named data holding JSON text; for example, order
        // id 123 is sent as {"order_id":"123"}.
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);

        // The loading dialog is closed in the ApiResponse callback and in onFailureOperation.
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        HttpUtil.post(request_url, params, new HttpOperation() {

            @Override
            public void onSuccesOperation(String requestUrl, MapResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String requestUrl, ApiResponse apiResponse) {
                ProgressHUD.dismiss();

                // The case labels are the two URLs passed in by the click handlers. Either one
                // removes the row only when error is "0", and otherwise shows the server's
                // message.
                switch (requestUrl) {
                    case "client/order/cancel":
                        if (apiResponse.error.equals("0")) {
                            Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
                            // Removal depends on selectedPosition still naming the clicked row.
                            // notifyDataSetChanged then redraws the shortened list, and the
                            // RefreshEvent reaches any EventBus subscriber for order_pay_refresh.
                            datas.remove(selectedPosition);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                        } else {
                            Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "client/tuan/order/cancel":
                        if (apiResponse.error.equals("0")) {
                            Toast.makeText(context, "申请退款成功", Toast.LENGTH_SHORT).show();
                            datas.remove(selectedPosition);
                            notifyDataSetChanged();
                            EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                        } else {
                            Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                        }

                        break;
                }
            }

            @Override
            public void onSuccesOperation(String requestUrl, WechatRepo apiResponse) {

            }

            @Override
            public void onSuccesOperation(String requestUrl, PointResponse pointResponse) {

            }

            @Override
            public void onFailureOperation(String requestUrl, String msg, int errorCode) {
                // A failure only closes the dialog; the row stays and no message is shown.
                ProgressHUD.dismiss();
            }
        });
    }

    /**
     * Caches the order row's child views, so recycled rows skip the findViewById lookups.
     */
    private final class ViewHolder {
        private ImageView marketType;
        private ImageView shopPhoto;
        private TextView shopName;
        private TextView amount;
        private TextView price;
        private TextView orderTime;
        private TextView orderCommonBtn;
        private TextView cancelBtn;
        private TextView orderType;

    }

}
