/*
 * Builds and submits a house-keeping or repair order, then sends the user either to pay a deposit
 * or to the order details. The caller's extras fill the service card and fix the category. The
 * address comes back through onActivityResult and the time comes from RepairSelectTimeDialog. The
 * worker is either fixed at entry from Global or chosen on RepairChooseMasterActivity, which
 * answers through Global flags that onResume reads. commit posts everything to the create endpoint
 * chosen by from, and onSuccesOperation routes on the returned amount.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.RepairSelectTimeDialog;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家政/维修下单。extras："from"（"house" 为家政，其余为维修）、"type"（"Map" 从地图下单，可选择师傅；
 * "service" 从师傅详情下单，师傅为 Global.staff_id / Global.detail）、cate_id、title、icon、photo、
 * start、info、price。提交 client/house/order/create 或 client/weixiu/order/create，成功后支付定金。
 */
public class RepairComfirmOrderActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code for the address list; onActivityResult accepts a result only for this code
     * together with RESULT_OK.
     */
    private static final int REQUEST_ADDRESS_CODE = 180;
    private String from, type, cate_id;
    /**
     * addr_id and fuwu_time stay null until chosen, and submitting is blocked while either is
     * empty. staff_id starts empty, which is what the order sends for system assignment.
     */
    private String addr_id, fuwu_time, staff_id = "";
    private TextView mAddressTv, mTimeTv, mMasterTv;
    private EditText mIntroEt;
    private Button mCommitBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repair_confirm_order);
        Intent i = getIntent();
        from = i.getStringExtra("from");
        type = i.getStringExtra("type");
        cate_id = i.getStringExtra("cate_id");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("确认订单");
        mTitleBack.setOnClickListener(this);
        mAddressTv = (TextView) findViewById(R.id.repair_address_tv);
        mTimeTv = (TextView) findViewById(R.id.repair_time_tv);
        mMasterTv = (TextView) findViewById(R.id.repair_master_tv);
        mIntroEt = (EditText) findViewById(R.id.repair_intro_et);
        mCommitBtn = (Button) findViewById(R.id.repair_commit_btn);
        findViewById(R.id.confirm_order_address).setOnClickListener(this);
        mTimeTv.setOnClickListener(this);
        mCommitBtn.setOnClickListener(this);
        // 清掉其他页面留下的返回标记，onResume 只读本页打开的选择师傅页的结果
        Global.isBack = false;
        Global.isHongBao = false;
    }

    @Override
    public void initData() {
        Intent i = getIntent();
        String photo = i.getStringExtra("photo");
        // The photo extra takes priority over the icon extra; either one is appended to
        // Api.IMAGE_ADDRESS.
        Utils.displayImage(Api.IMAGE_ADDRESS + (Utils.isEmpty(photo) ? i.getStringExtra("icon") : photo),
                (ImageView) findViewById(R.id.repair_icon_iv));
        ((TextView) findViewById(R.id.repair_title_tv)).setText(i.getStringExtra("title"));
        ((TextView) findViewById(R.id.repair_price_tv)).setText("计费方式：" + i.getStringExtra("price"));
        ((TextView) findViewById(R.id.repair_start_tv)).setText("服务费用：" + i.getStringExtra("start") + "元起");
        ((TextView) findViewById(R.id.repair_info_tv)).setText(i.getStringExtra("info"));
        // Only the "service" entry fixes the worker. Every other type shows system assignment and
        // makes the label clickable to open the chooser.
        if ("service".equals(type)) {
            // 从师傅详情页进入，师傅已选定
            staff_id = Global.staff_id;
            mMasterTv.setText(Global.detail.name);
        } else {
            mMasterTv.setText("系统指派");
            mMasterTv.setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 选择师傅页经 Global 返回：isBack 为选中某人，isHongBao 为交给系统指派
        if (Global.isBack) {
            Global.isBack = false;
            // Copies the chosen worker id and shows the name and phone. Each flag is reset, so a
            // later resume does not apply the same choice twice.
            staff_id = Global.staff_id;
            mMasterTv.setText(Global.name + "  " + Global.mobile);
        } else if (Global.isHongBao) {
            Global.isHongBao = false;
            // An empty staff_id sends the order for system assignment.
            staff_id = "";
            mMasterTv.setText("系统指派");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS_CODE && resultCode == RESULT_OK) {
            // The address page returns a Data object under "address". addr_id goes into the order;
            // the other fields are only displayed.
            Data item = (Data) data.getSerializableExtra("address");
            addr_id = item.addr_id;
            mAddressTv.setText(item.contact + "  " + item.mobile + "\n" + item.addr + item.house);
        }
    }

    @Override
    public void onClick(View v) {
        // One Intent is created for every click, and only the branches that open a screen use it.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm_order_address:
                i.setClass(this, AddressActivity.class);
                i.putExtra("type", "order");
                startActivityForResult(i, REQUEST_ADDRESS_CODE);
                break;
            case R.id.repair_master_tv:
                i.setClass(this, RepairChooseMasterActivity.class);
                i.putExtra("from", from);
                i.putExtra("cate_id", cate_id);
                startActivity(i);
                break;
            case R.id.repair_time_tv:
                showTimeDialog();
                break;
            case R.id.repair_commit_btn:
                // The checks run in this order: login, then address, then time. Only the first one
                // that fails is reported.
                if (Utils.isEmpty((String) SharedPreferencesUtil.getData(getContext(), "token", ""))) {
                    Utils.getLogin(getContext());
                } else if (Utils.isEmpty(addr_id)) {
                    Toast.makeText(this, "请先选择地址!", Toast.LENGTH_SHORT).show();
                } else if (Utils.isEmpty(fuwu_time)) {
                    Toast.makeText(this, "请选择服务时间", Toast.LENGTH_SHORT).show();
                } else {
                    commit();
                }
                break;
        }
    }

    private void showTimeDialog() {
        RepairSelectTimeDialog timeDialog = new RepairSelectTimeDialog(this, new RepairSelectTimeDialog.OnSelectTimeDialogListener() {
            @Override
            public void selectTime(String time, Long date) {
                // Joins the dialog's day, formatted as yyyy-MM-dd, with the trimmed time slot. The
                // label is then converted with the pattern yyyy-MM-dd HH:mm into the value sent as
                // fuwu_time.
                String label = Utils.convertDate(date, "yyyy-MM-dd") + " " + time.trim();
                mTimeTv.setText(label);
                fuwu_time = Utils.convertTime(label, "yyyy-MM-dd HH:mm");
            }
        });
        timeDialog.setCanceledOnTouchOutside(true);
        timeDialog.show();
        // Widening the window after show() makes the dialog span the full screen width.
        WindowManager.LayoutParams p = timeDialog.getWindow().getAttributes();
        p.width = getWindowManager().getDefaultDisplay().getWidth();
        timeDialog.getWindow().setAttributes(p);
    }

    private void commit() {
        // Disabled together with the loading overlay so a second tap cannot post a second order.
        // Both are restored in onSuccesOperation and in onFailureOperation.
        mCommitBtn.setEnabled(false);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("cate_id", cate_id);
            obj.put("staff_id", staff_id);
            obj.put("addr_id", addr_id);
            obj.put("fuwu_time", fuwu_time);
            obj.put("intro", mIntroEt.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        params.addFormDataPart("data", obj.toString());
        // onSuccesOperation recognises the reply by comparing its URL with the same getCreateApi()
        // value.
        HttpUtil.post(getCreateApi(), params, this);
    }

    /**
     * Any from value other than "house", null included, counts as repair.
     */
    private boolean isHouse() {
        return "house".equals(from);
    }

    private String getCreateApi() {
        return isHouse() ? "client/house/order/create" : "client/weixiu/order/create";
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        if (url.equals(getCreateApi())) {
            ProgressHUD.dismiss();
            mCommitBtn.setEnabled(true);
            try {
                if (apiResponse.error.equals("0")) {
                    Toast.makeText(this, "下单成功", Toast.LENGTH_SHORT).show();
                    // amount is turned into text and parsed with Utils.toFloat. A positive value
                    // such as 50 opens payment with pay "one" and no discount, while 0 opens the
                    // matching order details page directly.
                    String amount = apiResponse.data.amount + "";
                    Intent i = new Intent();
                    i.putExtra("order_id", apiResponse.data.order_id);
                    if (Utils.toFloat(amount) > 0) {
                        // 先支付定金
                        i.setClass(this, OrderPayActivity.class);
                        i.putExtra("pay", "one");
                        i.putExtra("type", isHouse() ? "house" : "weixiu");
                        i.putExtra("amount", amount);
                        i.putExtra("you_hui", "0.00");
                    } else {
                        i.setClass(this, isHouse() ? HouseKeepOrderDetailsActivity.class : RepairOrderDetailsActivity.class);
                    }
                    startActivity(i);
                    // Finishes so that pressing back on the next page does not return to an order
                    // that has already been placed.
                    finish();
                } else {
                    Utils.tipDialog(this, apiResponse.message);
                }
            } catch (Exception e) {
                Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                Utils.saveCrashInfo2File(e);
            }
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Every failure hides the overlay and re-enables the button, so the user can submit again.
        ProgressHUD.dismiss();
        mCommitBtn.setEnabled(true);
        Utils.tipDialog(this, "网络异常请检查网网络");
    }
}
