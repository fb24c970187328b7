/*
 * Takes a complaint about a shop order: the user picks one of three shop-related reasons from a
 * single-choice list and types a description. Both are posted with the order id from the
 * "order_id" intent extra to the order complaint endpoint. Row taps store the position in
 * CHECKED_NUM, which getComplainType maps to the label sent as the title. onClick validates the
 * inputs, sendComplainContent shows an overlay and posts, and onSuccesOperation hides the overlay.
 * On error "0" it finishes the screen; otherwise it shows the server's message.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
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

public class ComplainShopActivity extends BaseActivity implements View.OnClickListener{
    private String order_id;
    private ImageView mBack;
    private TextView mTitle;
    private NoScrollListView mComplainlv;
    private ComplainAdapter adapter;
    private Button mCommit;
    private EditText mWriteContent;

    /**
     * The position of each label must match the branches in getComplainType, because the adapter
     * lists them in this order.
     */
    String[] complainReson = {"商家已接单，但没送达","商家参加了活动，但没有给优惠","投诉其他"};
    /**
     * The value 5 lies outside 0–2, so getComplainType returns "" until a row is tapped.
     */
    private int CHECKED_NUM = 5; //代表没有任何项被选中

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
        mComplainlv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        adapter = new ComplainAdapter(this);
        adapter.setData(complainReson);
        mComplainlv.setAdapter(adapter);
        mComplainlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped row's index into complainReson; a later tap replaces it.
                CHECKED_NUM = position;
                LogUtils.e("complain------",CHECKED_NUM+"");

            }
        });
        LogUtils.e("complain------",CHECKED_NUM+"");
        mCommit = (Button) findViewById(R.id.complain_commit);
        mCommit.setOnClickListener(this);
    }

    /**
     * For example, position 1 yields "商家参加了活动，但没有给优惠". Any value other than 0, 1 or 2 gives "",
     * which onClick reports as no type chosen.
     */
    public String getComplainType(){
        String complainType="";
        if(CHECKED_NUM==0){
            complainType="商家已接单，但没送达";
        }else if(CHECKED_NUM==1){
            complainType="商家参加了活动，但没有给优惠";
        }else if(CHECKED_NUM==2){
            complainType="投诉其他";
        }

        return complainType;
    }
    public String getComplainContent(){
        // Trimmed so whitespace-only text fails the empty check in onClick.
        return mWriteContent.getText().toString().trim();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.complain_commit:
                // The type is checked first, so the content toast appears only once a reason is
                // chosen.
                if(Utils.isEmpty(getComplainType())){
                    Toast.makeText(this,"请选择投诉类型",Toast.LENGTH_SHORT).show();
                }else if(Utils.isEmpty(getComplainContent())){
                    Toast.makeText(this,"请输入投诉内容",Toast.LENGTH_SHORT).show();
                }else{
                    // The request goes to the same complaint endpoint as the people complaint
                    // screen, and the chosen label is carried as the title field.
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
        // The order id, title and content are sent together as one JSON string in the "data" form
        // field.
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
        // The overlay stays visible until onSuccesOperation dismisses it for this URL.
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/member/order/complaint_handle":
                ProgressHUD.dismiss();
                try {
                    // Success is the string "0" in error; any exception thrown while reading the
                    // response falls to the catch, which shows a generic toast and saves the
                    // exception to a file.
                    if(apiResponse.error.equals("0")){
                        Toast.makeText(getContext(), "投诉完成", Toast.LENGTH_SHORT).show();
                        finish();
                    }else{
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            default:

                break;
        }

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Delegates to the base handler, with no handling specific to this screen.
        super.onFailureOperation(url, msg, code);
    }
}
