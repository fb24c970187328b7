/*
 * Fragment version of BaseActivity without EventBus, touch handling or task cleanup. onCrash runs
 * initData in a guard that shows the generic error toast through getActivity() and saves a crash
 * file. The HttpOperation callbacks are empty defaults for subclasses to override. getHttpTaskKey
 * returns null instead of a per-instance key.
 */
package com.elbera.communityclient;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.elbera.communityclient.model.PointResponse;
import com.elbera.communityclient.model.WechatRepo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpOperation;
import com.elbera.communityclient.utils.MapResponse;
import com.elbera.communityclient.utils.MyHttpCycleContext;
import com.elbera.communityclient.utils.Utils;

import java.io.File;

public abstract class BaseFragment extends Fragment implements MyHttpCycleContext, HttpOperation {
    File file;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only delegates to Fragment; subclasses override this to supply their layout.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void onCrash() {
        try {
            initData();
        } catch (Exception e) {
            Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
            Utils.saveCrashInfo2File(e);
        }
    }

    public void initData() {
    }

    @Override
    public String getHttpTaskKey() {
        // Returns no key, unlike BaseActivity, which returns its per-instance HTTP_TASK_KEY.
        return null;
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {

    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {

    }

    @Override
    public void onSuccesOperation(String url, MapResponse apiResponse) {

    }

    @Override
    public void onSuccesOperation(String url, WechatRepo apiResponse) {

    }

    @Override
    public void onSuccesOperation(String url, PointResponse apiResponse) {

    }
}
