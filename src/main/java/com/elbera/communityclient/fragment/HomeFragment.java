/*
 * Builds the app's home screen: a pull-to-refresh scroll page with a banner carousel, paged
 * function icons, ad and tool grids, a rotating notice line, and a shop list and a news list
 * switched by two tab rows. Location comes either from the AMap client or from a point already
 * held in Global. Either way, requestShopList posts the coordinates and page number, and
 * onSuccesOperation fills every section from that one reply. The fields isRefresh, isStore,
 * isNews, pageNum and the per-tab page counters are shared by the tab clicks, the load-more
 * handler and the reply handler, so together they decide which list grows and whether the header
 * sections are rebuilt. Taps on banners, grids and list rows resolve links the same way: either a
 * native screen through Utils.GoIntent or a WebActivity page.
 */
package com.elbera.communityclient.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ChongqingjzbActivity;
import com.elbera.communityclient.activity.LocationActivity;
import com.elbera.communityclient.activity.SearchActivity;
import com.elbera.communityclient.activity.ShopDetailsActivity;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.activity.WebFirstActivity;
import com.elbera.communityclient.adapter.AdAdapter;
import com.elbera.communityclient.adapter.FunctionPagerAdapter;
import com.elbera.communityclient.adapter.NewsAdapter;
import com.elbera.communityclient.adapter.StoreAdapter;
import com.elbera.communityclient.adapter.TitleGridAdapter;
import com.elbera.communityclient.dialog.HongbaoDialog;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.News;
import com.elbera.communityclient.model.PushEvent;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.model.banners;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.CycleViewPager;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.ViewFactory;
import com.elbera.communityclient.widget.GridViewForScrollView;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ListenerScrollView;
import com.elbera.communityclient.widget.MoveImageVew;
import com.elbera.communityclient.widget.ProgressHUD;
import com.elbera.communityclient.widget.VerticalScrollTextView;
import com.elbera.communityclient.widget.ViewPagerForViewPager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler2;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.header.MaterialHeader;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own location listener, its own click listener for the header widgets and tab
 * labels, and its own item listener for the two grids and two lists; onClick and onItemClick tell
 * the sources apart by view id.
 */
public class HomeFragment extends BaseFragment implements AMapLocationListener, View.OnClickListener, AdapterView.OnItemClickListener, View.OnTouchListener {
    private CycleViewPager cycleViewPager;
    FrameLayout cyc_ly;
    List<Integer> bannerImages = new ArrayList<>();
    ViewPagerForViewPager mFunctionViewPager;
    FunctionPagerAdapter functionPagerAdapter;
    GridViewForScrollView mAdGv, mToolGv;
    ListViewForScrollView mNewsLv, mStoreLv;
    AdAdapter adAdapter;
    TitleGridAdapter toolAdapter,titleAdapter;
    StoreAdapter storeAdapter;
    NewsAdapter newsAdapter;
    LinearLayout mOptionPointLl, mTopLl, mHideLl;
    RelativeLayout mTitleLl;
    ListenerScrollView mScrollView;
    ImageView mSearchIv,mMessageIv;
    TextView mAddressTv;
    TextView mBusinessesTv, mNewsTv, mHideBusinessesTv, mHideNewsTv,mQiandaoTv;
    PtrClassicFrameLayout mRefreshTopPl;
    VerticalScrollTextView mNoticeTv;
    MoveImageVew mQiangIv;
    /**
     * True while another page may still be loaded for the current tab. It is set false when a
     * reply holds fewer than 10 items for that tab. It also decides whether a reply rebuilds the
     * header sections (links, ads, tools, function pages).
     */
    boolean isRefresh=true;
    View mBusinessesLine, mNewsLine, mHideBusinessesLine, mHideNewsLine;
    /**
     * Page number sent with the next shop request. Load-more copies storePager or newsPager into
     * it, depending on the selected tab, and a refresh resets all three to 1.
     */
    int pageNum = 1;
    List<Data> items = new ArrayList<>();
    List<Services> services = new ArrayList<>();
    private List<Services> advs = new ArrayList<>();
    List<Services> tools = new ArrayList<>();
    List<Data> toutiao = new ArrayList<>();
    List<News> news = new ArrayList<>();
    /**
     * After a tab click exactly one of these is true; they pick which page counter load-more
     * advances and which list a non-first page appends to.
     */
    boolean isStore = true, isNews = false;
    /**
     * banners
     */
    boolean isNoAddBanner = true;
    /**
     * Banners from the first reply that had any; onImageClick indexes into it. isNoAddBanner stays
     * true until this array is first filled with at least one banner, so the notice line and
     * carousel are rebuilt on every reply until then.
     */
    private banners[] banners;
    /**
     * 定位
     */
    public AMapLocationClient mLocationClient = null;
    public AMapLocationClientOption mLocationOption = null;
    /**
     * Index of the selected tab, 0 for shops and 1 for news; the scroll listener reuses it to keep
     * the top tab row and the sticky tab row in step.
     */
    int NUM = 0;
    List<String> tags = new ArrayList<>();
    List<String> cates = new ArrayList<>();
    String type = "";
    HongbaoDialog hongbaoDialog;
    /**
     * Sign-in and red-packet page addresses, taken from replies that rebuild the header; an empty
     * red-packet address hides the floating button.
     */
    String qiandao_url,qianghb_url;
    /**
     * Offset of the finger inside the dragged view at ACTION_DOWN; onTouch subtracts it so the
     * view does not jump under the finger.
     */
    private float dx;
    private float dy;
    /**
     * Item counts in the latest shop reply; a count under 10 is read as the last page for that
     * tab.
     */
    int newsCount;
    int shopCount;
    /**
     * Link title and address of the latest push event, read later by the red-packet dialog's
     * callback.
     */
    String title, url;
    boolean[] isNative;
    /**
     * Index of the notice currently shown by the scrolling text, set by its show callback and used
     * to pick the link when the notice is tapped.
     */
    int notice_index;
    //  点击广告banner 监听器
    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener
            = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(String info, int position, View imageView) {
            // Only a cycling carousel is handled. The view list built in onSuccesOperation has a
            // copy of the last banner in front and a copy of the first at the end, so page
            // positions run one ahead of the banners array; with three banners, page 1 is
            // banners[0] and page 3 is banners[2].
            if (cycleViewPager.isCycle()) {
                position = position - 1;
                String infos = Utils.getInfo(banners[position].link);
                String nativeInfos = Utils.toNative(infos);
                // An empty link target, or one starting with '#', does nothing. Otherwise a target
                // that Utils.isNative accepts opens a native screen with the tag from
                // Utils.getTips, and any other target opens the full link in WebActivity.
                if (infos.startsWith("#") || Utils.isEmpty(infos)) {
                    return;
                }
                if (Utils.isNative(nativeInfos)) {
                    String tag = Utils.getTips(infos);
                    Utils.GoIntent(getActivity(), nativeInfos, tag);
                } else {
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", banners[position].link);
                    i.putExtra("title", banners[position].title);
                    startActivity(i);
                }
            }
        }

