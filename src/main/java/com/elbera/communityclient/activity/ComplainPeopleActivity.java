/*
 * Shows a single-choice list of five complaint reasons for an order next to a free-text box, and
 * posts the chosen reason and the text to the order complaint endpoint. initView reads the order
 * id from the "order_id" intent extra. Each tap on a list row stores that row's position in
 * CHECKED_NUM, and getComplainType maps the position back to a label. On submit, onClick validates
 * both inputs before sendComplainContent builds the JSON "data" form part and shows a loading
 * overlay. onSuccesOperation hides the overlay, then finishes the activity when the server returns
 * error "0" and otherwise shows the server's message.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.ComplainAdapter;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.LogUtils;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoScrollListView;
import com.elbera.communityclient.widget.ProgressHUD;

import org.json.JSONException;
import org.json.JSONObject;

public class ComplainPeopleActivity extends BaseActivity implements View.OnClickListener{
    private String order_id;
    private ImageView mBack;
    private TextView mTitle;
    private NoScrollListView mComplainlv;
    private ComplainAdapter adapter;
    private Button mCommit;
    private EditText mWriteContent;

    /**
     * The index of each label must match the branches in getComplainType, since the adapter shows
     * the labels in this order and the tapped position is the index.
     */
    String[] complainReson = {"服务态度差","电话打不通","未符合订单要求","压根没来给我服务","其他"};
    private int CHECKED_NUM = 6; //代表没有1、2、3、4、5项被选中

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complain);
        initView();
    }

    @Override
    protected void initView() {
        order_id = getIntent().getStringExtra("order_id");
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title_name);
        mTitle.setText("投诉");
        mWriteContent = (EditText) findViewById(R.id.et_complain_content);
        mComplainlv = (NoScrollListView) findViewById(R.id.lv_complain);
        // Single-choice mode lets the list mark one checked row; the chosen position is tracked
        // separately in CHECKED_NUM by the click listener below.
        mComplainlv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ComplainAdapter(this);
        adapter.setData(complainReson);
        mComplainlv.setAdapter(adapter);
        mComplainlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A new tap overwrites the earlier choice, so only the last tapped reason is sent.
                CHECKED_NUM = position;
                LogUtils.e("complain------",CHECKED_NUM+"");

            }
        });
        LogUtils.e("complain------",CHECKED_NUM+"");
        mCommit = (Button) findViewById(R.id.complain_commit);
        mCommit.setOnClickListener(this);

    }

    /**
     * Maps CHECKED_NUM to its label, e.g. position 3 yields "压根没来给我服务". The initial value 6
     * matches no branch, so the method returns "" and onClick rejects the submit until a row is
     * tapped.
     */
    public String getComplainType(){
        String complainType="";
        if(CHECKED_NUM==0){
            complainType="服务态度差";
        }else if(CHECKED_NUM==1){
            complainType="电话打不通";
        }else if(CHECKED_NUM==2){
            complainType="未符合订单要求";
        }else if(CHECKED_NUM==3){
            complainType="压根没来给我服务";
        }else if(CHECKED_NUM==4){
            complainType="其他";
        }
        return complainType;
    }
    public String getComplainContent(){
        // Trimmed so that input made only of whitespace counts as empty in the submit check.
        return mWriteContent.getText().toString().trim();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.complain_commit:
                // The type is checked before the content, so with neither given the user sees only
                // the complaint type toast.
                if(Utils.isEmpty(getComplainType())){
                    Toast.makeText(this,"请选择投诉类型",Toast.LENGTH_SHORT).show();
                }else if(Utils.isEmpty(getComplainContent())){
                    Toast.makeText(this,"请输入投诉内容",Toast.LENGTH_SHORT).show();
                }else{
                    sendComplainContent("client/member/order/complaint_handle",getComplainType(),getComplainContent());
                }
            default:
                break;
        }
    }

    private void sendComplainContent(String url,String complainType,String complainContent) {
        /*
        订单投诉
        post接口： client/member/order/complaint_handle
data:
～ order_id ：  订单ID
～ title：投诉项
～ content：    投诉内容
结果：
message：提示语
error:返回码
         */
        RequestParams params = new RequestParams(this);
        // The three fields are packed into one JSON string and sent as the single form field
        // "data", as the contract in the block comment above describes.
        JSONObject object = new JSONObject();
        try {
            object.put("order_id",order_id);
            object.put("title",complainType);
            object.put("content",complainContent);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        // The overlay stays up until onSuccesOperation dismisses it for the complaint URL.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            // Responses are dispatched by URL, so this string must match the one passed to
            // sendComplainContent in onClick exactly.
            case "client/member/order/complaint_handle":
                ProgressHUD.dismiss();
                try {
                    // error is compared as the string "0"; any exception in this block goes to the
                    // catch, which shows a generic error toast and saves the exception to a file.
                    if(apiResponse.error.equals("0")){
                        Toast.makeText(getContext(), "投诉完成", Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Log.e("++++++++++++", "3333333333333");
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            default:

                break;
        }

    }

}
