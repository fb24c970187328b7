/*
 * Starts a payment for an order, a community bill, a cloud purchase or a coin top-up, choosing the
 * channel from the integer type passed to pay. pay stores the ids, amount and type in fields, then
 * a per-type helper posts a JSON "data" form field to a server endpoint. When the server answers
 * with error code zero, the returned DataInfos goes either to Alipay, which runs on a worker
 * thread and reports back through mHandler, or to the WeChat SDK through a filled PayReq. Balance
 * payments finish directly, and outcomes reach the caller only through OnPayListener.onFinish.
 */
package com.elbera.communityclient.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.HttpCycleContext;
import cn.finalteam.okhttpfinal.RequestParams;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.demo.PayResult;
import com.alipay.sdk.pay.demo.SignUtils;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elbera.communityclient.model.DataInfos;
import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state of one payment at a time; each pay call overwrites ids, money, type
 * and data, so overlapping payments on the same instance share these fields.
 */
public class WaiMaiPay {
    private float money;
    private ProgressDialog progressDialog;
    int type;
    private Context context;
    PayReq req;
    private OnPayListener payListener;
    private IWXAPI msgApi;
    private String ids;
    private String serial_number;

    String wechatMoney;
    /**
     * Server payload from the most recent successful request, replaced on every success.
     */
    private DataInfos data;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * results posted from the Alipay thread are handled there and the object should be built on
     * the main thread. Message 1 carries the raw Alipay result string, and message 2 carries a
     * check result that is shown as a toast.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);
                    // 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();

                        // Only status 9000 reports success to the listener; the 8000 and failure
                        // branches below show a toast and never call onFinish.
                        if (payListener != null)
                            payListener.onFinish(true);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(context, "支付结果确认中", Toast.LENGTH_SHORT)
                                    .show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT)
                                    .show();

                        }
                    }
                    break;
                }
                case 2: {
                    Toast.makeText(context, "检查结果为：" + msg.obj,
                            Toast.LENGTH_SHORT).show();
                    break;
                }

                default:
                    break;
            }
        }

        ;
    };

    /**
     * context is later cast to HttpCycleContext for requests and to Activity for Alipay, so it
     * must be both or a ClassCastException follows. The WeChat API is created here, but an app id
     * is registered only in sendPayReq, using server data.
     */
    public WaiMaiPay(Context context, OnPayListener payListener) {
        this.context = context;
        this.payListener = payListener;
        req = new PayReq();
        msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
    }

    /**
     * type picks the route: 1 to 3 pay an order by Alipay, WeChat or balance; 4 and 5 pay a
     * community bill; 6 and 7 go to the cloud endpoint; 8 and 9 top up coins by amount. Any other
     * value stores the fields and starts nothing.
     */
    public void pay(String ids, float money, int type) {
        this.ids = ids;
        this.money = money;
        this.type = type;
        Log.e("dadqwdqwd", "=" + ids);
        Log.e("dadqwdqwd", "=" + money);
        Log.e("dadqwdqwd", "=" + type);
        System.out.println("paotui_id=" + ids);
        Log.e("====money===", "" + money);
        // The cast truncates toward zero before scaling, so a money of 12.75 gives 12 and
        // wechatMoney becomes "1200".
        int wechatMoney1 = (int) (money);
        wechatMoney = "" + (wechatMoney1 * 100);
        System.out.println("wechatMoney===" + wechatMoney);

        if (type == 1) {
            doAliPay();
        } else   if (type == 2) {
            doWeChat();
        } else if (type == 3) {
            doMyMoney();
        } else if (type == 4) {
            AliPayforXQ();
        } else if (type == 5) {
            WeChatForXQ();
        } else if (type == 6) {
            AliPayforYG();
        } else if (type == 7) {
            WeChatForYG();
        } else if (type == 8) {
            AliPayforYGCZ();
        } else if (type == 9) {
            WeChatForYGCZ();
        }
    }

    /**
     * Top-up routes go through requestPayWay, which sends the amount instead of the order ids;
     * note that it takes the url first, unlike requestPay.
     */
    private void WeChatForYGCZ() {
        requestPayWay("client/payment/coin", "wxpay");

    }

    private void AliPayforYGCZ() {
        requestPayWay("client/payment/coin", "alipay");

    }

    private void WeChatForYG() {
        requestPay("wxpay", "client/payment/cloud");

    }

    private void AliPayforYG() {
        requestPay("alipay", "client/payment/cloud");

    }

    /**
     * 支付宝支付
     */
    private void doAliPay() {
        requestPay("alipay", "client/payment/order");

    }

    /**
     * 余额支付
     */
    private void doMyMoney() {
        // The code "money" falls into the else branch of requestPay's success handler, which
        // reports success without opening any payment SDK.
        requestPay("money", "client/payment/order");
    }

    /**
     * 微信支付
     */
    private void doWeChat() {
        requestPay("wxpay", "client/payment/order");

    }

    /**
     * 支付宝小区缴费
     */
    private void AliPayforXQ() {
        requestPay("alipay", "client/payment/yzbill");
    }

    /**
     * 微信小区缴费
     */
    private void WeChatForXQ() {
        requestPay("wxpay", "client/payment/yzbill");
    }

    RequestParams params;

    /**
     * Sends {"order_id": ids, "code": pay_code} as the data form field. On error "0" the response
     * data drives the SDK for alipay or wxpay. Any other error shows the server message in a
     * dialog without calling the listener, and a transport failure only dismisses the progress
     * HUD.
     */
    private void requestPay(final String pay_code, String url) {
        Log.e("==========", "type: " + type);
        //1支付宝支付  2微信支付
        if (type == 1 || type == 2) {
            // Both branches build identical params tied to context; the shared field is replaced
            // on every call.
            params = new RequestParams((HttpCycleContext) context);
        } else {
            params = new RequestParams((HttpCycleContext) context);
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("order_id", ids);
            obj.put("code", pay_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = obj.toString();
        params.addFormDataPart("data", json);
        // The HUD is non-cancelable and is dismissed only in the failure and ApiResponse
        // callbacks.
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        HttpUtil.post(url, params, new HttpOperation() {
            @Override
            public void onFailureOperation(String url, String msg, int type) {
                ProgressHUD.dismiss();
            }

            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    data = apiResponse.data;
                    if (pay_code.equals("alipay")) {

                        isAlipay(data);
                    } else if (pay_code.equals("wxpay")) {
                        isWechat(data);
                    } else {
                        // 余额支付完成
                        if (payListener != null)
                            payListener.onFinish(true);
                    }

                } else {
                    Utils.tipDialog(context, apiResponse.message);
                }
            }

            // These response overloads do nothing for this request.
            @Override
            public void onSuccesOperation(String url, MapResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, PointResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, WechatRepo apiResponse) {

            }
        });
    }

    /**
     * Sends {"code": pay_code, "amount": money} instead of an order id. If money is NaN or
     * infinite, put throws, the exception is only printed, and the request still goes out without
     * an amount. Unlike requestPay, a transport failure here also reports onFinish(false).
     */
    private void requestPayWay(String url, final String pay_code) {
        RequestParams params = new RequestParams((HttpCycleContext) context);
        JSONObject object = new JSONObject();
        try {
            object.put("code", pay_code);
            object.put("amount", money);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String json = object.toString();
        params.addFormDataPart("data", json);
        ProgressHUD.showLoadingMessage(context, "请稍等...", false);
        HttpUtil.post(url, params, new HttpOperation() {
            @Override
            public void onFailureOperation(String url, String msg, int type) {
                ProgressHUD.dismiss();
                if (payListener != null)
                    payListener.onFinish(false);
            }

            @Override
            public void onSuccesOperation(String url, ApiResponse apiResponse) {
                ProgressHUD.dismiss();
                if (apiResponse.error.equals("0")) {
                    data = apiResponse.data;
                    if (pay_code.equals("alipay")) {

                        isAlipay(data);
                    } else if (pay_code.equals("wxpay")) {

                        isWechat(data);
                    } else {
                        // 余额支付完成
                        if (payListener != null)
                            payListener.onFinish(true);
                    }

                } else {
                    Utils.tipDialog(context, apiResponse.message);
                }
            }

            @Override
            public void onSuccesOperation(String url, MapResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, PointResponse apiResponse) {

            }

            @Override
            public void onSuccesOperation(String url, WechatRepo apiResponse) {

            }
        });

    }

    /**
     * 是否使用支付宝
     *
     * @param data
     */
    public void isAlipay(DataInfos data) {
        // The Alipay string is built from server fields plus the server-supplied signature, giving
        // partner="..."&...&_input_charset="..."&sign="..."&sign_type="RSA". This path never calls
        // the local sign method.
        String orderInfo = getOrderInfo(data);
        String sign = data.sign;
        final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
                + getSignType();

        // PayTask.pay blocks until the user leaves Alipay, so it runs on a new thread and hands
        // the result string back to mHandler as message 1.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask((Activity) context);
                // 调用支付接口
                String result = alipay.pay(payInfo);
                System.out.println("获取支付结果=="+result);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * 微信支付
     *
     * @param data
     */
    public void isWechat(DataInfos data) {

        // Fills the shared req and sends it through the WeChat SDK; no onFinish call is made on
        // this path.
        genPayReq(data);

    }

    /**
     * 提示弹窗
     */
    class PayCancel implements DialogInterface.OnCancelListener {
        private Dialog dlg;

        public PayCancel(Dialog dlg) {
            this.dlg = dlg;
        }

        @Override
        public void onCancel(DialogInterface arg0) {
            // Cancelling dlg asks for confirmation: "否" shows dlg again and "是" reports
            // onFinish(false). setCancelable(false) makes the user pick one of the two.
            new AlertDialog.Builder(context).setCancelable(false)
                    .setMessage("是否放弃本次付款？")
                    .setNegativeButton("否", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dlg.show();
                        }
                    }).setPositiveButton("是", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (payListener != null)
                        payListener.onFinish(false);
                }
            }).show();
        }
    }

    /**
     * Appended after the sign parameter in isAlipay and quoted like the other order fields.
     */
    public String getSignType() {
        return "sign_type=\"RSA\"";
    }

    /**
     * 对订单信息签名
     */
    public String sign(String content) {
        // 商户私钥

        String result = SignUtils.sign(content, "");
        return result;
    }

    /**
     * Each value is wrapped in double quotes and joined with &, in this fixed order; a null field
     * is concatenated as the text null.
     */
    public String getOrderInfo(DataInfos data) {
        // 签约合作者身份ID
        String orderInfo = "partner=" + "\"" + data.partner + "\"";
        orderInfo += "&seller_id=" + "\"" + data.seller_id + "\"";

        // 商户网站唯一订单号
        orderInfo += "&out_trade_no=" + "\"" + data.out_trade_no + "\"";

        // 商品名称
        orderInfo += "&subject=" + "\"" + data.subject + "\"";

        // 商品详情
        orderInfo += "&body=" + "\"" + data.body + "\"";

        // 商品金额
        orderInfo += "&total_fee=" + "\"" + data.total_fee + "\"";

        orderInfo += "&notify_url=" + "\"" + data.notify_url + "\"";

        // 服务接口名称， 固定值
        orderInfo += "&service=" + "\"" + data.service + "\"";

        // 支付类型， 固定值
        orderInfo += "&payment_type=" + "\"" + data.payment_type + "\"";

        // 参数编码， 固定值
        orderInfo += "&_input_charset=" + "\"" + data._input_charset + "\"";
        return orderInfo;
    }

    /**
     * 发送微信支付请求
     */
    private void sendPayReq(DataInfos data) {
        Log.e("++++alipay1.appid++++", data.appid);
        // The app id comes from the server payload and is registered right before sending, so req
        // must already have been filled by genPayReq.
        msgApi.registerApp(data.appid);
        Log.e("+++++++++++", "+++++++++++");
        Log.e("+++++req++++", req + "");
        Log.e("+++++msgApi++++", msgApi + "");
        msgApi.sendReq(req);
        Log.e("1111111111111", "1111111111");
        if (payListener != null) {
        }
    }

    /**
     * 生成微信支付信息
     *
     * @param data
     */
    private void genPayReq(DataInfos data) {
        // Copies the server's prepay fields into the shared req. timestamp is converted with
        // toString, so it must not be null.
        req.appId = data.appid;
        req.partnerId = data.partnerid;
        req.prepayId = data.prepayid;
        req.nonceStr = data.noncestr;
        req.packageValue = data.wxpackage;
        req.timeStamp = data.timestamp.toString();
        req.sign = data.sign;
        Log.e("++++req.appId++++", req.appId);
        Log.e("++++req.partnerId++++", req.partnerId);
        Log.e("++++req.prepayId++++", req.prepayId);
        Log.e("++++req.nonceStr++++", req.nonceStr);
        Log.e("+++req.packageValue+++", req.packageValue);
        Log.e("++++req.sign++++", req.sign);
        sendPayReq(data);
    }

    /**
     * isSuc is true after Alipay status 9000 or a finished balance payment. It is false after a
     * cancellation confirmed in PayCancel or a failed top-up request.
     */
    public interface OnPayListener {
        public void onFinish(boolean isSuc);
    }

}
