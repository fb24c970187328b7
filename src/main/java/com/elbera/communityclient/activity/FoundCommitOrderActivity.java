/*
 * Builds the checkout for point-mall goods from the shared Global cart state. initData copies each
 * product with a positive count in Global.found_maps into carts, and showTotal prints the shared
 * points and cash totals. An address must come back from the address screen before commit will
 * send anything. commit snapshots the cash total, disables the button and posts the order. On
 * success the shared cart is wiped and saved before the next screen opens, so the snapshot, not
 * Global, decides whether payment is needed.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.FoundAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分商城结算：购物车（Global.productList 中 Global.found_maps 数量大于 0 的商品）、收货地址，
 * 提交 client/mall/order/create（product_id、product_number 为逗号分隔的对应列表，addr_id）。
 * 需付现金时进入 FoundOrderPayActivity，否则进入订单详情。
 */
public class FoundCommitOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code that ties the AddressActivity result back to onActivityResult; a result with
     * any other request code is ignored there.
     */
    private static final int REQUEST_ADDRESS_CODE = 180;
    private TextView mAddressTv, mTotalTv;
    private Button mCommitBtn;
    private FoundAdapter adapter;
    /**
     * Rows shown by the adapter; the same list object is handed to it in initView, so initData
     * fills it in place and then only notifies.
     */
    private List<PointItems> carts = new ArrayList<>();
    /**
     * Chosen delivery address; it stays null until the address screen returns one, and commit is
     * never reached while it is null.
     */
    private Data address;
    /**
     * Cash total formatted when the order is sent; it is kept because clearCart zeroes
     * Global.found_totalprice before the success handler decides on payment.
     */
    private String totalprice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_found_commit_order);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("确认订单");
        mTitleBack.setOnClickListener(this);
        mAddressTv = (TextView) findViewById(R.id.found_address_tv);
        mTotalTv = (TextView) findViewById(R.id.found_total_tv);
        mCommitBtn = (Button) findViewById(R.id.found_commit_btn);
        findViewById(R.id.confirm_order_address).setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        ListView listView = (ListView) findViewById(R.id.found_commit_lv);
        // When the adapter reports a change through orderTips, the shared cart is saved and the
        // totals are redrawn; the image and location arguments are not used here.
        adapter = new FoundAdapter(this, new FoundAdapter.OnGoodsListener() {
            @Override
            public void orderTips(ImageView imageView, int[] location) {
                FoundActivity.saveCart();
                showTotal();
            }
        });
        adapter.setProductList(carts);
        listView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Goods with no entry or a count of 0 in found_maps are skipped; each kept item gets its
        // count copied into item.number so its row shows it.
        for (PointItems item : Global.productList) {
            Integer number = Global.found_maps.get(item.product_id);
            if (number != null && number > 0) {
                item.number = number;
                carts.add(item);
            }
        }
        adapter.notifyDataSetChanged();
        showTotal();
    }

    private void showTotal() {
        // Both totals go through setFormat with "#.##", so 12.5 shows as 12.5, 3.456 as 3.46 and
        // 20.0 as 20.
        mTotalTv.setText(Utils.setFormat("#.##", Global.found_jifen + "") + "积分 + "
                + getString(R.string.¥) + Utils.setFormat("#.##", Global.found_totalprice + ""));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS_CODE && resultCode == RESULT_OK) {
            // The returned Data replaces any earlier choice; its contact, mobile, addr and house
            // fields fill the address label.
            address = (Data) data.getSerializableExtra("address");
            mAddressTv.setText(address.contact + "  " + address.mobile + "\n" + address.addr + address.house);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm_order_address:
                Intent i = new Intent(this, AddressActivity.class);
                i.putExtra("type", "found");
                startActivityForResult(i, REQUEST_ADDRESS_CODE);
                break;
            case R.id.found_commit_btn:
                // The address is checked before the item count, so when both are missing the user
                // is asked for the address first.
                if (address == null) {
                    displayToast("请选择地址");
                } else if (Global.found_number == 0) {
                    Toast.makeText(this, R.string.请先选择商品, Toast.LENGTH_SHORT).show();
                } else {
                    commit();
                }
                break;
        }
    }

    private void commit() {
        StringBuilder ids = new StringBuilder();
        StringBuilder numbers = new StringBuilder();
        // 按购物车的数量下单: found_maps also holds goods restored from the cache whose pages
        // weren't loaded this time, and the totals count them
        for (Map.Entry<String, Integer> item : Global.found_maps.entrySet()) {
            // Both strings are built in one pass, so position n of ids matches position n of
            // numbers; e.g. {A=2, B=0, C=1} gives ids "A,C" and numbers "2,1", in the map's
            // iteration order.
            if (item.getValue() > 0) {
                if (ids.length() > 0) {
                    ids.append(",");
                    numbers.append(",");
                }
                ids.append(item.getKey());
                numbers.append(item.getValue());
            }
        }
        totalprice = Utils.setFormat("#.##", Global.found_totalprice + "");
        // The button stays disabled until one of the HTTP callbacks runs, which keeps a second tap
        // from sending the order twice.
        mCommitBtn.setEnabled(false);
        ProgressHUD.showLoadingMessage(this, "请等待...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        // If a put throws, the trace is only printed and the request is still sent with the fields
        // added so far.
        try {
            obj.put("product_id", ids.toString());
            obj.put("product_number", numbers.toString());
            obj.put("addr_id", address.addr_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The server gets a single form field, data, holding the JSON text.
        params.addFormDataPart("data", obj.toString());
        HttpUtil.post("client/mall/order/create", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/mall/order/create":
                ProgressHUD.dismiss();
                mCommitBtn.setEnabled(true);
                // An error code of "0" means the order was created; any other code shows the
                // server message and leaves the cart as it was.
                if (apiResponse.error.equals("0")) {
                    clearCart();
                    // 商城页返回时重新加载积分和商品
                    Global.Tag = "back";
                    Intent intent = new Intent();
                    intent.putExtra("order_id", apiResponse.data.order_id);
                    // A snapshot of "0" (nothing owed in cash) parses to 0 and goes to the order
                    // detail screen; any positive amount goes to payment with that amount.
                    if (Utils.toFloat(totalprice) > 0) {
                        intent.setClass(this, FoundOrderPayActivity.class);
                        intent.putExtra("totalprice", totalprice);
                        // 订单刚创建，支付倒计时从现在开始
                        intent.putExtra("dateline", "" + System.currentTimeMillis() / 1000);
                    } else {
                        intent.setClass(this, FoundOrderDetailActivity.class);
                    }
                    startActivity(intent);
                    finish();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
                break;
        }
    }

    // 下单成功后清空购物车
    private void clearCart() {
        // Clears the map, the count and both totals together so the mall screens see an empty
        // cart; the per-item numbers are zeroed too before saveCart stores the result.
        Global.found_maps.clear();
        Global.found_number = 0;
        Global.found_totalprice = 0;
        Global.found_jifen = 0;
        for (PointItems item : Global.productList) {
            item.number = 0;
        }
        FoundActivity.saveCart();
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Any failure, whatever the url or code, hides the loading HUD and re-enables the button
        // so the user can submit again.
        ProgressHUD.dismiss();
        mCommitBtn.setEnabled(true);
        Utils.tipDialog(this, "网络可能异常,请检查网络");
    }
}
