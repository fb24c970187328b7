/*
 * Shows the settings screen and handles its actions: image-cache size and clearing, a
 * push-notification toggle, navigation to other screens, a support call, and an update check. The
 * update path runs from a click through an HTTP post, then into onSuccesOperation, which compares
 * versions and may open a dialog that starts DownloadService. The version, download link and intro
 * fields are written by the check and later read by that dialog, so the dialog only has data after
 * a successful check.
 */
package com.elbera.communityclient.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.DownloadService;
import com.elbera.communityclient.R;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.FileUtil;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;

import java.io.File;
import java.text.DecimalFormat;

/**
 * Registers itself as the single click listener for the back arrow and every settings row, and
 * onClick tells them apart by view id.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBack;
    private TextView mTitleName;
    private LinearLayout mSuggestLl;
    private LinearLayout mAboutMeLl;
    private LinearLayout mContactServer;
    private LinearLayout mShareLl;
    private LinearLayout mClearCach;
    private LinearLayout mUpdate;
    private TextView mVersionTv;
    private TextView mCach;
    private ToggleButton mJbush;
    private SharedPreferences sharedPreferences;

    /**
     * Filled only by a successful update check. showUpdateDialog reads the download link and intro
     * text from these fields.
     */
    private String mVersion;
    private String mDownUrl;
    private String mStaffInfo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initView();
    }

    @Override
    protected void initView() {
        // The "SettingData" file is private to the app and holds the push flag under the key
        // "isJphsh".
        sharedPreferences = this.getSharedPreferences("SettingData", MODE_PRIVATE);
        File cacheFile = ImageLoader.getInstance().getDiskCache().getDirectory();
        // The pattern always prints two decimals, so a size of 0.5 shows as "0.50MB" and 3 shows
        // as "3.00MB".
        DecimalFormat df = new DecimalFormat("#0.00");
        mCach = (TextView) findViewById(R.id.tv_cach);
        mCach.setText(df.format(FileUtil.getDirSize(cacheFile))+"MB");
        mBack = (ImageView) findViewById(R.id.title_back);
        mBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("设置");
        mSuggestLl = (LinearLayout) findViewById(R.id.ll_suggest);
        mSuggestLl.setOnClickListener(this);
        mAboutMeLl = (LinearLayout) findViewById(R.id.ll_about_me);
        mAboutMeLl.setOnClickListener(this);
        mContactServer = (LinearLayout) findViewById(R.id.ll_contact_server);
        mContactServer.setOnClickListener(this);
        mShareLl = (LinearLayout) findViewById(R.id.ll_share);
        mShareLl.setOnClickListener(this);
        mClearCach = (LinearLayout) findViewById(R.id.ll_clear_cach);
        mClearCach.setOnClickListener(this);
        mUpdate = (LinearLayout) findViewById(R.id.ll_update);
        mUpdate.setOnClickListener(this);

        mJbush = (ToggleButton) findViewById(R.id.jpush_tb);
        // The stored flag is overwritten with the SDK's current push state before it is read, so
        // the toggle always starts from the real state and not from an earlier saved value.
        sharedPreferences.edit().putBoolean("isJphsh", !JPushInterface.isPushStopped(this)).commit();
        mJbush.setChecked(sharedPreferences.getBoolean("isJphsh", !JPushInterface.isPushStopped(this)));
        // Each change saves the new flag and then resumes or stops push, keeping the preference
        // and the SDK state in step.
        mJbush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                sharedPreferences.edit().putBoolean("isJphsh", isChecked).commit();
                if(isChecked) {
                    JPushInterface.resumePush(SettingActivity.this);
                }else {
                    JPushInterface.stopPush(SettingActivity.this);
                }

            }

        });

        mVersionTv = (TextView) findViewById(R.id.tv_version_code);
        mVersionTv.setText(getVersionName());

    }

    @Override
    public void onClick(View v) {
        // A single Intent is created for every click, but only the navigation branches use it.
        Intent i = new Intent();
        switch (v.getId()){
            case R.id.title_back:
                finish();
                break;
            case R.id.ll_clear_cach:
                ImageLoader.getInstance().clearDiscCache();
                // The label is reset to a fixed zero string instead of measuring the directory
                // again after clearing.
                mCach.setText("0.00MB");
                break;
            case R.id.ll_suggest:
                i.setClass(this,SuggestActivity.class);
                startActivity(i);
                break;
            case R.id.ll_contact_server:
                // The confirmation text and the number come from resources and Global, and the
                // dialing behaviour lives in Utils.dialPhone.
                Utils.dialPhone( this,getString(R.string.你确定要拨打客服电话),Global.clientPhone);
                break;
            case R.id.ll_update:
                requstUpdate("client/app/checkupgrade");
                break;
            case R.id.ll_about_me:
                i.setClass(this,AboutMeActivity.class);
                startActivity(i);
                break;
            case R.id.ll_share:
                i.setClass(this,ShareActivity.class);
                i.putExtra("share","setting");
                startActivity(i);
                break;
        }
    }


    /**
     * Passes this activity as the callback, so the reply comes back through onSuccesOperation with
     * the same url string. That string must match the case label there, or the reply is ignored.
     */
    public void requstUpdate(String url){
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url,params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse response) {
        super.onSuccesOperation(url, response);
        switch (url){
            case "client/app/checkupgrade":
                try {
                    // Only an error code of "0" is handled. Any other code does nothing here
                    // beyond what the superclass does.
                    if(response.error.equals("0")) {
                        mVersion = response.data.waimai_version;
                        mDownUrl = response.data.waimai_download;
                        mStaffInfo = response.data.waimai_intro;

                        // The dialog opens only when compareVersion returns a negative value for
                        // the installed name against the server version. Any other result shows
                        // the up-to-date toast.
                        if (Utils.compareVersion(getVersionName(), mVersion) < 0) {
                            showUpdateDialog();
                        } else {
                            Toast.makeText(getContext(), R.string.已是最新版本, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
               break;
        }
    }

    @Override
    public String getVersionName(){
        PackageManager pm = getPackageManager();
        PackageInfo info = null;
        String versionName = "";
        try {
            info = pm.getPackageInfo(getContext().getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    protected void showUpdateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本");
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
            }
        });
        // The message is the intro text stored by the last successful check.
        builder.setMessage(mStaffInfo);
        builder.setPositiveButton("立刻升级", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The download service starts only when external storage reports MEDIA_MOUNTED.
                // Otherwise a toast is shown and nothing is downloaded.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Intent intent = new Intent(SettingActivity.this,
                            DownloadService.class);
                    // The service gets the link under the "url" extra.
                    intent.putExtra("url", mDownUrl);
                    startService(intent);

                } else {
                    Toast.makeText(SettingActivity.this, R.string.请安装上在试,
                            Toast.LENGTH_SHORT).show();

                }
            }
        });
        builder.setNegativeButton("下次再说", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
