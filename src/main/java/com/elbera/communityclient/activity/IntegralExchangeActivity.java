/*
 * Lets the user exchange points for one product described by the "record_data" extra. The user
 * picks a quantity between zero and the stock with the plus and minus buttons, and the total cost
 * is shown as quantity times the unit price. A delivery address must be picked in AddressActivity,
 * which returns it through onActivityResult. Committing posts the product id, quantity and address
 * id to "client/mall/order/create". A successful reply opens RecordActivity and closes this
 * screen, and an error reply is shown in a dialog.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralExchangeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private TextView mTitleName;
    private ImageView mRecordIcon;
    private TextView mTotalPoints;
    private Button mCommit;
    private TextView mRecordNumber;
    private ImageView mRecordAdd;
    private ImageView mRecordSub;
    /**
     * Stock count parsed from data.sku and used as the upper bound for num; it stays 0 without the
     * extra, so the plus button then refuses every step.
     */
    private int remainderNUM = 0;
    private LinearLayout mSelectAdress;
    private TextView mAddressNotice;
    private LinearLayout mAddressLl;

    private TextView mBuyerAddress;
    private TextView mBuyerHouse;
    private TextView mProductTitle;
    private TextView mProductPoints;
    private String mProductName = "商品名称";
    private TextView mPoductRemainder;
    /**
     * Chosen quantity; it starts at 0 and the two buttons keep it within 0 to remainderNUM.
     */
    int num = 0;
    private Data data;
    private String mPoints;
    /**
     * Total cost shown on screen only; it is not sent with the order.
     */
    private int needPoints = 0;
    private String mProductPhoto;
    /**
     * Request code that pairs startActivityForResult in onClick with the check in
     * onActivityResult.
     */
    private int REQUEST_ADDRESS_CODE = 180;
    /**
     * The value -1 is the same as Activity.RESULT_OK, so a normal successful return from the
     * address screen matches it.
     */
    private int RESULT_ADDRESS_CODE = -1;
    /**
     * Address returned by AddressActivity; while it is null, commit only asks the user to choose
     * an address.
     */
    Data item;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_integral_exchange);
        // The extra may be absent; the default field values are then kept.
        data = (Data) getIntent().getSerializableExtra("record_data");

        if (data != null) {
            // Integer.valueOf throws NumberFormatException if sku is not a plain integer.
            remainderNUM = Integer.valueOf(data.sku);
            mProductName = data.title;
            mPoints = data.jifen;
            mProductPhoto = data.photo;
        }
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("积分兑换");
        mProductTitle = (TextView) findViewById(R.id.rv_record_title);
        mProductTitle.setText(mProductName);
        mProductPoints = (TextView) findViewById(R.id.tv_record_num);
        mProductPoints.setText(mPoints);
        mPoductRemainder = (TextView) findViewById(R.id.tv_product_remainder);
        // The int is turned into a string first, because setText(int) would treat it as a resource
        // id.
        mPoductRemainder.setText("" + remainderNUM);
        mRecordIcon = (ImageView) findViewById(R.id.iv_product_photo);
        mTotalPoints = (TextView) findViewById(R.id.tv_need_product_points);
        mBuyerAddress = (TextView) findViewById(R.id.tv_address);
        mBuyerHouse = (TextView) findViewById(R.id.tv_house);
        mRecordNumber = (TextView) findViewById(R.id.record_number);
        mRecordAdd = (ImageView) findViewById(R.id.iv_record_add);
        mRecordSub = (ImageView) findViewById(R.id.iv_record_sub);
        mCommit = (Button) findViewById(R.id.bt_commit);
        mCommit.setOnClickListener(this);
        mSelectAdress = (LinearLayout) findViewById(R.id.confirm_order_address);
        mAddressNotice = (TextView) findViewById(R.id.select_address_notice);
        mAddressLl = (LinearLayout) findViewById(R.id.ll_address);
        mSelectAdress.setOnClickListener(this);
        mRecordNumber.setText("" + num);
        mBack.setOnClickListener(this);
        mCommit.setOnClickListener(this);
        mSelectAdress.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // The stored photo path is appended to the image base address.
        Utils.displayImage(Api.IMAGE_ADDRESS + mProductPhoto, mRecordIcon);
        mRecordSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zero is the lower bound, so a tap at 0 only shows a toast.
                if (num == 0) {
                    Toast.makeText(getContext(), "不能再少啦", Toast.LENGTH_SHORT).show();
                } else {
                    num--;
                    mRecordNumber.setText("" + num);
                    // The unit price string is parsed again on each tap; for example num 3 with
                    // mPoints "50" gives 150.
                    needPoints = num * Integer.valueOf(mPoints);
                    mTotalPoints.setText("" + needPoints);
                }
            }
        });
        mRecordAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An equality test stops at the stock; with a stock of 2, taps go 0, 1, 2 and the
                // next tap shows a toast.
                if (num == remainderNUM) {
                    Toast.makeText(getContext(), "不能再加啦", Toast.LENGTH_SHORT).show();
                } else {
                    num++;
                    mRecordNumber.setText("" + num);
                    needPoints = num * Integer.valueOf(mPoints);
                    mTotalPoints.setText("" + needPoints);
                }

            }
        });

    }

    /**
     * Every value is sent as a string inside the JSON placed in the "data" form part; only commit
     * calls this, passing true so the waiting HUD appears.
     */
    private void request(final String url, String product_id, String product_number, String addr_id, boolean isFirst) {
        if (isFirst) {
            ProgressHUD.showLoadingMessage(this, "请等待...", false);
        }
        RequestParams params = new RequestParams(this);

        JSONObject obj = new JSONObject();
        try {
            obj.put("product_id", product_id);
            obj.put("product_number", product_number);
            obj.put("addr_id", addr_id);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/mall/order/create":
                ProgressHUD.dismiss();
                try {
                    // 正确的操作
                    if (apiResponse.error.equals("0")) {

                        // Finishing after starting RecordActivity takes this order form off the
                        // back stack.
                        Intent i = new Intent(this, RecordActivity.class);
                        startActivity(i);
                        finish();
                        displayToast("兑换成功");
                    } else {
                        // A non-zero error shows the server's message in a dialog, and the form
                        // stays open so the user can retry.
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

        }

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        ProgressHUD.dismiss();
        // Only codes 1003 and 1001 show a dialog; any other failure code just dismisses the HUD.
        if (code == 1003) {
            Utils.tipDialog(this,"网络可能异常,请检查网络");
        } else if (code == 1001) {
           Utils.tipDialog(this,"服务器繁忙");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must match; otherwise the address display is
        // left as it was.
        if (requestCode == REQUEST_ADDRESS_CODE && resultCode == RESULT_ADDRESS_CODE) {
            mAddressNotice.setVisibility(View.GONE);
            mAddressLl.setVisibility(View.VISIBLE);
            // The returned "address" Data provides the text in addr and house, and its addr_id is
            // sent when the order is committed.
            item = (Data) data.getSerializableExtra("address");
            mBuyerAddress.setText(item.addr);
            mBuyerHouse.setText(item.house);
        }
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm_order_address:
                i.setClass(this, AddressActivity.class);
                // The "type" extra value "integr" is passed to AddressActivity with the request.
                i.putExtra("type", "integr");
                startActivityForResult(i, REQUEST_ADDRESS_CODE);
                break;
            case R.id.bt_commit:
                if (item==null){
                    displayToast("请选择地址");
                }else {
                    // The product id comes from the intent's Data, and the quantity is sent as its
                    // decimal string.
                    request("client/mall/order/create", data.product_id, "" + num, item.addr_id,true);
                }
                break;
        }
    }
}
