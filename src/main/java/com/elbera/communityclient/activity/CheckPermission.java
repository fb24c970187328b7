/*
 * Checks runtime permissions; permissionSet returns true as soon as one of the given permissions
 * is denied, and false when all are granted or none are passed.
 */
package com.elbera.communityclient.activity;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

/**
 * 检查权限：permissionSet 在任一权限未授予时返回 true。
 */
public class CheckPermission {
    private final Context context;

    public CheckPermission(Context context) {
        // Keeps the application context, so the checker holds no reference to an activity.
        this.context = context.getApplicationContext();
    }

    // 判断权限集合中是否有缺少的权限
    public boolean permissionSet(String... permissions) {
        for (String permission : permissions) {
            if (isLackPermission(permission)) {
                return true;
            }
        }
        return false;
    }

    // 判断是否缺少某个权限
    private boolean isLackPermission(String permission) {
        // Only PERMISSION_DENIED counts as lacking.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED;
    }
}
