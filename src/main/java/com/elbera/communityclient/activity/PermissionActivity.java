/*
 * Requests the runtime permissions passed in as a string array extra and reports the outcome
 * through its result code. Callers start it with the static startActivityForResult helper.
 * onResume decides whether to request. onRequestPermissionsResult either finishes with
 * PERMISSIONS_GRANTED or shows a dialog that offers to exit (PERMISSIONS_DENIED) or to open the
 * app's system settings page. The isRequireCheck flag links these steps, so the resume right after
 * the system prompt does not ask again.
 */
package com.elbera.communityclient.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elbera.communityclient.dialog.ConfirmDialog;

/**
 * 权限申请界面：请求调用者传入的权限。全部授予时以 PERMISSIONS_GRANTED 结束，
 * 用户拒绝并选择退出时以 PERMISSIONS_DENIED 结束（SplashActivity 收到 1 后关闭）。
 */
public class PermissionActivity extends AppCompatActivity {
    public static final int PERMISSIONS_GRANTED = 0;
    public static final int PERMISSIONS_DENIED = 1;
    private static final int PERMISSION_REQUEST_CODE = 0;
    private static final String EXTRA_PERMISSIONS = "com.elbera.communityclient.permission.extra_permission";

    private CheckPermission checkPermission;
    // 是否需要检查权限（从设置页返回时重新检查，请求进行中时不检查）
    private boolean isRequireCheck;

    /**
     * Packs the permissions under EXTRA_PERMISSIONS, where getPermissions reads them back, and
     * starts this screen so the caller gets the result in onActivityResult under requestCode.
     */
    public static void startActivityForResult(Activity activity, int requestCode, String... permissions) {
        Intent intent = new Intent(activity, PermissionActivity.class);
        intent.putExtra(EXTRA_PERMISSIONS, permissions);
        ActivityCompat.startActivityForResult(activity, intent, requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkPermission = new CheckPermission(this);
        isRequireCheck = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When permissionSet returns true the system prompt is shown; otherwise the screen
        // finishes at once as granted. When the flag is false, this resume only resets it, so the
        // next resume (for example, coming back from the settings page) checks again.
        if (isRequireCheck) {
            String[] permissions = getPermissions();
            if (checkPermission.permissionSet(permissions)) {
                isRequireCheck = false;
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            } else {
                allPermissionsGranted();
            }
        } else {
            isRequireCheck = true;
        }
    }

    private String[] getPermissions() {
        return getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
    }

    private void allPermissionsGranted() {
        setResult(PERMISSIONS_GRANTED);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial sets the flag to false, so the resume that follows the prompt does not ask
        // again while the dialog is up.
        if (requestCode == PERMISSION_REQUEST_CODE && hasAllPermissionsGranted(grantResults)) {
            isRequireCheck = true;
            allPermissionsGranted();
        } else {
            isRequireCheck = false;
            showMissingPermissionDialog();
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED; an empty array counts as all granted.
     */
    private boolean hasAllPermissionsGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    // 缺少权限时提示：退出应用，或去设置页开启
    private void showMissingPermissionDialog() {
        final ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setCaption("帮助")
                .setMessage("当前应用缺少必要权限。\n请点击\"设置\"-\"权限\"打开所需权限。")
                .setNegativeButton("退出", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setResult(PERMISSIONS_DENIED);
                        finish();
                    }
                })
                .setPositiveButton("设置", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startAppSettings();
                    }
                });
        // Touching outside does not dismiss it, so the user must choose through its buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    // 打开本应用的系统设置页
    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI opens this app's own details page rather than the general settings list.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }
}
