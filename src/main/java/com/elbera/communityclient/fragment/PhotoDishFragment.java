/*
 * Loads one shop's album photos into a grid and opens a picture viewer when a cell is tapped.
 * initData reads the shop id from the host GoodsDetailsActivity, wires the click listener, marks
 * the fragment prepared and calls lazyLoad. lazyLoad sends requestData with type "2" only while
 * the inherited isVisible flag holds and nothing has loaded yet. The success handler stores the
 * returned items, copies each item's photo into photoList for the viewer and fills the adapter. It
 * then sets mHasLoadedOnce, so later lazyLoad calls send nothing.
 */
package com.elbera.communityclient.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.CustomerBaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.GoodsDetailsActivity;
import com.elbera.communityclient.activity.ShowPictureActivity;
import com.elbera.communityclient.adapter.GoodsDetailsAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 菜品
 */
public class PhotoDishFragment extends CustomerBaseFragment {

    private ImageView mEmptyView;
    private GridView gridView;
    private GoodsDetailsAdapter adapter;
    private String shop_id;
    private List<Data> items = new ArrayList<Data>();
    /**
     * Set once initData has found the shop id and wired the views, so lazyLoad cannot send a
     * request before they exist.
     */
    private boolean isPrepared = false;
    /**
     * Set only after a response with error "0". A failure or an error response leaves it false, so
     * a later lazyLoad sends the request again.
     */
    private boolean mHasLoadedOnce = false;
    /**
     * Photo values handed to ShowPictureActivity, in the same order as the grid items.
     */
    ArrayList<String> photoList = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_details, null);
        initView(view);
        onCrash();
        return view;
    }


    private void initView(View view) {
        mEmptyView = (ImageView) view.findViewById(R.id.iv_empty);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setEmptyView(mEmptyView);
        adapter = new GoodsDetailsAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // Throws ClassCastException unless the host activity is a GoodsDetailsActivity.
        GoodsDetailsActivity act = (GoodsDetailsActivity) getContext();
        shop_id = act.getId();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowPictureActivity.class);
                // The position is sent as a string, so tapping the third cell sends "2".
                intent.putExtra("position", "" + position);
                intent.putStringArrayListExtra("photos",photoList);// 得到所有图片

                startActivity(intent);
            }
        });

        isPrepared = true;
        lazyLoad();
    }

    public void requestData(String url,String shop_id,String type ) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("shop_id",shop_id);
            object.put("type",type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data",data);
        // The loading dialog is shown as not cancelable. The success and failure handlers both
        // dismiss it.
        ProgressHUD.showLoadingMessage(getContext(),"正在加载数据...",false);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/shop/album/item":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        // items is replaced by the response list rather than appended to.
                        items = apiResponse.data.items;
                        //获取所有图片
                        for (int i = 0; i < items.size(); i++) {
                            photoList.add(items.get(i).photo);
                        }
                        adapter.setDatas(items);
                        adapter.notifyDataSetChanged();
                        mHasLoadedOnce = true;
                    } else {
                        Toast.makeText(getContext(), apiResponse.message, Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        ProgressHUD.dismiss();
        super.onFailureOperation(url, msg, code);
    }

    @Override
    protected void lazyLoad() {
        // All three conditions must hold: the fragment is visible, it has been prepared, and no
        // successful load has happened yet.
        if (isVisible && !mHasLoadedOnce && isPrepared) {
            requestData("client/shop/album/item", shop_id, "2");
        }
    }
}
