/*
 * Shows orders in a list and turns each row's action button into the next step for that order:
 * paying, confirming completion, writing a review, or a grey status label. getView picks the
 * button's text, background and click handler from order_status, pay_status, online_pay and
 * comment_status. Cancel and confirm clicks post the order id as a JSON form field through
 * HttpUtil and show a ProgressHUD while waiting. When the server reports error "0", they post a
 * RefreshEvent on EventBus. The cancel path records the clicked row in the position field, so its
 * success callback can remove that row from datas.
 */
package com.elbera.communityclient.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseAdp;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.EvaluationMarketActivity;
import com.elbera.communityclient.activity.MarketOrderActivity;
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

public class MarketOderAdapter extends BaseAdp {

    private Context context;
    /**
     * Holds the row index of the last cancel click. It is set in the click handler before the
     * request starts and read in the success callback to remove that row. Inside getView it is
     * shadowed by the parameter of the same name.
     */
    int position;

    /**
     * getView uses the inherited mInflater field, so only the context is kept here. The request
     * methods also cast this context to MarketOrderActivity.
     */
    public MarketOderAdapter(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.adapter_market_my_order, null);

            holder = new ViewHolder();
            holder.marketType = (ImageView) convertView.findViewById(R.id.iv_order_type);
            holder.shopPhoto = (ImageView) convertView.findViewById(R.id.iv_shop_photo);
            holder.shopName = (TextView) convertView.findViewById(R.id.tv_market_shop_name);
            holder.amount = (TextView) convertView.findViewById(R.id.tv_product_amount);
            holder.price = (TextView) convertView.findViewById(R.id.tv_product_price);
            holder.orderTime = (TextView) convertView.findViewById(R.id.tv_order_time);
            holder.orderCommonBtn = (TextView) convertView.findViewById(R.id.tv_comment_btn);
            holder.cancelBtn = (TextView) convertView.findViewById(R.id.tv_cancle_btn);
            holder.orderType = (TextView) convertView.findViewById(R.id.order_type);

            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }

        // Each row needs non-null nested data.order, data.waimai_title and data.waimai_logo
        // objects, because all three are dereferenced without checks.
        final Data data = datas.get(position);
        final RunOrder order = data.order;
        holder.shopName.setText(data.waimai_title.title);
        // The quantity gets a 份 suffix and the amount a ￥ prefix, e.g. 2 and 35.5 show as 2份 and
        // ￥35.5.
        holder.amount.setText(order.product_number + "份");
        holder.price.setText("￥" + data.amount);

        holder.orderType.setText(data.order_status_label);
        Utils.displayImage(Api.IMAGE_ADDRESS + data.waimai_logo.logo, holder.shopPhoto);
        String time = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
        holder.orderTime.setText(time);

        // Only status "0" offers cancelling, and the listener captures this row's position and
        // order id. Every other status hides the cancel button.
        if ("0".equals(data.order_status)) {
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketOderAdapter.this.position = position;
                    requestCancleOrder("client/order/cancel", data.order_id);
                }
            });
        } else {
            holder.cancelBtn.setVisibility(View.GONE);
        }
        // The action button is reset to visible, with the theme background and no listener, before
        // the branches below. A recycled row may carry another order's grey background or click
        // handler, and the branches that only change text rely on this reset.
        holder.orderCommonBtn.setVisibility(View.VISIBLE);
        holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
        holder.orderCommonBtn.setOnClickListener(null);
        // Status "0" with pay_status "0" is an unpaid order. When online_pay is "1" the button
        // opens payment; otherwise it is hidden.
        if ("0".equals(data.order_status) && "0".equals(data.pay_status)) {
            if (data.online_pay.equals("1")) {
                holder.orderCommonBtn.setText("去支付");

                holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(context, OrderPayActivity.class);
                        // The discount passed on is the sum of the three discount strings, each
                        // parsed as a double. For example, order_youhui "2", hongbao "0" and
                        // first_youhui "3.5" give 5.5, sent as the string "5.5". A non-numeric
                        // value throws NumberFormatException when the button is clicked.
                        Double totalDiscount = Double.parseDouble(data.order_youhui) + Double.parseDouble(data.hongbao)
                                + Double.parseDouble(data.first_youhui);

                        // The extras carry fixed pay and type values plus the order id, amount and
                        // total discount as strings for OrderPayActivity.
                        i.putExtra("pay", "one");
                        i.putExtra("type", "waimai");
                        i.putExtra("order_id", data.order_id);
                        i.putExtra("amount", data.amount);
                        i.putExtra("you_hui", "" + totalDiscount);
                        context.startActivity(i);
                    }
                });
            } else {
                holder.orderCommonBtn.setVisibility(View.GONE);
            }
        } else if ("4".equals(data.order_status)||"3".equals(data.order_status)) {
            holder.orderCommonBtn.setVisibility(View.VISIBLE);
            holder.orderCommonBtn.setText("确认完成");
            holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestConfrimOrder("client/order/confirm", data.order_id);
                }
            });
        } else if ("8".equals(data.order_status) && "0".equals(data.comment_status)) {
            holder.orderCommonBtn.setVisibility(View.VISIBLE);
            holder.orderCommonBtn.setText("去评价");
            holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, EvaluationMarketActivity.class);
                    intent.putExtra("order_id", data.order_id);
                    intent.putExtra("points", data.jifen);
                    context.startActivity(intent);
                }
            });
        } else if ("8".equals(data.order_status) && "1".equals(data.comment_status)) {
            holder.orderCommonBtn.setText("已评价");
            holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
        } else if ("3".equals(data.order_status)) {
            holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
            holder.orderCommonBtn.setText(data.order_status_label);
        } else if ("-1".equals(data.order_status)) {
            holder.orderCommonBtn.setText("已取消");
            holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
        } else {
            holder.orderCommonBtn.setVisibility(View.GONE);
        }
        return convertView;
    }


    /**
     * Precondition: context must be a MarketOrderActivity, or the cast throws ClassCastException.
     * The order id is wrapped as a JSON object with the single key order_id and sent as the form
     * field data.
     */
    private void requestCancleOrder(String url, String order_id) {
        RequestParams params = new RequestParams((MarketOrderActivity) context);

        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        // The loading dialog cannot be cancelled by the user, so it stays up until one of the
        // callbacks dismisses it.
        ProgressHUD.showLoadingMessage(context, "正在取消订单", false);
        HttpUtil.post(url, params, new HttpOperation() {
            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                ProgressHUD.dismiss();
                // On error "0" the row at the stored position is removed and the list redrawn
                // before the refresh event is posted. Any other error code only dismisses the
                // dialog, with no message.
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(context, "取消订单成功", Toast.LENGTH_SHORT).show();
                    datas.remove(position);
                    notifyDataSetChanged();
                    EventBus.getDefault().post(new RefreshEvent("refresh"));
                }
            }

            @Override
            public void onFailureOperation(String url, String msg, int code) {
                ProgressHUD.dismiss();
                Toast.makeText(context, "取消订单失败", Toast.LENGTH_SHORT).show();
            }

            // These result types are not used for this request, so their callbacks are empty.
            @Override
            public void onSuccesOperation(String url, MapResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, WechatRepo apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, PointResponse apiResponse) {

            }

        });
    }

    /**
     * Builds the same request shape as cancelling and also needs a MarketOrderActivity context.
     * Here the dialog is shown before the JSON body is built, and the list itself is left
     * unchanged; only the order_pay_refresh event is posted on success.
     */
    public void requestConfrimOrder(String url, String order_id) {
        RequestParams params = new RequestParams((MarketOrderActivity) context);
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();

        params.addFormDataPart("data", data);

        HttpUtil.post(url, params, new HttpOperation() {
            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(context, "确认完成", Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                } else {
                    // A non-zero error shows the server's message text.
                    Toast.makeText(context, apiResponse.message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailureOperation(String url, String msg, int code) {
                // A network failure only closes the dialog, without a toast.
                ProgressHUD.dismiss();
            }

            @Override
            public void onSuccesOperation(String url, MapResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, WechatRepo apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, PointResponse apiResponse) {

            }
        });
    }

    /**
     * Holds the row's views; marketType is looked up but never set in getView.
     */
    private final class ViewHolder {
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
