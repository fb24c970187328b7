/*
 * Runs the account screen, showing the nickname, phone and avatar read from shared preferences.
 * Taps lead to the edit screens, to avatar upload, to binding or unbinding WeChat, or to logout.
 * An avatar change starts either a camera capture or the photo picker from a popup;
 * onActivityResult resolves the chosen file into the path field, and request uploads it as
 * multipart form data. Network calls go through HttpUtil.post with this activity as receiver, and
 * onSuccesOperation matches each reply by its action string. Bind state lives in Global.wx_type,
 * where "1" means bound.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.MyApplication;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.PhotoPickerIntent;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.SelectPicPopupWindow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UserActivity extends BaseActivity implements View.OnClickListener {
    public static final int PHOTOZOOM_REQUEST_CODE = 0;
    /**
     * These request codes tag the camera and picker launches so onActivityResult can tell their
     * results apart.
     */
    public static final int PHOTOTAKE_REQUEST_CODE = 1;
    public static final int REQUEST_PHOTO_PICKER_CODE = 3;
    private ImageView mBack;
    private TextView mTitleName;
    private Button mConfrim;
    private RelativeLayout mModifyNickRl;
    private RelativeLayout mModifyPhoneRl;
    private RelativeLayout mModifyPasswordRl;
    private RelativeLayout mModifyHeadRl;
    private RelativeLayout mBindRl;
    private TextView mWeixinbindTv;
    private ImageView mHead;
    private TextView mNickName;
    private TextView mPhone;
    SelectPicPopupWindow menuWindow;
    /**
     * photoSaveName and photoSavePath together name the camera output file; they must stay
     * unchanged between launching the camera and onActivityResult, which rebuilds the path from
     * them.
     */
    private String photoSaveName;
    private String photoSavePath;
    /**
     * path holds the local file to upload; onActivityResult sets it and request reads it, so it
     * must be set before request runs.
     */
    private String path;
    /**
     * Starts as an empty list so the size check in onActivityResult works before any picker result
     * has arrived.
     */
    private List<String> photos = new ArrayList<>();
    private IWXAPI msgApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("账户信息");
        mModifyPasswordRl = (RelativeLayout) findViewById(R.id.rl_modify_passord);
        mModifyPasswordRl.setOnClickListener(this);
        mModifyNickRl = (RelativeLayout) findViewById(R.id.rl_modify_nick);
        mModifyNickRl.setOnClickListener(this);
        mModifyPhoneRl = (RelativeLayout) findViewById(R.id.rl_modify_phone);
        mModifyPhoneRl.setOnClickListener(this);
        mConfrim = (Button) findViewById(R.id.exit_login);
        mConfrim.setOnClickListener(this);
        mModifyHeadRl = (RelativeLayout) findViewById(R.id.rl_head);
        mModifyHeadRl.setOnClickListener(this);
        mBindRl = (RelativeLayout) findViewById(R.id.rl_bind);
        mBindRl.setOnClickListener(this);
        mWeixinbindTv = (TextView) findViewById(R.id.arrow_into_weixin);
    }

    @Override
    public void initData() {
        // Creates takeout/cache under the external storage root, the same directory photoSavePath
        // names with a trailing slash so a file name can be appended directly.
        File file = new File(Environment.getExternalStorageDirectory(), "takeout/cache");
        if (!file.exists()) {
            file.mkdirs();
        }
        photoSaveName = System.currentTimeMillis() + ".png";
        photoSavePath = Environment.getExternalStorageDirectory() + "/takeout/cache/";
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Views and texts are refreshed on every resume, so a nickname or phone changed in
        // ModifyNickActivity or ModifyPhoneActivity appears once the user comes back.
        mHead = (ImageView) findViewById(R.id.head);
        mNickName = (TextView) findViewById(R.id.name);
        mNickName.setText((String) SharedPreferencesUtil.getData(getContext(), "nickname", ""));
        mPhone = (TextView) findViewById(R.id.phone);
        mPhone.setText((String) SharedPreferencesUtil.getData(getContext(), "mobile", ""));
        String head = (String) SharedPreferencesUtil.getData(UserActivity.this, "face", "");
        // A stored face value starting with "http:" is used as a full URL; anything else is
        // treated as relative, so a stored "face/1.png" loads from Api.IMAGE_ADDRESS followed by
        // "face/1.png".
        if (head.startsWith("http:")) {
            Utils.displayImage(head, mHead);
        } else {
            Utils.displayImage(Api.IMAGE_ADDRESS + SharedPreferencesUtil.getData(getContext(), "face", ""), mHead);
        }

        //绑定了微信
        if (Global.wx_type.equals("1")) {
            // Only the bound label is set here; the unbind reply in onSuccesOperation sets the
            // unbound text.
            mWeixinbindTv.setText("已绑定");
        }
    }

    /**
     * Handles the two buttons of the avatar popup; menuWindow is created in onClick before the
     * popup is shown, so it exists when this runs.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    menuWindow.dismiss();
                    Intent intent;
                    // A fresh timestamp name per capture keeps each photo in its own file, and
                    // onActivityResult later rebuilds the same path from these fields.
                    photoSaveName = System.currentTimeMillis() + ".png";
                    Uri imageUri = null;
                    File file = new File(photoSavePath, photoSaveName);
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // From Android 7.0 a file URI handed to another app throws
                    // FileUriExposedException, so a FileProvider content URI with read and write
                    // grants is used; its authority must match a provider declared as package name
                    // plus ".fileprovider".
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        imageUri = FileProvider.getUriForFile(UserActivity.this, getPackageName() + ".fileprovider", file);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        imageUri = Uri.fromFile(file);
                    }
                    intent.putExtra("orientation", 0);

                    // EXTRA_OUTPUT makes the camera write the full image to that file instead of
                    // returning a thumbnail in the result intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                    startActivityForResult(intent, PHOTOTAKE_REQUEST_CODE);
                    break;
                case R.id.btn_pick_photo:
                    menuWindow.dismiss();
                    PhotoPickerIntent picker = new PhotoPickerIntent(UserActivity.this);
                    // Limits the picker to one photo, matching onActivityResult, which uploads
                    // only the first entry.
                    picker.setPhotoCount(1);
                    startActivityForResult(picker, REQUEST_PHOTO_PICKER_CODE);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        // One Intent is built up front and given a target class only by the navigation cases.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.rl_head:
                menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
                menuWindow.showAtLocation((View) this.findViewById(R.id.title), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
            case R.id.rl_modify_nick:
                intent.setClass(this, ModifyNickActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_modify_phone:
                intent.setClass(this, ModifyPhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.rl_bind:
                // The row toggles: when bound it asks the server to unbind, otherwise it starts an
                // authorization request with the snsapi_userinfo scope through msgApi.
                if (Global.wx_type.equals("1")) {
                    requestUnBind();
                } else {
                    ProgressHUD.showLoadingMessage(this, "正在跳转...", false);
                    Global.WX_TAG = "Bind";
                    //先到微信授权界面
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "wechat_sdk_demo_test";
                    msgApi.sendReq(req);
                }
                break;
            case R.id.rl_modify_passord:
                intent.setClass(this, ModifyPassWdActivity.class);
                startActivity(intent);
                break;
            case R.id.exit_login:
                // Logout clears stored preferences, the cookie string and the token, and resets
                // wx_type to "0", so code reading these globals sees a signed-out, unbound state.
                SharedPreferencesUtil.cleanData(UserActivity.this);
                MyApplication.cookieStore = "";
                Global.token = null;
                Global.wx_type = "0";
                finish();
                break;
        }
    }

    /**
     * 解除绑定
     */
    private void requestUnBind() {
        // Sends no form fields; the reply comes back to onSuccesOperation under the same action
        // string.
        RequestParams requestParams = new RequestParams();
        ProgressHUD.showLoadingMessage(this, "正在解绑...", false);
        HttpUtil.post("client/member/nobindweixin", requestParams, UserActivity.this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The camera branch requires RESULT_OK and compresses the captured file in place, since
        // source and target are the same path.
        if (requestCode == PHOTOTAKE_REQUEST_CODE && resultCode == RESULT_OK) {
            path = photoSavePath + photoSaveName;
            Utils.compressPicture(path, path);
            request("client/member/updateface");
        } else if (requestCode == REQUEST_PHOTO_PICKER_CODE) {
            // data is null when the picker returns no intent, so the list is replaced only when a
            // result intent is present.
            if (data != null) {
                photos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            }
            if (photos.size() > 0) {
                // Only the first selected photo is used; compressedCopy writes a compressed copy,
                // and path points at that copy rather than at the original.
                path = Utils.compressedCopy(this, photos.get(0), 0).getPath();
                request("client/member/updateface");
            }
        }
    }

    public void request(String action) {
        RequestParams requestParams = new RequestParams();
        // The file at path is attached as a multipart part named "face".
        requestParams.addFormDataPart("face", new File(path));
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post(action, requestParams, UserActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSuccesOperation(String action, ApiResponse response) {
        // The base handler runs first; each case then dismisses the loading HUD before inspecting
        // the response, and an error value of "0" means success.
        super.onSuccesOperation(action, response);
        switch (action) {
            case "client/member/updateface":
                ProgressHUD.dismiss();
                try {
                    if (response.error.equals("0")) {
                        displayToast("上传成功");
                        finish();
                    } else {
                        Utils.tipDialog(UserActivity.this, response.message);
                    }
                } catch (Exception e) {
                    // Any exception while reading the response, such as a null error field, shows
                    // a generic toast and is passed to Utils.saveCrashInfo2File.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/nobindweixin":
                ProgressHUD.dismiss();
                try {
                    if (response.error.equals("0")) {
                        // A non-zero error on unbind only dismisses the HUD; on success the global
                        // flag, the label and the stored wxbind value are updated together.
                        Global.wx_type = "0";
                        displayToast("解绑成功");
                        mWeixinbindTv.setText("未绑定");
                        SharedPreferencesUtil.saveData(getContext(), "wxbind", "wxbind");
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }
}
