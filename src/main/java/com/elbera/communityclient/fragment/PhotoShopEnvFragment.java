/*
 * Loads one shop's album photos with type "1" into a grid and opens a picture viewer when a cell
 * is tapped. Unlike the dish grid, all setup happens in initView during onCreateView: the shop id
 * lookup, the adapter, the click listener and the prepared flag. initView then calls lazyLoad,
 * which sends the request only while the inherited isVisible flag holds, the fragment is prepared
 * and nothing has loaded yet. The success handler stores the items, collects each photo into
 * photoList and sets mHasLoadedOnce, which stops further requests.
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

public class PhotoShopEnvFragment extends CustomerBaseFragment {
    private ImageView mEmptyView;
    private GridView gridView;
    private GoodsDetailsAdapter adapter;
    private String shop_id;
    private List<Data> items = new ArrayList<Data>();
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce = false;
    ArrayList<String> photoList = new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_details, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // Throws ClassCastException unless the host activity is a GoodsDetailsActivity.
        GoodsDetailsActivity act = (GoodsDetailsActivity) getContext();
        shop_id = act.getId();
        mEmptyView = (ImageView) view.findViewById(R.id.iv_empty);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        gridView.setEmptyView(mEmptyView);
        adapter = new GoodsDetailsAdapter(getActivity());
        // When the view is rebuilt after a successful load, the new adapter is seeded from the
        // kept items, because lazyLoad will not send the request again.
        if (mHasLoadedOnce) {
            adapter.setDatas(items);
        }
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowPictureActivity.class);
                // The position is sent as a string, so tapping the first cell sends "0".
                intent.putExtra("position", "" + position);
                intent.putStringArrayListExtra("photos",photoList);// 得到所有图片

                startActivity(intent);
            }
        });
        // The prepared flag is set only after the views and shop id exist. Calling lazyLoad right
        // away covers the case where the fragment is already visible.
        isPrepared = true;
        lazyLoad();
    }

    public void requestData(String url, String shop_id, String type) {
        RequestParams params = new RequestParams(this);
        JSONObject object = new JSONObject();
        try {
            object.put("shop_id", shop_id);
            object.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = object.toString();
        params.addFormDataPart("data", data);
        // The loading dialog is shown as not cancelable. The success and failure handlers both
        // dismiss it.
        ProgressHUD.showLoadingMessage(getContext(), "正在加载数据...", false);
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
                        // Set only on error "0", so an error response leaves later lazyLoad calls
                        // free to send the request again.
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
        // Closes the dialog opened by requestData. mHasLoadedOnce stays false, so a later lazyLoad
        // sends the request again.
        ProgressHUD.dismiss();
        super.onFailureOperation(url, msg, code);
    }

    @Override
    protected void lazyLoad() {
        if (isVisible && !mHasLoadedOnce && isPrepared) {
            // The type "1" is the only value that sets this request apart from the dish grid's
            // request with "2".
            requestData("client/shop/album/item", shop_id, "1");
        }
    }
}
