/*
 * Table-booking form for a shop, where the shop id comes from the launching intent's extras. Date
 * and party size are picked through dialogs whose callbacks fill the shared fields, the
 * private-room toggle sets is_baoxiang, and the text fields are read only when the submit button
 * is pressed. Submission checks the required fields in a fixed order, posts them as one JSON
 * string, and on success opens the booking detail screen and closes this one.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.dialog.ChooseNumDialog;
import com.elbera.communityclient.dialog.SelectDataDialog;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DingZuoActivity extends BaseActivity implements View.OnClickListener {

    ImageView mBackIv;
    TextView mTitleTv;
    LinearLayout mChooseDataLl;
    TextView mDataTv;
    LinearLayout mChooseNumLl;
    TextView mNumberTv;
    ToggleButton mChooseRoomTb;
    EditText mContactEt;
    LinearLayout mChooseManLl;
    LinearLayout mChooseWomanLl;
    ImageView mChooseManIv;
    ImageView mChooseWomanIv;
    EditText mMobileEt;
    EditText mNoteEt;
    Button mZhanZuoBtn;

    /**
     * These fields hold the values that will be posted. yuyue_time and paidui_number stay null
     * until their dialogs report a choice.
     */
    String shop_id;//店铺id
    String yuyue_time;//预约时间
    String paidui_number;//就餐人数
    String is_baoxiang;//是否包厢
    String contact;//姓名
    String mobile;
    String note;//备注

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dingzuo);
        // The launching intent must carry an extras bundle. If shop_id is absent the field is
        // null, and org.json's put with a null value leaves the key out of the request.
        shop_id = getIntent().getExtras().getString("shop_id");
        initView();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        mChooseDataLl = (LinearLayout) findViewById(R.id.choose_data_ll);
        mDataTv = (TextView) findViewById(R.id.data_tv);
        mChooseNumLl = (LinearLayout) findViewById(R.id.choose_number_ll);
        mNumberTv = (TextView) findViewById(R.id.number_tv);
        mChooseRoomTb = (ToggleButton) findViewById(R.id.choose_room_tb);
        mContactEt = (EditText) findViewById(R.id.contact_et);
        mChooseManLl = (LinearLayout) findViewById(R.id.choose_man_ll);
        mChooseWomanLl = (LinearLayout) findViewById(R.id.choose_woman_ll);
        mChooseManIv = (ImageView) findViewById(R.id.choose_man_iv);
        mChooseWomanIv = (ImageView) findViewById(R.id.choose_woman_iv);
        mMobileEt = (EditText) findViewById(R.id.mobile_et);
        mNoteEt = (EditText) findViewById(R.id.note_et);
        mZhanZuoBtn = (Button) findViewById(R.id.zhanzuo_btn);
        mTitleTv.setText("在线订座");
        //默认选中有包厢
        mChooseRoomTb.setChecked(true);
        // The field is set by hand because setChecked runs before the listener is registered, so
        // the listener does not fire for this default.
        is_baoxiang = "1";
        mChooseRoomTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The room flag is sent as the string "1" or "0", not as a boolean.
                if (isChecked) {
                    is_baoxiang = "1";
                } else {
                    is_baoxiang = "0";
                }
            }
        });

        mZhanZuoBtn.setOnClickListener(this);
        mChooseDataLl.setOnClickListener(this);
        mChooseNumLl.setOnClickListener(this);
        mChooseManLl.setOnClickListener(this);
        mChooseWomanLl.setOnClickListener(this);
        mBackIv.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.choose_data_ll:
                //选择预约时间
                SelectDataDialog selectDataDialog = new SelectDataDialog(this, new SelectDataDialog.OnChooseDateListener() {
                    @Override
                    public void chooseData(String data, String time) {
                        mDataTv.setVisibility(View.VISIBLE);
                        mDataTv.setText(data);
                        yuyue_time = time;
                    }
                });
                selectDataDialog.show();
                // The dialog's window animation style is set right after show.
                selectDataDialog.getWindow().setWindowAnimations(R.style.dialog_animstyle);
                WindowManager windowManager2 = getWindowManager();
                Display display2 = windowManager2.getDefaultDisplay();
                // Stretches the date dialog to the full width of the default display.
                WindowManager.LayoutParams lp2 = selectDataDialog.getWindow().getAttributes();
                lp2.width = display2.getWidth();
                selectDataDialog.getWindow().setAttributes(lp2);
                break;
            case R.id.choose_number_ll:
                ChooseNumDialog chooseNumDialog = new ChooseNumDialog(this, new ChooseNumDialog.OnSelecteNumDialogListener() {
                    @Override
                    public void selecteNum(String time) {
                        // The party size arrives as a string and is stored and displayed
                        // unchanged.
                        paidui_number = time;
                        mNumberTv.setVisibility(View.VISIBLE);
                        mNumberTv.setText(time);
                    }
                });
                chooseNumDialog.show();
                break;
            case R.id.choose_man_ll:
                // The gender choice only swaps the two radio images. It is not stored in any field
                // and is not part of the request.
                mChooseManIv.setImageResource(R.mipmap.radio_checked);
                mChooseWomanIv.setImageResource(R.mipmap.radio_unchecked);
                break;
            case R.id.choose_woman_ll:
                mChooseWomanIv.setImageResource(R.mipmap.radio_checked);
                mChooseManIv.setImageResource(R.mipmap.radio_unchecked);
                break;
            case R.id.zhanzuo_btn:
                // The text fields are read at submit time, so edits made after a failed validation
                // are picked up on the next press.
                mobile = mMobileEt.getText().toString();
                contact = mContactEt.getText().toString();
                note = mNoteEt.getText().toString();
                // Checks run in order: party size, time, mobile, then name. Only the first missing
                // item is reported, and the note is optional.
                if (Utils.isEmpty(paidui_number)) {
                    ToastUtil.show(this, "请选择就餐人数！");
                    return;
                } else if (Utils.isEmpty(yuyue_time)) {
                    ToastUtil.show(this, "请选择预定时间！");
                    return;
                } else if (Utils.isEmpty(mobile)) {
                    ToastUtil.show(this, "请填写您的联系方式！");
                    return;
                } else if (Utils.isEmpty(contact)) {
                    ToastUtil.show(this, "请填写您的姓名！");
                    return;
                } else {
                    // This path string must match the case in onSuccesOperation for the reply to
                    // be handled.
                    requestDingZuo("client/yuyue/dingzuo/create");
                }
                break;
        }
    }

    private void requestDingZuo(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            obj.put("yuyue_time", yuyue_time);
            // Several server keys differ from the field names: paidui_number is sent as
            // yuyue_number and note as notice.
            obj.put("yuyue_number", paidui_number);
            obj.put("is_baoxiang", is_baoxiang);
            obj.put("notice", note);
            obj.put("contact", contact);
            obj.put("mobile", mobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/yuyue/dingzuo/create":
                try {
                    if (apiResponse.error.equals("0")) {
                        // The new booking's id from the reply is passed on so the detail screen
                        // can show this booking.
                        String dingzuo_id = apiResponse.data.dingzuo_id;
                        Intent intent = new Intent();
                        intent.setClass(DingZuoActivity.this, DingZuoDetailActivity.class);
                        // The "from" extra tells the detail screen that it was opened straight
                        // after creating a booking.
                        intent.putExtra("from", "dingzuo");
                        intent.putExtra("dingzuo_id", dingzuo_id);
                        startActivity(intent);
                        // This screen is closed after opening the detail, so going back does not
                        // return to the filled-in form.
                        finish();

                    } else {
                        ToastUtil.show(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, such as a missing data object, is
                    // caught. It is written to the crash file and shown as a generic error toast.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Failures are only passed to the base class; no message of its own is shown here.
        super.onFailureOperation(url, msg, code);
    }
}
