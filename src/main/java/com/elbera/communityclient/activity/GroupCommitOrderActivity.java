/*
 * Lets a user pick a quantity for a group-buy item passed in through the launching Intent's
 * extras, shows the unit and running total price, and submits an order. The quantity lives in
 * nums, which starts at 1 and is capped by sku; initData derives sku from the stock type, stock
 * count and per-user limit. Every quantity change recomputes the total through totalPrice.
 * Submitting posts the shop, item, quantity and total as one JSON string to the order-create
 * endpoint behind a loading overlay, and a zero error code in the reply opens the payment screen
 * and closes this one.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class GroupCommitOrderActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBackIv;
    private TextView mTitleTv;
    private TextView mShopTitleTv;
    private TextView mPriceTv;
    private TextView mTotalTv;
    private TextView mTotalpriceTv;
    private TextView mPhoneTv;
    private TextView mCommitTv;
    private ImageView mSubIv;
    private ImageView mAddIv;
    private TextView mNumberTv;
    /**
     * Current quantity; onClick keeps it between 1 and sku.
     */
    int nums =1;

    String tuan_id;
    String shop_id;
    String price;
    String title;
    String max_buy;
    /**
     * Upper bound for nums, computed in initData; while it is 0 the add button refuses every
     * increment.
     */
    int sku;
    String sale_sku, sale_type;

    private LinearLayout mBindPhoneLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_order);

        // All extras are read as strings; price must parse as a BigDecimal, and max_buy and
        // stock_num must parse as integers, because later steps parse them.
        Intent i1=getIntent();
        tuan_id=i1.getExtras().getString("tuan_id");
        shop_id=i1.getExtras().getString("shop_id");
        price=i1.getExtras().getString("price");
        title=i1.getExtras().getString("title");
        max_buy=i1.getExtras().getString("max_buy");
        sale_sku=i1.getExtras().getString("stock_num");
        sale_type=i1.getExtras().getString("stock_type");
        Log.e("xxx",sale_sku);
        Log.e("xxx",sale_type);
        initView();
        onCrash();
    }


    @Override
    protected void initView() {
        mBackIv = (ImageView) this.findViewById(R.id.title_back);
        mTitleTv = (TextView) this.findViewById(R.id.title_name);
        mShopTitleTv = (TextView) this.findViewById(R.id.order_title);
        mPriceTv = (TextView) this.findViewById(R.id.order_price);
        mTotalTv = (TextView) this.findViewById(R.id.order_total);
        mTotalpriceTv = (TextView) this.findViewById(R.id.order_totalprice);
        mPhoneTv = (TextView) this.findViewById(R.id.order_phone);
        mCommitTv = (TextView) this.findViewById(R.id.order_commit_btn);
        mSubIv = (ImageView) this.findViewById(R.id.order_sub);
        mAddIv = (ImageView) this.findViewById(R.id.order_add);
        mNumberTv = (TextView) this.findViewById(R.id.order_number);
        mBindPhoneLl = (LinearLayout) this.findViewById(R.id.ll_bind_phone);
        mBindPhoneLl.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
        mSubIv.setOnClickListener(this);
        mAddIv.setOnClickListener(this);
        mCommitTv.setOnClickListener(this);

    }

    @Override
    public void initData() {
        mTitleTv.setText("提交订单");
        mNumberTv.setText(""+nums);
        mPriceTv.setText("¥" + price);
        mTotalTv.setText("¥" + price);
        mTotalpriceTv.setText("¥" + price);
        mShopTitleTv.setText(title);
        mPhoneTv.setText((String) SharedPreferencesUtil.getData(getContext(),"mobile",""));
        // Worked example: with stock type "1", stock_num "50" and max_buy "10", 50 > 10 so sku is
        // 10; with max_buy "0" the limit is ignored and sku is 50. For any other stock type,
        // max_buy "0" gives a fixed cap of 99, otherwise sku equals max_buy.
        if (sale_type.equals("1")){
            if(!max_buy.equals("0") && Integer.parseInt(sale_sku)>Integer.parseInt(max_buy)){
                sku =Integer.parseInt(max_buy);
            }else {
                sku =Integer.parseInt(sale_sku);
            }
        }else {
            if (max_buy.equals("0")){
                sku=99;
            }else {
                sku= Integer.parseInt(max_buy);
            }

        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                this.finish();
                break;
            case R.id.order_sub:
                // The lower bound is 1; at that point the text is reset and a toast is shown
                // instead of decrementing.
                if(nums==1){
                    mNumberTv.setText(""+nums);
                    Toast.makeText(this,"不能再减啦",Toast.LENGTH_SHORT).show();
                    break;
                }
                nums--;
                mNumberTv.setText(""+nums);
                // Both total fields show the same recomputed amount.
                mTotalTv.setText("¥" + totalPrice());
                mTotalpriceTv.setText("¥"+totalPrice());
                break;
            case R.id.order_add:
                // Stops at sku exactly; for example, sku 3 allows taps up to nums 3, after which
                // only the toast appears.
                if(nums==sku||sku==0){
                    mNumberTv.setText(""+nums);
                    Toast.makeText(this,"不能再加啦",Toast.LENGTH_SHORT).show();
                    break;
                }
                nums++;
                mNumberTv.setText(""+nums);
                mTotalTv.setText("¥" + totalPrice());
                mTotalpriceTv.setText("¥"+totalPrice());
                break;
            case R.id.ll_bind_phone:
                Intent i=new Intent(this,UserActivity.class);
                startActivity(i);
                break;
            case R.id.order_commit_btn:
                requestCommit();
                break;
        }
    }

    /**
     * Multiplies in BigDecimal, so price "9.90" times 3 gives exactly 29.70, then narrows to
     * float, so the shown text reads 29.7.
     */
    private float totalPrice(){
        return new BigDecimal(price).multiply(new BigDecimal(nums)).floatValue();
    }

    private void requestCommit(){
        RequestParams params = new RequestParams(this);
        // The whole order is sent as one JSON string in the form field "data"; price carries the
        // total, not the unit price.
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id",shop_id);
            obj.put("tuan_id",tuan_id);
            obj.put("nums",nums);
            obj.put("price",totalPrice());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data",data);
        // The overlay is dismissed by onSuccesOperation for this url or by onFailureOperation.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post("client/tuan/order/create",params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            // Only the create-order url is handled here; other urls are left to the base class
            // call above.
            case "client/tuan/order/create":
                ProgressHUD.dismiss();
                try {
                    // Error "0" means success; the payment screen receives the total recomputed
                    // from the current nums as a string and a zero discount, and this screen
                    // finishes so back navigation skips it.
                    if(apiResponse.error.equals("0")){
                        Intent i=new Intent();
                        i.setClass(this,OrderPayActivity.class);
                        i.putExtra("type","tuan");
                        i.putExtra("order_id",apiResponse.data.order_id);
                        i.putExtra("amount",""+totalPrice());
                        i.putExtra("you_hui","0.00");
                        startActivity(i);
                        this.finish();
                    }else {
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    Toast.makeText(this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // Dismisses the overlay for any failed request; no message is shown here beyond what the
        // base class does.
        ProgressHUD.dismiss();
    }
}
