/*
 * Lets the user change their nickname. Confirm reads the trimmed text, rejects an empty value with
 * a toast, and otherwise posts it to the update-name endpoint. mNickName holds the submitted value
 * between the request and its reply. Only a reply with error "0" stores it locally under
 * "nickname" and closes the screen.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class ModifyNickActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private EditText mNameEt;
    private Button mConfirm;
    /**
     * The value sent in the last request; it is saved to shared preferences only after the server
     * accepts it.
     */
    private String mNickName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nick);
        initView();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("修改昵称");
        mNameEt = (EditText) findViewById(R.id.et_name);
        mConfirm = (Button) findViewById(R.id.confirm);
        mConfirm.setOnClickListener(this);

    }

    private void modifyName() {
        mNickName = mNameEt.getText().toString().trim();
        // The text is trimmed first, so input of spaces alone counts as empty and sends nothing.
        if (!Utils.isEmpty(mNickName)) {
            request("client/member/updatename", mNickName);
        } else {
            displayToast("输入不能为空");
        }
    }

    private void request(String url, String nickname) {

        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("nickname", nickname);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // The dialog is shown on every call, after the JSON is built and just before posting.
        ProgressHUD.showLoadingMessage(getContext(), "请稍等...", false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm:
                modifyName();
                break;

        }
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        switch (url) {
            case "client/member/updatename":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        // The local copy changes only on success, so a rejected name never
                        // replaces the saved one.
                        SharedPreferencesUtil.saveData(getContext(), "nickname", mNickName);
                        displayToast("修改昵称成功");
                        finish();

                    } else {
                        displayToast(apiResponse.message);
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
        // Only the dialog is dismissed; unlike the error-reply path, no message is shown, and the
        // form stays as it was.
        ProgressHUD.dismiss();
    }
}
