/*
 * Builds the takeaway home screen: a banner carousel, a category grid, an advert grid and a paged
 * shop list, all filled from one shop-index endpoint. initView binds the views and calls initData,
 * which wires the listeners and adapters and sends the first request for page 1 at Global.point.
 * The pull-down and pull-up handlers change the shared page counter and send the request again.
 * onSuccesOperation reads page to decide whether to replace every section or only append shops,
 * and it rebuilds the footer map that the shop adapter uses. A tapped link goes to a native screen
 * when Utils recognises one, and to a web screen otherwise.
 */
package com.elbera.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.services.core.LatLonPoint;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.AdAdapter;
import com.elbera.communityclient.adapter.HomeAdvAdapter;
import com.elbera.communityclient.adapter.HomeTitleItemAdapter;
import com.elbera.communityclient.adapter.ShopItemAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.model.banners;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.DividerDecoration;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.FullyLinearLayoutManager;
import com.elbera.communityclient.widget.GridViewForScrollView;
import com.elbera.communityclient.widget.ListenerScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.xdj.view.SimpleMultiStateView;

import org.json.JSONObject;

/**
 * Class Note:
 * 外卖模块主界面
 */

public class WaimaiMainActivity extends BaseActivity implements View.OnClickListener {

    AdAdapter adAdapter;
    private ConvenientBanner banner;
    FrameLayout cyc_ly;
    private HomeAdvAdapter advAdapter;
    private GridViewForScrollView advGv;
    private RecyclerView shopList;
    private ShopItemAdapter shopAdapter;
    private FullyLinearLayoutManager layoutManager;
    /**
     * Shops from the most recent response only; it is reassigned on every successful reply.
     */
    private List<Data> items;
    private GridViewForScrollView titleGv;
    private SimpleMultiStateView multiStateView;
    private HomeTitleItemAdapter gvAdapter;
    private ListenerScrollView scrollView;
    private PtrClassicFrameLayout mRefreshTopPl;
    private Toolbar toolbar;
    private LinearLayout ll_tool;
    private LinearLayout titleLayout;
    TextView mMoreTv;
    /**
     * Starts empty and is replaced only by page-1 replies. index_cate and bannerData stay null
     * until the first page-1 reply arrives.
     */
    private List<Services> advs = new ArrayList<Services>();
    private List<Services> index_cate;
    private banners[] bannerData;
    /**
     * Page counter shared by the refresh handlers and onSuccesOperation. It is read when the reply
     * arrives, not when the request is sent.
     */
    private int page = 1;
    /**
     * Maps a row position to its footer flag and is handed to shopAdapter. It is cleared only on
     * page-1 replies, so each later page adds its keys to those already there.
     */
    HashMap<Integer, Boolean> map = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waimai_main);
        initView();
    }

    @Override
    protected void initView() {
        cyc_ly = findViewById(R.id.cyc_ly);
        Utils.setImage(this, cyc_ly, 1d, 0.533);
        mRefreshTopPl = findViewById(R.id.refresh_top);
        ll_tool =findViewById(R.id.ll_tool);
        multiStateView = findViewById(R.id.multi_state_view);
        scrollView = findViewById(R.id.scrollView);
        banner = findViewById(R.id.convenientBanner);
        titleGv = findViewById(R.id.title_gv);
        advGv = findViewById(R.id.adv_gv);
        shopList = findViewById(R.id.shop_list);
        toolbar = findViewById(R.id.toolbar);
        titleLayout = findViewById(R.id.title_layout);
        mMoreTv = findViewById(R.id.more_tv);
        titleLayout.setOnClickListener(this);
        // The toolbar background starts fully transparent, and the scroll listener raises its
        // alpha as the banner scrolls away. mutate() gives this view its own drawable state, so
        // the alpha change is not shared with other users of the same drawable.
        ll_tool.getBackground().mutate().setAlpha(0);
        mMoreTv.setOnClickListener(this);
        initData();
    }

    @Override
    public void initData() {
        // The state view shows 10002 until a successful shop reply switches it to 10001.
        multiStateView.setViewState(10002);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation closes the screen only when Utils.isFastDoubleClick reports
                // false.
                if (!Utils.isFastDoubleClick()) {
                    finish();
                }
            }
        });
        scrollView.setOnChangeListener(new ListenerScrollView.onScrollChanged() {
            @Override
            public void onChanged(int l, int t, int oldl, int oldt) {

                // Refresh content is pinned only while the scroll view is exactly at its top.
                if (t!=0){
                    mRefreshTopPl.setPinContent(false);
                }else {
                    mRefreshTopPl.setPinContent(true);
                }
                // The alpha grows with the scroll offset across the banner's height. For example,
                // with a banner height of 400 and t = 100, scale is 0.25 and alpha is 63.75, which
                // is set as 63. Past the banner the alpha stays at 255, and a negative t changes
                // nothing.
                if (t <= banner.getHeight() && t >= 0) {

                    float scale = (float) t /  banner.getHeight();
                    //头部透明动画
                    float alpha = (255 * scale);
                    ll_tool.getBackground().mutate().setAlpha((int) alpha);

                }else if (t>banner.getHeight()){
                    ll_tool.getBackground().mutate().setAlpha(255);
                }
            }
        });
        gvAdapter = new HomeTitleItemAdapter(this);
        titleGv.setAdapter(gvAdapter);
        titleGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The category's link is reduced by Utils.getInfo and mapped by Utils.toNative. If
                // Utils.isNative accepts the mapped value, GoIntent opens that screen with the tag
                // from getTips.
                String info = Utils.getInfo(index_cate.get(position).link);   //获取url界面的标识
                String nativeInfos = Utils.toNative(info);
                Log.d("infowaimai", "info: "+info);
                Log.d("infowaimai", "nativeInfos: "+nativeInfos);

                // A link whose info is empty or starts with "#" does nothing when tapped.
                if(!info.startsWith("#")&&!Utils.isEmpty(info)){
                    if (Utils.isNative(nativeInfos)) {
                        String tag = Utils.getTips(info);
                        Utils.GoIntent(WaimaiMainActivity.this, nativeInfos, tag);  //先判断这个地址是否是原生界面。在进行跳转
                    } else {
                        // Non-native links open WebActivity with the raw link and the category
                        // title.
                        Intent i  = new Intent(WaimaiMainActivity.this, WebActivity.class);
                        i.putExtra("url", index_cate.get(position).link);
                        i.putExtra("title", index_cate.get(position).title);
                        Log.d("infowaimai", "nativeInfos: @@@@@@");
                        startActivity(i);
                    }
                }
            }
        });
        advAdapter = new HomeAdvAdapter(this);
        advGv.setAdapter(advAdapter);
        shopAdapter = new ShopItemAdapter(this);
        shopList.setAdapter(shopAdapter);
        layoutManager = new FullyLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);

        shopList.setLayoutManager(layoutManager);
        // Nested scrolling is off, so the list does not scroll on its own and the enclosing scroll
        // view drives it.
        shopList.setNestedScrollingEnabled(false);
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.dp_10)
                .setColorResource(R.color.background)
                .build();

        shopList.addItemDecoration(divider);
        // Installs the refresh header and handlers, then requests the first page while page is
        // still 1.
        onRefresh();
        requestWaiMai("client/v2/waimai/shop/index", Global.point,page);
        // Adverts use the same routing as the category grid, with the same "#" and empty-link
        // guard.
        advGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String adInfo = Utils.getInfo(advs.get(i).link);
                String nativeInfos = Utils.toNative(adInfo);
                Log.d("adInfo", "adInfo: "+adInfo);
                Log.d("adInfo", "nativeInfos: "+nativeInfos);

                if (!adInfo.startsWith("#") && !Utils.isEmpty(adInfo)) {
                    if (Utils.isNative(nativeInfos)) {
                        String tag = Utils.getTips(adInfo);
                        Utils.GoIntent(WaimaiMainActivity.this, nativeInfos, tag);
                    } else {
                        Intent intent = new Intent(WaimaiMainActivity.this, WebActivity.class);
                        intent.putExtra("url", advs.get(i).link);
                        intent.putExtra("title", advs.get(i).title);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    /**
     * @Note
     * 刷新、加载更多
     */
    private void onRefresh() {
        // 下拉刷新
        MaterialHeader header = new MaterialHeader(this);
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the header spans the full width.
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, 15, 0, 10);
        mRefreshTopPl.setHeaderView(header);
        mRefreshTopPl.addPtrUIHandler(header);
        // The header closes over 500 ms.
        mRefreshTopPl.setDurationToClose(500);
        mRefreshTopPl.setPinContent(true);
        mRefreshTopPl.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // The counter is raised before the request, so the reply is treated as a later
                // page and appended.
                page++;
                updateData();
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull-down always reloads from page 1, whatever was loaded before.
                page = 1;
                updateData();
            }
        });
    }

    /**
     * @Note 更新数据
     */
    private void updateData() {
        requestWaiMai("client/v2/waimai/shop/index", Global.point, page); //请求数据
        // refreshComplete is called as soon as the request is queued, so the header closes without
        // waiting for the reply.
        mRefreshTopPl.refreshComplete();
    }

    /**
     * 上传参数
     *
     * @param url
     * @param point
     * @param pageNum
     */
    private void requestWaiMai(String url, LatLonPoint point, int pageNum) {
        // Location and page are packed into one JSON object and sent as the single form field
        // "data".
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("lng", point.getLongitude());
            obj.put("lat", point.getLatitude());
            obj.put("page", pageNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // The reply comes back to this activity's onSuccesOperation or onFailureOperation, keyed
        // by this url string.
        HttpUtil.post(url, params, this);
    }


    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/v2/waimai/shop/index":
                try {
                    // Any error value other than "0" shows the server's message and leaves every
                    // adapter untouched.
                    if (apiResponse.error.equals("0")) {
                        items = apiResponse.data.items;
                        // Only page-1 replies refresh the banners, adverts and categories. Later
                        // pages change only the shop list and the map.
                        if (page == 1) {
                            bannerData = apiResponse.data.banners;
                            advs = apiResponse.data.advs;
                            index_cate = apiResponse.data.index_cate;
                            map.clear();
                            // The footer map is keyed by the absolute row position. The page size
                            // is taken as 10, so an item's key is (page-1)*10 + i. A page with
                            // fewer than 10 items is treated as the last one: the slot after its
                            // final row is flagged true as the footer. For example, page 3 with 4
                            // items gives keys 20–23 false and 24 true.
                            if (items.size() < 10) {
                                // On page 1 the offset is 0. An empty reply flags key 0 as the
                                // footer. Three items give keys 0–2 false and key 3 true. Ten
                                // items give keys 0–9 false and no footer.
                                if (items.size()==0){
                                    map.put(0, true);//最后一个，变成true
                                }else {
                                    for (int i = 0; i <= items.size(); i++) {
                                        if (i == items.size()) {
                                            map.put(i, true);//最后一个，变成true
                                        } else {
                                            map.put(i, false);
                                        }
                                    }
                                }
                            } else {
                                for (int i = 0; i < items.size(); i++) {
                                    map.put(i, false);
                                }
                            }
                        } else {
                            if (items.size() < 10) {
                                if (items.size()==0){
                                    map.put((page-1)*10, true);//最后一个，变成true
                                }else {
                                    for (int i = 0; i <= items.size(); i++) {
                                        if (i == items.size()) {
                                            map.put((page - 1) * 10 + i, true);//最后一个，变成true
                                        } else {
                                            map.put((page - 1) * 10 + i, false);
                                        }
                                    }
                                }

                            } else {
                                for (int i = 0; i < items.size(); i++) {
                                    map.put((page - 1) * 10 + i, false);
                                }
                            }
                        }
                        // The whole accumulated map is passed on each reply, not just this page's
                        // keys.
                        shopAdapter.setIsFooter(map);
                        // Page 1 replaces the shop list, while any later page appends to it
                        // through addData.
                        if (page == 1) {
                            shopAdapter.setData(items);
                            advAdapter.setData(advs);
                            gvAdapter.setData(index_cate);
                            // The carousel is rebuilt only when the reply has at least one banner;
                            // otherwise it keeps its earlier pages.
                            if (bannerData.length > 0){
                                bannerImages = new ArrayList<>();
                                for (int i=0; i<bannerData.length; i++) {
                                    bannerImages.add(bannerData[i].thumb);
                                }
                                // Each banner's thumb path becomes one page. The pages turn
                                // automatically every 2000 ms, with two indicator images for
                                // normal and selected pages.
                                banner.setPages(new CBViewHolderCreator<LocalImageHolderView>() {

                                    @Override
                                    public LocalImageHolderView createHolder() {
                                        return new LocalImageHolderView();
                                    }
                                }, bannerImages)
                                        .startTurning(2000)
                                        .setPageIndicator(new int[]{R.mipmap.icon_banner_normal, R.mipmap.icon_banner_choose})
                                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                                        //设置指示器的方向居中
                                        .setOnItemClickListener(new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(int position) {
                                                // Banner links use the same native check as the
                                                // grids, but non-native links open WebFirstActivity
                                                // with only the url and no title.
                                                String infos = Utils.getInfo(bannerData[position].link);   //获取url界面的标识
                                                String nativeInfos = Utils.toNative(infos);
                                                if (!infos.startsWith("#") && !Utils.isEmpty(infos)) {
                                                    if (Utils.isNative(nativeInfos)) {
                                                        String tag = Utils.getTips(infos);
                                                        Utils.GoIntent(WaimaiMainActivity.this, nativeInfos, tag);  //先判断这个地址是否是原生界面。在进行跳转
                                                    } else {
                                                        Intent i = new Intent(WaimaiMainActivity.this, WebFirstActivity.class);
                                                        i.putExtra("url", bannerData[position].link);
                                                        startActivity(i);
                                                    }
                                                }
                                            }
                                        });

                            }
                        }else {
                            shopAdapter.addData(items);
                        }
                        // 10001 is set only after a successful reply, so failed or error replies
                        // leave the view in its current state.
                        multiStateView.setViewState(10001);
                    } else {
                        Toast.makeText(this, apiResponse.message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any exception while applying a reply shows a generic message and is passed
                    // to saveCrashInfo2File.
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * Thumb paths for the carousel, rebuilt from bannerData on each page-1 reply that has banners.
     */
    List<String> bannerImages;
    /**
     * 网络加载图片
     */
    public class LocalImageHolderView implements com.bigkoo.convenientbanner.holder.Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            //你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            Utils.gildeDisplayImage(context, Api.IMAGE_ADDRESS + data, imageView);
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Any failed request dismisses the progress dialog and shows a network warning, and page
        // is left unchanged.
        ProgressHUD.dismiss();
        Toast.makeText(getContext()," 网络可能异常,请检查网络",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onClick(View v) {
        // The "more" link opens the full shop list, and the title bar opens the goods search
        // screen.
        switch (v.getId()) {
            case R.id.more_tv://查看全部
                Intent intent = new Intent();
                intent.setClass(this, WaimaiListActivity.class);
                startActivity(intent);
                break;
            case R.id.title_layout://搜索
                startActivity(new Intent(this, SearchGoodsActivity.class));
                break;
        }
    }
}
