/*
 * Shows a shop's album as a photo grid and opens a picture viewer when a cell is tapped. initData
 * reads the shop id from the hosting GoodsDetailsActivity, wires the item click, marks the
 * fragment prepared and calls lazyLoad. lazyLoad posts the album request only while the fragment
 * is visible, prepared and not yet loaded. On a reply with error "0" the returned items feed the
 * adapter, and their photo fields are appended to photoList, which the click handler hands to
 * ShowPictureActivity with the tapped position.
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

public class GoodsDetailsFragment extends CustomerBaseFragment {
    private GridView gridView;
    private GoodsDetailsAdapter adapter;
    /**
     * Replaced by the response list on each successful load, so this field and the adapter hold
     * the same list.
     */
    private List<Data> items = new ArrayList<Data>();;
    private ImageView mEmptyView;
    private boolean isPrepared = false;
    private boolean mHasLoadedOnce=false;
    private String shop_id;
    /**
     * Photo paths in the same order as the grid items, so a grid position indexes directly into
     * this list in the picture viewer.
     */
    ArrayList<String> photoList=new ArrayList<String>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_goods_details,null);
        initView(view);
        super.onCrash();
        return view;
    }

    private void initView(View view){

        mEmptyView = (ImageView) view.findViewById(R.id.iv_empty);
        gridView = (GridView) view.findViewById(R.id.grid_view);
        // The empty image stays shown while the adapter has no items, both before the first reply
        // and when the album is empty.
        gridView.setEmptyView(mEmptyView);
        adapter = new GoodsDetailsAdapter(getActivity());
        gridView.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The host must be a GoodsDetailsActivity, or this cast throws.
        GoodsDetailsActivity act = (GoodsDetailsActivity)getContext();
        shop_id = act.getId();
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getActivity(), ShowPictureActivity.class);
                // The position travels as a string, e.g. tapping the third cell sends "2".
                intent.putExtra("position",""+position);
                intent.putStringArrayListExtra("photos",photoList);
                startActivity(intent);
            }
        });
        // Set only after shop_id and the click listener are ready, so lazyLoad never sends a
        // request before the id is known.
        isPrepared=true;
        lazyLoad();
    }

    /**
     * Sends one form field named "data" holding JSON such as {"shop_id":"12","type":"0"}; the
     * reply comes back through onSuccesOperation or onFailureOperation, matched on url.
     */
    public void requestData(String url,String shop_id,String type){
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

        // The overlay cannot be cancelled by the user; the success branch for this url and
        // onFailureOperation both dismiss it.
        ProgressHUD.showLoadingMessage(getContext(),"正在加载数据...",false);
        HttpUtil.post(url,params,this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url){
            case "client/shop/album/item":
                ProgressHUD.dismiss();
                try{
                    // Any other error value shows the server message and leaves mHasLoadedOnce
                    // false, so a later lazyLoad asks again.
                    if (apiResponse.error.equals("0")){
                        items = apiResponse.data.items;
                        for(int i=0;i<items.size();i++) {
                            photoList.add(items.get(i).photo);
                        }
                         adapter.setDatas(items);
                         adapter.notifyDataSetChanged();
                        mHasLoadedOnce=true;
                    }else{
                        Toast.makeText(getContext(),apiResponse.message,Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    // Catches failures while reading the reply, such as a missing data object,
                    // shows a generic message and records the exception through
                    // Utils.saveCrashInfo2File.
                    Toast.makeText(getActivity(),R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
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
    protected void lazyLoad(){
        // Returns early unless all three hold: visible, prepared by initData, and no successful
        // load yet.
        if(!isVisible||mHasLoadedOnce||!isPrepared){
            return;
        }
        requestData("client/shop/album/item",shop_id,"0");
    }
}
