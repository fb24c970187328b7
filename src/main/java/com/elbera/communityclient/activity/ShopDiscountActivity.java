/*
 * Lets a customer enter a bill amount for a shop, optionally set part of it aside as not eligible
 * for discount, and see the payable amount after the shop's discount rule. The rule is fetched
 * from the server and stored in fields. The text watcher and the dialog's confirm button both
 * compute the discount from those fields. The confirm button then posts the order, and a
 * successful reply opens the payment screen. The calculation shares input_money, no_discount,
 * money and mYouHuiAmonut, so the last computation decides what is submitted.
 */
package com.elbera.communityclient.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.DiscountDialog;
import com.elbera.communityclient.model.Discount;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the back arrow, the add and update rows for the non-discount amount, and the
 * confirm button through one onClick switch keyed on view id.
 */
public class ShopDiscountActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBack;
    private TextView mTitleName;
    private String title;
    private LinearLayout mAddLl;
    private LinearLayout mUpdateLl;
    private Button mConfirmBtn;
    private String shop_id;
    private TextView mDiscountInfoTv;
    private EditText editText;
    private TextView noDiscountTv;
    /**
     * The bill amount minus the non-discount amount, which is the base the discount is computed
     * on; it stays null until the first computation runs.
     */
    private Double money;
    private String input_money;
    /**
     * Starts at "0" so the whole bill is discountable until the dialog replaces it with whatever
     * the user typed, which may be empty.
     */
    private String no_discount = "0";
    private Double noDiscontMoney;
    /**
     * The cap on the discount as a string; "0" means no cap, and any other value is parsed and
     * used as an upper bound.
     */
    private String max_youhui;
    private String discount;
    /**
     * Selects the rule kind: "0" is tiered spend-and-save using youhuis, "1" is a percentage taken
     * from discount; any other value, including null before the rules arrive, computes nothing
     * new.
     */
    private String type;
    /**
     * Keeps the last computed discount between edits; it is what the order request and the payment
     * screen receive.
     */
    private Double mYouHuiAmonut = 0.0;
    /**
     * Replaced wholesale by the server's list; each entry's m is a spend threshold and d is the
     * amount saved per multiple of it.
     */
    private List<Discount> youhuis = new ArrayList<Discount>();
    private TextView mActualPriceTv;
    private Double actualPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_discount);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        // Both extras come from the launching screen; shop_id is sent with every request this
        // screen makes.
        title = getIntent().getStringExtra("title");
        shop_id = getIntent().getStringExtra("shop_id");
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText(title);
        mAddLl = (LinearLayout) findViewById(R.id.ll_add);
        mUpdateLl = (LinearLayout) findViewById(R.id.ll_update);
        mAddLl.setOnClickListener(this);
        mUpdateLl.setOnClickListener(this);
        editText = (EditText) findViewById(R.id.et_input_money);
        noDiscountTv = (TextView) findViewById(R.id.tv_no_discount);
        mDiscountInfoTv = (TextView) findViewById(R.id.tv_discount_info);
        mActualPriceTv = (TextView) findViewById(R.id.tv_actual_price);

        mConfirmBtn = (Button) findViewById(R.id.confirm_btn);
        mConfirmBtn.setOnClickListener(this);
    }

    @Override
    public void initData() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Recomputed after every edit, so the shown price always reflects the current text
                // and the last non-discount amount.
                input_money = editText.getText().toString();
                if(!Utils.isEmpty(input_money)){
                    try {
                        if (!TextUtils.isEmpty(no_discount)) {
                            // For example, input "500" with no_discount "50" gives money 450.0; an
                            // empty no_discount leaves the full input as the base.
                            money = Double.parseDouble(input_money) - Double.parseDouble(no_discount);
                        } else {
                            money = Double.parseDouble(input_money);
                        }
                    } catch (NumberFormatException e) {
                        // Text that does not parse, such as a lone ".", shows a zero price and
                        // leaves money and the discount as they were.
                        mActualPriceTv.setText("¥0.00");
                        return;
                    }
                    if(money > 0) {//消费金额-不享受优惠金额大于0
                        if ("0".equals(type)) {//阶梯满减优惠
                            double last_youhui = 0;
                            if (youhuis.size() == 0) {//如果没有
                                mYouHuiAmonut = 0.0;
                            } else {
                                for (int i = 0; i < youhuis.size(); i++) {//遍历
                                    double man = Double.parseDouble(youhuis.get(i).m);//消费金额
                                    double jian = Double.parseDouble(youhuis.get(i).d);//优惠金额
                                    // The int cast truncates, so this counts whole multiples of
                                    // the threshold. For rules (100, 10) and (200, 25) with money
                                    // 450, the savings are 4×10=40 and 2×25=50, and the larger,
                                    // 50, wins.
                                    int tims = (int) (money / man);//商品许消费金额/满消费金额
                                    // Rules do not stack: only the single best rule's total is
                                    // kept.
                                    last_youhui = Math.max(last_youhui, tims * jian);//算出最大优惠金额
                                }
                            }
                            if (max_youhui.equals("0")) {//优惠上限
                                mYouHuiAmonut = last_youhui;
                            } else {
                                // Continuing the example, a cap of "30" lowers the 50 to 30.
                                mYouHuiAmonut = Math.min(last_youhui, Double.parseDouble(max_youhui));
                            }
                        }else if("1".equals(type)){//折扣优惠
                            // A value under 10 is read as tenths and anything else as hundredths:
                            // "8" gives (10−8)/10 = 0.2 off and "85" gives (100−85)/100 = 0.15
                            // off. Only the whole-number part from Integer.parseInt is used in the
                            // subtraction.
                            double discounts = Float.parseFloat(discount)<10 ? (10-Integer.parseInt(discount))/(double)10 : (100-Integer.parseInt(discount))/(double)100;
                            if(max_youhui.equals("0")) {//优惠上限
                                mYouHuiAmonut = (money * discounts);
                            }else{
                                mYouHuiAmonut = Math.min(money*discounts, Double.parseDouble(max_youhui));
                            }
                        }
                        // The discount is subtracted from the full input, not from money, so the
                        // non-discount part is still paid: 500 − 30 shows ¥470.00.
                        mActualPriceTv.setText("¥"+String.format("%.2f", Double.parseDouble(input_money)-mYouHuiAmonut));
                    }else{
                        // Also reached when money is exactly zero, for example when the whole bill
                        // is marked as not discountable.
                        mActualPriceTv.setText("消费金额不能小于不享受优惠金额");
                    }
                }else{
                    mActualPriceTv.setText("¥0.00");
                }
            }
        });
        // Fetches this shop's rule; the loading overlay stays up until onSuccesOperation or
        // onFailureOperation dismisses it.
        requestData( "client/shop/youhui/rule",shop_id);
    }

    /**
     * Posts shop_id and money as one JSON string in a form field named "data", the same envelope
     * the other requests use, but without showing the loading overlay.
     */
    public void request(String url,String shop_id,String money) {
        RequestParams params = new RequestParams( this);
        JSONObject object=new JSONObject();
        try {
            object.put("shop_id", shop_id);
            object.put("money", money);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data",data);
        HttpUtil.post(url, params, this);
    }

    public void requestData(String url, String shop_id){
        RequestParams params = new RequestParams(this);
        JSONObject object=new JSONObject();
        try {
            object.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data",data);
        // The false argument is passed to ProgressHUD, so the overlay is configured the same way
        // as the one in requestConfirm.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url,apiResponse);
        // Replies are routed by the url they were posted to, so these case labels must match the
        // strings passed to HttpUtil.post exactly.
        switch (url){
            case "client/shop/youhui/rule":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0"))
                    {
                     // These assignments supply every input the discount code reads. Edits made
                     // before this reply compute with the initial null and empty values.
                     mDiscountInfoTv.setText(apiResponse.data.title);
                     max_youhui = apiResponse.data.max_youhui;
                     discount = apiResponse.data.discount;
                     type = apiResponse.data.type;
                     youhuis = apiResponse.data.youhuis;
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    Toast.makeText(ShopDiscountActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/shop/youhui/order":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0"))
                    {
                        Intent intent = new Intent(this,OrderPayActivity.class);
                        intent.putExtra("type","maidan");
                        intent.putExtra("order_id",apiResponse.data.order_id);
                        // Uses the same formula as the displayed price, so the payment screen
                        // shows the amount the user saw.
                        intent.putExtra("amount",String.format("%.2f", Double.parseDouble(input_money)-mYouHuiAmonut));
                        // Concatenating a Double gives its Java text form, for example "30.0", not
                        // a two-decimal string.
                        intent.putExtra("you_hui",mYouHuiAmonut+"");
                        startActivity(intent);
                        // Closing this screen means going back from payment skips the discount
                        // form.
                        finish();
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    Toast.makeText(ShopDiscountActivity.this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int errorNo) {
        super.onFailureOperation(url,msg,errorNo);
        // Dismissing here keeps a failed request from leaving the loading overlay stuck on screen.
        ProgressHUD.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.ll_add:
                // The add row refreshes input_money and needs a bill amount before the dialog
                // opens; the update row below opens the dialog with no such check.
                input_money = editText.getText().toString();
                if(Utils.isEmpty(input_money)){
                    Utils.tipDialog(this,"请输入消费金额");
                }else{
                    showDialog();
                }
                break;
            case R.id.ll_update:
                showDialog();
                break;
            case R.id.confirm_btn:
                // Checks input_money as last read by the watcher, the add row or the dialog, not
                // the live text.
                if(Utils.isEmpty(input_money)){
                    Utils.tipDialog(this,"请输入消费金额");
                }else{
                    if(money < 0){
                        Utils.tipDialog(this,"消费金额不能小于不享受优惠金额");
                    }else {
                        // With nothing discountable, a discount left over from an earlier, larger
                        // base is cleared so it is not submitted.
                        if(money == 0){
                            mYouHuiAmonut = 0.0;
                        }
                        requestConfirm("client/shop/youhui/order");
                    }
                }

                break;
        }
    }

    /**
     * Sends the full input as amount, the current discount as youhui and the non-discount amount
     * as unyouhui; the server reply arrives in the order_id case.
     */
    public void requestConfirm(String url){
        RequestParams params = new RequestParams( this);
        JSONObject object=new JSONObject();
        try {
            object.put("shop_id", shop_id);
            object.put("amount", input_money);
            // Sent as the Double's string form, matching the you_hui extra given to the payment
            // screen.
            object.put("youhui", mYouHuiAmonut+"");
            object.put("unyouhui", no_discount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data",data);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    /**
     * Builds the dialog that sets no_discount; confirming it repeats the watcher's calculation
     * with the new value and then swaps the add row for the update row.
     */
    public void showDialog(){
        final DiscountDialog.Builder builder = new DiscountDialog.Builder(
                this);
        builder.setTitle("请输入不享受金额");
        // In this dialog the positive button is labelled as cancel and only closes it; the
        // negative button applies the entry.
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });

        builder.setNegativeButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        input_money = editText.getText().toString();
                        // The dialog's text becomes the new non-discount amount and stays in
                        // effect for later edits to the bill amount.
                        no_discount = builder.getContent();
                        Log.e("++++++++++","input_money="+input_money);
                        Log.e("++++++++++","no_discount="+no_discount);
                        if(TextUtils.isEmpty(input_money)){
                            mActualPriceTv.setText("¥0.00");
                        }else{
                            if (!TextUtils.isEmpty(no_discount)) {
                                money = Double.parseDouble(input_money) - Double.parseDouble(no_discount);
                            } else {
                                money = Double.parseDouble(input_money);
                            }
                            Log.e("++++++++++","money="+String.valueOf(money));
                            // Same tiered and percentage logic as the text watcher, so both paths
                            // give the same discount for the same inputs.
                            if(money > 0) {//消费金额-不享受优惠金额大于0
                                if ("0".equals(type)) {//阶梯满减优惠
                                    double last_youhui = 0;
                                    if (youhuis.size() == 0) {//如果没有
                                        mYouHuiAmonut = 0.0;
                                    } else {
                                        for (int i = 0; i < youhuis.size(); i++) {//遍历
                                            double man = Double.parseDouble(youhuis.get(i).m);//消费金额
                                            double jian = Double.parseDouble(youhuis.get(i).d);//优惠金额
                                            int tims = (int) (money / man);//商品许消费金额/满消费金额
                                            last_youhui = Math.max(last_youhui, tims * jian);//算出最大优惠金额
                                        }
                                    }
                                    if (max_youhui.equals("0")) {//优惠上限
                                        mYouHuiAmonut = last_youhui;
                                    } else {
                                        mYouHuiAmonut = Math.min(last_youhui, Double.parseDouble(max_youhui));
                                    }
                                }else if("1".equals(type)){//折扣优惠
                                    double discounts ;
                                    if(Float.parseFloat(discount)<10){
                                        discounts = (10-Integer.parseInt(discount))/(double)10;
                                    }else{
                                        discounts = (100-Integer.parseInt(discount))/(double)100;
                                    }
                                    Log.e("++++++++++","discounts="+discounts);
                                    Log.e("++++++++++","money="+money*discounts);
                                    Log.e("++++++++++","discounts="+Double.parseDouble(max_youhui));
                                    if(max_youhui.equals("0")) {//优惠上限
                                        mYouHuiAmonut = (money * discounts);
                                    }else{
                                        mYouHuiAmonut = Math.min(money*discounts, Double.parseDouble(max_youhui));
                                    }
                                    Log.e("++++++++++","mYouHuiAmonut="+mYouHuiAmonut);
                                }
                                mActualPriceTv.setText("¥"+String.format("%.2f", Double.parseDouble(input_money)-mYouHuiAmonut));
                            }else{
                                mActualPriceTv.setText("消费金额不能小于不享受优惠金额");
                            }
                            //view隐藏和显示
                            mAddLl.setVisibility(View.GONE);
                            // The rows change only when a bill amount is present, so with an empty
                            // amount the add row stays and the price shows zero.
                            mUpdateLl.setVisibility(View.VISIBLE);
                            noDiscountTv.setText("￥"+ no_discount);
                        }
                    }
                });

        // Nothing is computed until the user confirms, so closing the dialog leaves no_discount
        // and the shown price unchanged.
        builder.create().show();
    }



}
