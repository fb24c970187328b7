/*
 * Hosts XiaoQuHomeFragment in the window content view with no layout of its own.
 */
package com.elbera.communityclient.activity;

import android.os.Bundle;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.fragment.XiaoQuHomeFragment;

/**
 * 小区首页：链接 "xiaoqu" 打开的页面，显示 XiaoQuHomeFragment。
 */
public class XiaoQuActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new XiaoQuHomeFragment()).commit();
        }
    }

    @Override
    protected void initView() {
    }
}