        @Override
        public void onPageChange(int postion) {
        }
    };
    int storePager=1;
    int newsPager =1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; initView binds all widgets and sets up the pull handler and
        // scroll listener before onCrash runs.
        View view = inflater.inflate(R.layout.fragment_home, null);
        initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        cyc_ly = (FrameLayout) view.findViewById(R.id.cyc_ly);
        // Sizes the banner frame through Utils.setImage; the scroll listener later uses this
        // frame's height as the distance over which the title bar fades in.
        Utils.setImage(getActivity(), cyc_ly, 1, 0.533);
        // The carousel lives in the activity's framework fragment manager, not in this fragment's
        // child manager, so it is looked up there by id.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
                .findFragmentById(R.id.home_fragment_cycle_viewpager);
        mHideLl = (LinearLayout) view.findViewById(R.id.hide_ll);
        mTopLl = (LinearLayout) view.findViewById(R.id.top_ll);
        mQiangIv = (MoveImageVew) view.findViewById(R.id.qiang_iv);
        mNoticeTv = (VerticalScrollTextView) view.findViewById(R.id.notice_tv);
        mQiandaoTv = (TextView) view.findViewById(R.id.qiandao_tv);
        mFunctionViewPager = (ViewPagerForViewPager) view.findViewById(R.id.function_vp);
        mOptionPointLl = (LinearLayout) view.findViewById(R.id.function_point);
        mAdGv = (GridViewForScrollView) view.findViewById(R.id.ad_gv);
        mToolGv = (GridViewForScrollView) view.findViewById(R.id.tool_gv);
        mBusinessesTv = (TextView) view.findViewById(R.id.businesses_tv);
        mNewsTv = (TextView) view.findViewById(R.id.news_tv);
        mHideBusinessesTv = (TextView) view.findViewById(R.id.hide_businesses_tv);
        mHideNewsTv = (TextView) view.findViewById(R.id.hide_news_tv);
        mNewsLv = (ListViewForScrollView) view.findViewById(R.id.news_lv);
        mStoreLv = (ListViewForScrollView) view.findViewById(R.id.store_lv);
        mScrollView = (ListenerScrollView) view.findViewById(R.id.scrollView);
        mRefreshTopPl = (PtrClassicFrameLayout) view.findViewById(R.id.refresh_top);
        mAddressTv = (TextView) view.findViewById(R.id.address);
        mSearchIv = (ImageView) view.findViewById(R.id.search);
        mMessageIv = (ImageView) view.findViewById(R.id.message);
        mTitleLl = (RelativeLayout) view.findViewById(R.id.title_layout);
        mBusinessesLine = view.findViewById(R.id.businesses_line);
        mNewsLine = view.findViewById(R.id.news_line);
        mHideBusinessesLine = view.findViewById(R.id.hide_businesses_line);
        mHideNewsLine = view.findViewById(R.id.hide_news_line);
        // onRefresh and onScrollChange need mRefreshTopPl, mScrollView and the tab views bound
        // above, so they run after every findViewById.
        onRefresh();

        onScrollChange();
        // The title bar starts fully transparent; the scroll listener raises its alpha as the
        // banner scrolls away.
        mTitleLl.getBackground().setAlpha(0);
        mNoticeTv.setOnShowClickListener(new VerticalScrollTextView.OnShowClickListener() {
            @Override
            public void OnShowClick(int i) {
                notice_index=i;

            }
        });
        mBusinessesTv.setOnClickListener(this);
        mNewsTv.setOnClickListener(this);
        mHideBusinessesTv.setOnClickListener(this);
        mHideNewsTv.setOnClickListener(this);
        mQiangIv.setOnClickListener(this);
        mQiandaoTv.setOnClickListener(this);
        mSearchIv.setOnClickListener(this);
        mNoticeTv.setOnClickListener(this);
        mAddressTv.setOnClickListener(this);
        mMessageIv.setOnClickListener(this);
        // Registered on every view creation and unregistered in onDestroyView, so push events
        // reach only a fragment whose view is live.
        EventBus.getDefault().register(this);
    }
    @Subscribe
    public void onEventMainThread(PushEvent event) {
        try {
            title = event.getInfo().getString("link_title");
            url = event.getInfo().getString("link_url");
            type = event.getInfo().getString("type");
            if (type.equals("hongbao")) {
                if (hongbaoDialog != null) {
                    hongbaoDialog.dismiss();
                }
                hongbaoDialog = new HongbaoDialog(getActivity(), new HongbaoDialog.OnHongBaoListener() {
                    @Override
                    public void getHongbao() {
                        // Same link rule as the banners, except that GoIntent gets the unconverted
                        // info string.
                        String info = Utils.getInfo(url);
                        String nativeInfos = Utils.toNative(info);
                        if (info.startsWith("#") || Utils.isEmpty(info)) {
                            return;
                        }
                        if (Utils.isNative(nativeInfos)) {
                            String tag = Utils.getTips(info);
                            Utils.GoIntent(getActivity(), info, tag);
                        } else {
                            Intent i = new Intent(getActivity(), WebActivity.class);
                            i.putExtra("url", url);
                            i.putExtra("title", title);
                            startActivity(i);
                        }
                    }
                });
                hongbaoDialog.setCanceledOnTouchOutside(false);
                hongbaoDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @Override
    public void initData() {
        // Adapters start empty and are filled by onSuccesOperation; all four lists share this
        // fragment as item listener.
        adAdapter = new AdAdapter(getActivity());
        mAdGv.setAdapter(adAdapter);
        toolAdapter = new TitleGridAdapter(getActivity(),2);
        mToolGv.setAdapter(toolAdapter);
        newsAdapter = new NewsAdapter(getActivity());
        mNewsLv.setAdapter(newsAdapter);
        storeAdapter = new StoreAdapter(getActivity());
        mStoreLv.setAdapter(storeAdapter);
        mStoreLv.setOnItemClickListener(this);
        mNewsLv.setOnItemClickListener(this);
        mToolGv.setOnItemClickListener(this);
        mAdGv.setOnItemClickListener(this);
        // Starts on the shop tab: index 0 is underlined and highlighted in the top tab row.
        show(0, 1);
        setTabTitleColor(0, 1);
        // When Global.isAddress is set, Global.point already holds a location. Shops are requested
        // at once, and the address label is filled by reverse geocoding Global.lat and Global.lng;
        // the resulting title is kept in Global.home_titles for onResume.
        if (Global.isAddress) {
            requestShopList("client/v2/shop/index", Global.point, pageNum);
            //地址反解析
            GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
            LatLonPoint latLonPoint = new LatLonPoint(Global.lat, Global.lng);
            RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个 GeocodeSearch.AMAP表示是高德坐标类型
            geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
                    Log.e("+++++++", "rCode=" + rCode);
                    // Only result code 0 is treated as success. The title of the first POI becomes
                    // the address text, when the POI list is not empty.
                    if (rCode == 0) {
                        List<PoiItem> poiItems = result.getRegeocodeAddress().getPois();
                        if (poiItems.isEmpty()) return;
                        mAddressTv.setText(poiItems.get(0).getTitle());
                        Global.home_titles=poiItems.get(0).getTitle();

                        Log.e("+++++++", "Title=" + poiItems.get(0).getTitle());
                    }
                }

                @Override
                public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
                }
            });
            geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
        }
        // Location starts here only if fine location is already granted; otherwise the permission
        // request is made and location is not started in this method.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }else {
            location();
        }
    }

    // textview颜色
    private void setTabTitleColor(int k, int type) {
        int i = 0;

        if (type == 1) {
            TextView[] t = {mBusinessesTv, mNewsTv};
            while (i < t.length) {
                t[i].setTextColor(getResources().getColor(k == i ? R.color.themecolor : R.color.black));
                i++;
            }
        } else {
            TextView[] t = {mHideBusinessesTv, mHideNewsTv};
            while (i < t.length) {
                t[i].setTextColor(getResources().getColor(k == i ? R.color.themecolor : R.color.black));
                i++;
            }
        }
    }
    /**
     * Shows the underline for the tab at position and hides the other, in the top row for type 1
     * or in the sticky row otherwise. Hidden lines become INVISIBLE, not GONE, so the row keeps
     * its layout.
     */
    private void show(int position, int type) {

        if (type == 1) {
            mBusinessesLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            mNewsLine.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        } else {
            mHideBusinessesLine.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
            mHideNewsLine.setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        }


    }

    private void onScrollChange() {
        mScrollView.setOnChangeListener(new ListenerScrollView.onScrollChanged() {
            @Override
            public void onChanged(int l, int t, int oldl, int oldt) {
                // The title bar fades in over the banner's height, with alpha set to t / height *
                // 255, truncated. With height 400 and t 100, alpha is 63; from t 400 on it stays
                // 255. A zero height, as before layout, skips the fade so there is no division by
                // zero.
                if (cyc_ly != null && cyc_ly.getHeight() > 0) {
                    int height = cyc_ly.getHeight();
                    if (t < height) {
                        int alpha = (int) (new Float(t) / new Float(height) * 255);
                        if (alpha <= 0) {
                            alpha = 0;
                        }
                        mTitleLl.getBackground().setAlpha(alpha);
                    } else {
                        mTitleLl.getBackground().setAlpha(255);
                    }

                }
                if (t == 0) {
                    mRefreshTopPl.setPinContent(true);
                } else {
                    mRefreshTopPl.setPinContent(false);
                }
                // Once the top block has scrolled to within 50 dp of its bottom, the sticky tab
                // row in mHideLl appears and takes over the selected tab's underline and color;
                // above that point the top row shows them. With mTopLl 800 px tall and 50 dp equal
                // to 150 px, the switch happens at t = 650.
                if (t < mTopLl.getHeight() - Utils.dip2px(getActivity(), 50)) {
                    mHideLl.setVisibility(View.GONE);
                    show(NUM, 1);
                    setTabTitleColor(NUM, 1);
                } else {
                    mHideLl.setVisibility(View.VISIBLE);
                    show(NUM, 2);
                    setTabTitleColor(NUM, 2);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.message:
                Intent intent1 = new Intent(getContext(), ChongqingjzbActivity.class);
                startActivity(intent1);
                break;
            case R.id.address:
                i.setClass(getActivity(), LocationActivity.class);
                startActivity(i);
                break;
            case R.id.notice_tv:
                // notice_index can point past the notice list, for example before any reply has
                // filled it; such taps are ignored.
                if (notice_index >= news.size()) break;
                i.setClass(getActivity(), WebFirstActivity.class);
                i.putExtra("url", news.get(notice_index).getLink());
                startActivity(i);
                break;
            case R.id.qiandao_tv:
                String token = (String) SharedPreferencesUtil.getData(getContext(), "token", "");
                if (Utils.isEmpty(token)) {
                    Utils.getLogin(getContext());
                } else {
                    i.setClass(getActivity(), WebActivity.class);
                    i.putExtra("url",qiandao_url );
                    i.putExtra("title","签到");
                    startActivity(i);
                }
                break;
            case R.id.businesses_tv:
                NUM = 0;
                show(NUM, 1);
                isStore = true;
                isNews = false;
                // A last reply with fewer than 10 shops means there is no further store page, so
                // load-more is turned off while this tab is selected.
                if (shopCount < 10) {
                    isRefresh = false;
                } else {
                    isRefresh = true;
                }
                setTabTitleColor(NUM, 1);
                mNewsLv.setVisibility(View.GONE);
                mStoreLv.setVisibility(View.VISIBLE);
                break;
            case R.id.news_tv:
                NUM = 1;
                show(NUM, 1);
                isNews = true;
                isStore = false;
                if (newsCount < 10) {
                    isRefresh = false;
                } else {
                    isRefresh = true;

                }
                setTabTitleColor(NUM, 1);
                mNewsLv.setVisibility(View.VISIBLE);
                mStoreLv.setVisibility(View.GONE);
                break;
            // The sticky row's tabs repeat the top row's behaviour but style the sticky row, which
            // the scroll listener is showing whenever these tabs can be tapped.
            case R.id.hide_businesses_tv:

                NUM = 0;
                show(NUM, 2);
                isStore = true;
                isNews = false;
                if (shopCount < 10) {
                    isRefresh = false;
                } else {
                    isRefresh = true;

                }
                setTabTitleColor(NUM, 2);
                mNewsLv.setVisibility(View.GONE);
                mStoreLv.setVisibility(View.VISIBLE);
                break;
            case R.id.hide_news_tv:
                NUM = 1;
                show(NUM, 2);
                isNews = true;
                isStore = false;
                if (newsCount < 10) {
                    isRefresh = false;
                } else {
                    isRefresh = true;

                }
                setTabTitleColor(NUM, 2);
                mNewsLv.setVisibility(View.VISIBLE);
                mStoreLv.setVisibility(View.GONE);
                break;
            case R.id.qiang_iv:
                String token1 = (String) SharedPreferencesUtil.getData(getContext(), "token", "");
                if (Utils.isEmpty(token1)) {
                    Utils.getLogin(getContext());
                } else {
                    i.setClass(getActivity(), WebActivity.class);
                    i.putExtra("url", qianghb_url);
                    i.putExtra("title","抢红包");
                    startActivity(i);
                }
                break;
            case R.id.search:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }
    }
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        switch (parent.getId()) {
            case R.id.ad_gv:
                String adInfo = Utils.getInfo(advs.get(position).link);
                String nativeInfos1 = Utils.toNative(adInfo);
                Log.e("nativeInfos1","nativeInfos1==="+nativeInfos1);
                Log.e("nativeInfos1","adInfo==="+adInfo);
                if (adInfo.startsWith("#") || Utils.isEmpty(adInfo)) {
                    return;
                }
                if (Utils.isNative(nativeInfos1)) {
                    String tag = Utils.getTips(adInfo);
                    Log.e("@@@@@@@@@@@2","tag==="+tag);
                    Utils.GoIntent(getActivity(), nativeInfos1, tag);
                } else {
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", advs.get(position).link);
                    i.putExtra("title", advs.get(position).title);
                    startActivity(i);
                }
                break;
            case R.id.tool_gv:
                String info = Utils.getInfo(tools.get(position).link);
                String nativeInfos = Utils.toNative(info);
                Log.d("nativeInfos", "nativeInfos: "+nativeInfos);
                Log.d("nativeInfos", "info: "+info);
                if (info.startsWith("#") || Utils.isEmpty(info)) {
                    return;
                }
                if (Utils.isNative(nativeInfos)) {
                    String tag = Utils.getTips(info);
                    Utils.GoIntent(getActivity(), info, tag);
                } else {
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", tools.get(position).link);
                    i.putExtra("title", tools.get(position).title);
                    startActivity(i);
                }
                break;
            case R.id.store_lv:

                Data shop = (Data) storeAdapter.getItem(position);
                intent.setClass(getActivity(), ShopDetailsActivity.class);
                intent.putExtra("shop_id", shop.shop_id);
                intent.putExtra("title", shop.title);
                startActivity(intent);
                break;
            case R.id.news_lv:
                // Positions index toutiao, which holds the same entries the news adapter shows, so
                // a tapped row matches its data.
                String newsInfos = Utils.getInfo(toutiao.get(position).link);
                String nativeInfos2 = Utils.toNative(newsInfos);
                if (newsInfos.startsWith("#") || Utils.isEmpty(newsInfos)) {
                    return;
                }
                if (Utils.isNative(nativeInfos2)) {
                    String tag = Utils.getTips(newsInfos);
                    Utils.GoIntent(getActivity(), newsInfos, tag);
                } else {
                    Intent i = new Intent(getActivity(), WebActivity.class);
                    i.putExtra("url", toutiao.get(position).link);
                    i.putExtra("title", toutiao.get(position).title);
                    startActivity(i);
                }
                break;

        }

    }
    // 下拉上拉刷新
    private void onRefresh() {
        // Sets up a material-style pull header in the colors from R.array.google_colors, full
        // width with wrap-content height; it closes over 500 ms.
        MaterialHeader header = new MaterialHeader(getActivity());
        int[] colors = getResources().getIntArray(R.array.google_colors);
        header.setColorSchemeColors(colors);
        header.setLayoutParams(new PtrFrameLayout.LayoutParams(-1, -2));
        header.setPadding(0, 15, 0, 10);
        mRefreshTopPl.setHeaderView(header);
        mRefreshTopPl.addPtrUIHandler(header);
        mRefreshTopPl.setDurationToClose(500);
        // 下拉刷新/取完成 时保持viewHeader可见
        mRefreshTopPl.setPinContent(true);
        mRefreshTopPl.setPtrHandler(new PtrDefaultHandler2() {

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-down starts over: the page counters go back to 1, the stored shop and news
                // lists are emptied, and isRefresh is set so the reply also rebuilds the header
                // sections.
                pageNum = 1;
                storePager=1;
                newsPager=1;
                items.clear();
                toutiao.clear();
                isRefresh=true;
                updateData();
            }

            @Override
            public void onLoadMoreBegin(PtrFrameLayout frame) {
                // Pull-up loads the next page only while isRefresh says more pages exist. The
                // selected tab's counter advances and becomes pageNum; for example, after two
                // extra store loads storePager and pageNum are 3, while newsPager stays where it
                // was. With no more pages, the pull just closes.
                if (isRefresh){
                    Log.e("++++++++++++++++++++","isStore=="+isStore+";isNews===="+isNews);
                    if (isStore){
                        storePager++;
                        pageNum=storePager;
                        Log.e("++++++++++++++++++++","storePager=="+storePager);
                    }
                    if (isNews){
                        newsPager++;
                        pageNum=newsPager;
                        Log.e("++++++++++++++++++++","newsPager=="+newsPager);
                    }
                    updateData();
                }else{
                    mRefreshTopPl.refreshComplete();
                }

            }
        });
    }
    private void updateData() {
         // Requests the current page at Global.point. When no point is known yet, it starts
         // location instead, and onLocationChanged then sends the request. The pull indicator
         // closes right away, not when the reply arrives.
         if (Global.point!=null){
             requestShopList("client/v2/shop/index", Global.point, pageNum);
        }else{
             location();
         }
        mRefreshTopPl.refreshComplete();
    }
    private void location() {
        // Any earlier client is destroyed first, so only one client delivers updates. Updates
        // repeat every 2000 ms in high-accuracy mode, with address data on and mock locations off.
        // They continue until onLocationChanged stops them after a good fix, or until a shop reply
        // stops them.
        if (mLocationClient != null) mLocationClient.onDestroy();
        mLocationClient = new AMapLocationClient(getActivity());
        mLocationClient.setLocationListener(this);
        mLocationOption = new AMapLocationClientOption();
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setOnceLocation(false);
        mLocationOption.setWifiActiveScan(true);
        mLocationOption.setMockEnable(false);
        mLocationOption.setInterval(2000);
        mLocationClient.setLocationOption(mLocationOption);
        mLocationClient.startLocation();

    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                mLocationClient.stopLocation();
                //地址反解析
                GeocodeSearch geocoderSearch = new GeocodeSearch(getActivity());
                String locationType = aMapLocation.getLocationType() + "";
                String accuracy = aMapLocation.getAccuracy() + "";
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//定位时间
                Date date = new Date(aMapLocation.getTime());
                df.format(date);
                String addr = aMapLocation.getAddress();
                String city = aMapLocation.getCity();
                String cityCode = aMapLocation.getCityCode();
                //google 坐标转换百度坐标
                LatLng point = Utils.google_bd_encrypt(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                //转换成百度坐标
                Global.point = new LatLonPoint(point.latitude, point.longitude);

                Global.myLat = point.latitude;
                Global.myLng = point.longitude;
                Global.city_code = aMapLocation.getCityCode();
                // When an address was already chosen, initData has already requested shops for it,
                // so this fix only clears the flag instead of sending a second request.
                if (!Global.isAddress) {
                    requestShopList("client/v2/shop/index", Global.point, pageNum);
                } else {
                    Global.isAddress = false;
                }


                LatLonPoint latLonPoint = new LatLonPoint(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个 GeocodeSearch.AMAP表示是高德坐标类型
                geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
                    @Override
                    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {

                        if (rCode == 0) {
                            List<PoiItem> poiItems = result.getRegeocodeAddress().getPois();
                            if (!poiItems.isEmpty()) mAddressTv.setText(poiItems.get(0).getTitle());
                        }
                    }

                    @Override
                    public void onGeocodeSearched(GeocodeResult arg0, int arg1) {
                    }
                });
                geocoderSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求

            } else {
                //定位失败
                Log.e("AmapError", "location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }

        }
    }

    /**
     * 刷新数据
     */

    private void getTreatment() {
        // Splits Global.function into pages of 8 icons, rounding up: 19 entries give 2 full pages
        // plus 1, so 3 pages holding entries 0-7, 8-15 and 16-18. An empty list gives no pages.
        // The page dots are rebuilt each time and shown only when there is more than one page,
        // with the first dot enabled.
        int m = Global.function.size() / 8;
        if (Global.function.size() % 8 > 0) {
            m += 1;
        }
        mOptionPointLl.removeAllViews();
        if (m > 1) {
            for (int i = 0; i < m; i++) {
                ImageView point = new ImageView(getActivity());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = 20;
                point.setLayoutParams(params);
                point.setBackgroundResource(R.drawable.point_bg);
                if (i == 0) {
                    point.setEnabled(true);
                } else {
                    point.setEnabled(false);
                }
                mOptionPointLl.addView(point);
            }
        }


        ArrayList<Fragment> Mfrgment = new ArrayList<Fragment>();
        // Each page becomes a FunctionFragment holding its slice; the inner check ends the last
        // slice at the end of the list. The pager adapter uses the child fragment manager because
        // these pages are nested in this fragment.
        for (int i = 0; i < m; i++) {
            List<Services> function = new ArrayList<>();
            for (int j = i * 8; j < (i + 1) * 8; j++) {
                if (j < Global.function.size()) {
                    function.add(Global.function.get(j));
                }
            }

            FunctionFragment functionFragment = new FunctionFragment(function);
            Mfrgment.add(functionFragment);
        }

        functionPagerAdapter = new FunctionPagerAdapter(getChildFragmentManager(), Mfrgment);
        mFunctionViewPager.setAdapter(functionPagerAdapter);
    }

    /*
       *请求店铺*/
    @Override
    public void onResume() {
        // When Global.isBack is set, the address label takes Global.home_titles, and the first
        // page is fetched again from scratch with the counters reset. The flag is then cleared so
        // this happens once per return.
        super.onResume();
        if (Global.isBack) {
            mAddressTv.setText(Global.home_titles);
            pageNum = 1;
            storePager=1;
            newsPager=1;
            items.clear();
            toutiao.clear();
            storeAdapter.notifyDataSetChanged();   // the lists hold these cleared lists: laid out before the reply, they must know
            newsAdapter.notifyDataSetChanged();
            requestShopList("client/v2/shop/index", Global.point, pageNum);
            Global.isBack = false;
            Log.e("+++++++++++", "Home00000");
        }


    }

    private void requestShopList(String url, LatLonPoint point, int pageNum) {
        // Shows a non-cancelable loading HUD and posts the form field 'data' holding JSON with
        // lng, lat and page, for example {"lng":1.5,"lat":2.5,"page":2}. point must not be null,
        // since its coordinates are read here. The reply comes back through onSuccesOperation or
        // onFailureOperation, keyed by url.
        ProgressHUD.showLoadingMessage(getActivity(), "正在加载", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("lng", point.getLongitude());
            obj.put("lat", point.getLatitude());
            obj.put("page", pageNum);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
        switch (url) {
            case "client/v2/shop/index":
                ProgressHUD.dismiss();
                try {

                    if (apiResponse.error.equals("0")) {
                        shopCount=apiResponse.data.shop_items.size();
                        newsCount=apiResponse.data.toutiao.size();
                        Log.e("+++++++++++", "j==" + shopCount);
                        Log.e("+++++++++++", "m==" + newsCount);

                        if (isRefresh){
                            qiandao_url = apiResponse.data.qiandao_url;
                            qianghb_url = apiResponse.data.qianghb_url;
                            services=apiResponse.data.index_cate;
                            tools=apiResponse.data.tools;
                            advs=apiResponse.data.advs;

                            // Ads and tools are replaced, not appended; the grids' item clicks
                            // read advs and tools, so these fields and the adapters stay in step.
                            adAdapter.setAdvs(advs);
                            adAdapter.notifyDataSetChanged();
                            toolAdapter.setServices(tools);
                            toolAdapter.notifyDataSetChanged();
                            if (Utils.isEmpty(qianghb_url)) {
                                mQiangIv.setVisibility(View.GONE);
                            } else {
                                mQiangIv.setVisibility(View.VISIBLE);
                            }
                            // The function pages read Global.function, so it is set before
                            // getTreatment runs.
                            Global.function = apiResponse.data.index_cate;
                            getTreatment();
                        }

                        // These checks come after the header rebuild, so the reply that ends
                        // paging still updates the header.
                        if (isStore && shopCount < 10) {
                            isRefresh = false;
                        }
                        if (isNews && newsCount < 10) {
                            isRefresh = false;
                        }
                        // Page 1 replaces the news list and later news pages append to it. Stores
                        // append, so store pages build up in items until a refresh clears them.
                        if ((isNews)||(pageNum == 1)){
                            if (pageNum == 1) {
                                toutiao.clear();
                            }
                            for (int k = 0; k < newsCount; k++) {
                                toutiao.add(apiResponse.data.toutiao.get(k));
                            }
                        newsAdapter.setToutiao(toutiao);
                        newsAdapter.notifyDataSetChanged();
                        }

                        // A news-tab page beyond page 1 adds no shops, because only isStore or
                        // page 1 lets a reply into this block.
                        if (isStore || (pageNum == 1)) {
                            for (int i = 0; i < shopCount; i++) {
                                items.add(apiResponse.data.shop_items.get(i));
                            }
                        storeAdapter.setItems(items);
                        storeAdapter.notifyDataSetChanged();
                        }

                        // Until some reply has had banners, every reply rebuilds the news list
                        // from scratch, the notice line and the carousel.
                        if (isNoAddBanner) {
                            toutiao.clear();
                            for (int k = 0; k < newsCount; k++) {
                                toutiao.add(apiResponse.data.toutiao.get(k));
                            }
                            newsAdapter.setToutiao(apiResponse.data.toutiao);
                            newsAdapter.notifyDataSetChanged();

                            news.clear();
                            // Notice texts longer than 15 characters are cut to their first 15
                            // plus '...', so a 20-character text shows 15 characters and the
                            // ellipsis; the reply's own objects are changed in place. With no
                            // notices, three placeholder entries without links keep the scroller
                            // filled.
                            if (apiResponse.data.news.size() > 0) {
                                for (int i = 0; i < apiResponse.data.news.size(); i++) {
                                    if (apiResponse.data.news.get(i).desc.length() > 15) {
                                        apiResponse.data.news.get(i).desc = apiResponse.data.news.get(i).desc.substring(0, 15) + "...";
                                    }
                                    News sen = new News(i, apiResponse.data.news.get(i).desc);
                                    sen.setLink(apiResponse.data.news.get(i).link);
                                    news.add(i, sen);
                                }

                            } else {
                                for (int i = 0; i < 3; i++) {
                                    News sen = new News(i, "暂时没有通知公告");
                                    news.add(i, sen);
                                }
                            }

                            mNoticeTv.setList(news);
                            mNoticeTv.updateUI();

                            banners = apiResponse.data.banners;
                            Log.e("+++++++++++", "isNoAddBanner==1111111111");
                            if (banners.length > 0) {
                                Log.e("+++++++++++", "isNoAddBanner==22222222");
                                // Image addresses are Api.IMAGE_ADDRESS plus each thumb. The views
                                // wrap around: with banners a, b and c, the views are c, a, b, c,
                                // a, which lets the cycling pager loop and is why onImageClick
                                // subtracts 1. The carousel then advances every 2000 ms.
                                ArrayList<String> photo = new ArrayList<String>();
                                for (int j = 0; j < banners.length; j++) {
                                    photo.add(Api.IMAGE_ADDRESS + banners[j].thumb);
                                }
                                List<ImageView> views = new ArrayList<ImageView>();
                                views.add(ViewFactory.getImageView(getContext(), photo.get(photo.size() - 1)));
                                for (int j = 0; j < photo.size(); j++) {
                                    views.add(ViewFactory.getImageView(getContext(), photo.get(j)));
                                }
                                views.add(ViewFactory.getImageView(getContext(), photo.get(0)));
                                cycleViewPager.setCycle(true);
                                cycleViewPager.setData(views, photo, mAdCycleViewListener);
                                cycleViewPager.setWheel(true);
                                cycleViewPager.setTime(2000);
                                cycleViewPager.setIndicatorCenter();
                                isNoAddBanner = false;
                            }
                        }

                        }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }

                break;
            default:
                break;

        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Any request failure, whatever the url, closes the HUD and shows a network toast; the
        // paging flags and lists are left as they were.
        ProgressHUD.dismiss();
        Toast.makeText(getContext(), "网络可能异常,请检查网络", Toast.LENGTH_SHORT).show();

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dx = event.getX();
                dy = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // getRawX是触摸位置相对于屏幕的坐标，getX是相对于按钮的坐标
                float mx = event.getRawX();
                float my = event.getRawY();
                // 移动中动态设置位置
                view.setTranslationX(mx - dx);
                view.setTranslationY(my - dy);
                break;
            default:
                break;
        }
        return true;
    }

}
