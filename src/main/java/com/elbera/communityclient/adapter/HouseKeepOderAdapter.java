/*
 * Shows one housekeeping order per row from the datas list inherited from BaseAdp and turns each
 * row's action button into the next step for that order: pay, pay a balance, confirm completion,
 * rate, or a grey status label. The choice comes from the order_status, pay_status and
 * comment_status strings plus the deposit and settlement amounts of the nested order. Cancel and
 * confirm taps post the order id to the server; a successful cancel removes the row locally, and
 * each success posts a RefreshEvent through EventBus so other screens can reload. Pay and rate
 * taps only start other activities with the order's values as extras.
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
import com.elbera.communityclient.activity.EvaluationPeopleActivity;
import com.elbera.communityclient.activity.HouseKeepOrderActivity;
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

/**
 * Description: 家政订单
 */
public class HouseKeepOderAdapter extends BaseAdp {
    /**
     * Both requests cast the stored context to HouseKeepOrderActivity, so the adapter must be
     * built with that activity as its context or a tap throws ClassCastException.
     */
    public HouseKeepOderAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_house_keep_my_order, null);
            holder.serverType = (ImageView) convertView.findViewById(R.id.iv_house_order_type);
            holder.serverName = (TextView) convertView.findViewById(R.id.tv_house_server_name);
            holder.orderTime = (TextView) convertView.findViewById(R.id.tv_house_order_time);
            holder.address = (TextView) convertView.findViewById(R.id.tv_house_order_address);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.tv_house_order_status);
            holder.cancelBtn=(TextView)convertView.findViewById(R.id.cancel_order_btn);
            holder.orderCommonBtn = (TextView) convertView.findViewById(R.id.pay_btn);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Each row needs both the outer record, for status, address, time and amounts, and its
        // nested order, for icon, category title and the deposit and settlement prices.
        final Data data = datas.get(position);
        final RunOrder order=data.order;
        Utils.displayImage(Api.IMAGE_ADDRESS + order.icon, holder.serverType);
        holder.serverName.setText(order.cate_title);
        String time = Utils.convertDate(data.dateline, "yyyy-MM-dd HH:mm");
        holder.orderTime.setText(time);
        holder.address.setText(data.addr);
        holder.orderStatus.setText(data.order_status_label);
        // Only status "0" gets a cancel button; it is hidden otherwise, which also hides it on a
        // reused view that showed it before.
        if("0".equals(data.order_status)){
            holder.cancelBtn.setVisibility(View.VISIBLE);
            holder.cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped row is kept in the shared field so the cancel reply can remove it
                    // from datas; a later tap overwrites it.
                    clickedPosition=position;
                    requestCancleOrder("client/order/cancel",data.order_id);
                }
            });
        }else {
            holder.cancelBtn.setVisibility(View.GONE);
        }

        // The button is reset to visible with the theme background before any branch runs, since a
        // reused view may still carry the grey background of a finished order.
        holder.orderCommonBtn.setVisibility(View.VISIBLE);
        holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_btn_themecolor);
        holder.orderCommonBtn.setOnClickListener(null);
        // Unpaid new orders go to OrderPayActivity with pay mode "one" and the full amount plus
        // discount; the balance branch below sends mode "two" instead.
        if ("0".equals(data.order_status)&&"0".equals(data.pay_status)) {
            holder.orderCommonBtn.setText("去支付");
            holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderPayActivity.class);
                    intent.putExtra("pay","one");
                    intent.putExtra("type","house");
                    intent.putExtra("order_id",data.order_id);
                    intent.putExtra("amount",data.amount);
                    intent.putExtra("you_hui",data.order_youhui);
                    context.startActivity(intent);
                }
            });
        } else if ("4".equals(data.order_status)) {
            holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
            holder.orderCommonBtn.setText("待结算");
        } else if("5".equals(data.order_status)&&
                Double.parseDouble(order.danbao_amount)
                <Double.parseDouble(order.jiesuan_price)){
            // Reached for status "5" when the deposit is below the settlement price, e.g. deposit
            // 100 and price 120; both are parsed with Double.parseDouble, which throws if either
            // string is null or not a number.
            holder.orderCommonBtn.setText("需补差价");
            holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, OrderPayActivity.class);
                    intent.putExtra("pay", "two");
                    intent.putExtra("type","house");
                    intent.putExtra("order_id",data.order_id);
                    // The difference is settlement minus deposit in two decimals, e.g. 120.0 - 100.0
                    // sends "20.00".
                    intent.putExtra("amount",Utils.setFormat("0.00",""+(Double.parseDouble(order.jiesuan_price)
                            -Double.parseDouble(order.danbao_amount))));
                    // The balance carries no discount, so "0.00" is passed.
                    intent.putExtra("you_hui","0.00");
                    context.startActivity(intent);
                }
            });
        }else if("5".equals(data.order_status)&&
            Double.parseDouble(order.danbao_amount)
                >=Double.parseDouble(order.jiesuan_price)){
            // A deposit that covers the price means no extra payment, so the user is only asked
            // to confirm completion.
            holder.orderCommonBtn.setText("确认完成");
            holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The row itself is not changed here; it changes only if something reloads the
                    // list on the RefreshEvent posted on success.
                    requestConfrimOrder("client/order/confirm", data.order_id);
                }
            });

        }else if("8".equals(data.order_status)&&"0".equals(data.comment_status)){
            // Completed orders not yet rated open EvaluationPeopleActivity with the order id and
            // its jifen value as "point".
            holder.orderCommonBtn.setText("去评价");
            holder.orderCommonBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   Intent intent=new Intent(context, EvaluationPeopleActivity.class);
                    intent.putExtra("type","house");
                    intent.putExtra("order_id",data.order_id);
                    intent.putExtra("point",data.jifen);
                    context.startActivity(intent);
                }
            });
        }else if("8".equals(data.order_status)&&"1".equals(data.comment_status)){
            holder.orderCommonBtn.setText("已评价");
            holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
        }else if("3".equals(data.order_status)||"-1".equals(data.order_status)){
            // Statuses "3" and "-1" end the same way as every unmatched case: a grey button
            // labelled with the server's status text and no action.
            holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
            holder.orderCommonBtn.setText(data.order_status_label);
        }else{
            holder.orderCommonBtn.setBackgroundResource(R.drawable.bg_common_btn_gray);
            holder.orderCommonBtn.setText(data.order_status_label);
        }
        // Branches without a click action have no listener, because it is cleared before the
        // branches run.
        return convertView;
    }

    private final class ViewHolder {
        private ImageView serverType;
        private TextView serverName, orderTime, address, orderStatus,cancelBtn, orderCommonBtn;
    }
    /**
     * Index into datas of the last cancel tap, read by the cancel success callback; it starts at
     * 0.
     */
    int clickedPosition;

    /**
     * Sends {"order_id": id} as the form field "data" to the given path while a loading message
     * shows. On an ApiResponse whose error is "0" it shows a toast and posts "order_pay_refresh";
     * any other error code only dismisses the loader, and the map, wechat and point callbacks do
     * nothing.
     */
    public void requestConfrimOrder(String url, String order_id) {
        final RequestParams
                params = new RequestParams((HouseKeepOrderActivity) context);
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        JSONObject object = new JSONObject();
        // A JSONException is only printed, and the request is still sent with whatever the object
        // holds.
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
                    Toast.makeText(context, "确认订单完成",
                            Toast.LENGTH_SHORT).show();
                    EventBus.getDefault().post(new RefreshEvent("order_pay_refresh"));
                }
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

            @Override
            public void onFailureOperation(String url, String msg, int code) {
                // Failure only clears the loader, with no message to the user.
                ProgressHUD.dismiss();

            }
        });
    }
    /**
     * Builds the same request body as the confirm call, then shows the loader and posts to the
     * cancel path. On success it removes the row at clickedPosition, redraws and posts
     * "house_list_refresh"; on failure it clears the loader and shows a failure toast.
     */
    private void requestCancleOrder(String url,String order_id){
        final RequestParams
                params = new RequestParams((HouseKeepOrderActivity) context);
        JSONObject object = new JSONObject();
        try {
            object.put("order_id", order_id);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(context, "正在取消订单", false);
        HttpUtil.post(url, params, new HttpOperation() {
            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                ProgressHUD.dismiss();
                if(apiResponse.error.equals("0")){
                    Toast.makeText(context,"取消订单成功",Toast.LENGTH_SHORT).show();
                    // The row is removed by index, not by order id, so the list must be unchanged
                    // between tap and reply; with rows 0 to 4 and a tap on row 2, element 2 is
                    // dropped and the old rows 3 and 4 shift to 2 and 3.
                    datas.remove(clickedPosition);
                    notifyDataSetChanged();

                    EventBus.getDefault().post(new RefreshEvent("house_list_refresh"));
                }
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

            @Override
            public void onFailureOperation(String url, String msg, int code) {
                ProgressHUD.dismiss();
                Toast.makeText(context,"取消订单失败",Toast.LENGTH_SHORT).show();
            }
        });
    }
}
