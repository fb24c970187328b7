/*
 * Shows a grid of service entries and opens each one either through a native route or in a web
 * page. The list comes from the constructor or from setFunction, and initData hands it to the grid
 * adapter and sets up the tap handling. On a tap, the entry's link is turned into an info string
 * by Utils. A "#" info is ignored, a native one goes to Utils.GoIntent, and anything else opens
 * WebActivity with the link and title.
 */
package com.elbera.communityclient.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.adapter.TitleGridAdapter;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.GridViewForScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lint's ValidFragment check is suppressed because of the constructor that takes a list; a
 * fragment the system re-creates uses the no-argument one, which keeps the empty default list.
 */
@SuppressLint("ValidFragment")
public class FunctionFragment extends BaseFragment {
    private GridViewForScrollView mFunctionGv;
    private TitleGridAdapter titleAdapter;
    private List<Services> function = new ArrayList<Services>();
    private boolean aNative;
    List<String> tags = new ArrayList<>();
    List<String> cates = new ArrayList<>();
    boolean[] isNative;

    public FunctionFragment() {
    }

    public FunctionFragment(List<Services> function) {
        this.function = function;
    }

    /**
     * Besides replacing the list used by the grid, also stores it in Global.function_fragment.
     */
    public void setFunction(List<Services> function) {
        this.function = function;
        Global.function_fragment = function;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_function, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        mFunctionGv = (GridViewForScrollView) view.findViewById(R.id.function_gridview);
    }

    @Override
    public void initData() {
        // Logs each entry's title only; the grid shows whatever list function holds at this
        // moment.
        for (int i = 0; i < function.size(); i++) {
            Log.e("$$$$$$$$$$$", "function=" + function.get(i).title);
        }
        // The grid is built in initData, so it reflects the list set before this call; a later
        // setFunction does not reach the adapter already created here.
        titleAdapter = new TitleGridAdapter(getActivity(), 1);
        titleAdapter.setServices(function);
        mFunctionGv.setAdapter(titleAdapter);
        mFunctionGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.e("$$$$$$$$$$$", "onItemClick=" + position);
                // getInfo parses the tapped entry's link, and toNative converts that info into the
                // form Utils.isNative tests.
                String info = Utils.getInfo(function.get(position).link);
                String nativeInfos = Utils.toNative(info);
                Log.d("nativeInfosff", "nativeInfos: " + nativeInfos);
                Log.d("nativeInfosff", "info: " + info);
                // An info of exactly "#" makes the tap do nothing.
                if (!Utils.isEmpty(info) && info.equals("#")) {
                    return;
                }
                if (Utils.isNative(nativeInfos)) {
                    // The tag from getTips is passed to GoIntent together with info, after
                    // Global.title is set to the entry's title.
                    String tag = Utils.getTips(info);
                    Log.e("$$$$$$$$$$$", "tag=" + tag);
                    Global.title = function.get(position).title;
                    Utils.GoIntent(getActivity(), info, tag);
                } else {
                    Log.e("$$$$$$$$$$$", "tag=web");
                    // Non-native links open in WebActivity with the full link as "url" and the
                    // entry title as "title".
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", function.get(position).link);
                    i.putExtra("title", function.get(position).title);
                    startActivity(i);
                }
            }
        });
    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Every failure, whatever its url or code, shows the same dialog.
        Utils.tipDialog(getActivity(), "网络异常请检查网网络");
    }
}
