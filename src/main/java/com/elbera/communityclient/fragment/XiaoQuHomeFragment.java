/*
 * Shows a community home page with a banner carousel, a grid of eight service shortcuts, two
 * advertisement images and a shop list; all but the grid come from one server call. initView binds
 * the views and sizes the carousel, and initData builds the grid and the pull-to-refresh listener.
 * In this code a load starts on pull-down, or in onResume when Global.isChoose is set.
 * RequestIndex posts the owner id, and the reply arrives in onSuccesOperation or
 * onFailureOperation, keyed by the request path. A handled reply stores the property phone and
 * community id in Global, and later taps on ads or banners read the stored Advs_list and
 * Bannerslist to open a native screen or a WebActivity.
 */
package com.elbera.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ChooseXiaoquActivity;
import com.elbera.communityclient.activity.ConvenienceServeActivity;
import com.elbera.communityclient.activity.RunActivity;
import com.elbera.communityclient.activity.WaimaiListActivity;
import com.elbera.communityclient.activity.WebActivity;
import com.elbera.communityclient.activity.XiaoQuComplainActivity;
import com.elbera.communityclient.activity.XiaoQuNeighboursActivity;
import com.elbera.communityclient.activity.XiaoQuNotifyActivity;
import com.elbera.communityclient.activity.XiaoQuPaymentActivity;
import com.elbera.communityclient.adapter.NavGridAdapter;
import com.elbera.communityclient.adapter.XiaoQuHomeShopAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.advs;
import com.elbera.communityclient.model.bannerslist;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.CycleViewPager;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.utils.ViewFactory;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

//小区版首页

public class XiaoQuHomeFragment extends BaseFragment implements View.OnClickListener,AdapterView.OnItemClickListener {

    private TextView title_name;// 标题
    private PullToRefreshScrollView xiaoqu_home_scrollview;
    private XiaoQuHomeShopAdapter xiaoquhomeadapter;
    /**
     * Stays true until the first successful index reply builds the carousel, so later refreshes
     * update shops and ads but leave the banner pages as first loaded.
     */
    boolean isNoAddBanner = true;

    private CycleViewPager cycleViewPager;
    private ImageView adv_one, adv_two;
    private GridView gview;

    private LinearLayout	cyc_ly;

    //nav数据
    private NavGridAdapter navadapter;
    private List<String> nav_list_title;
    /**
     * Eight icons matched by index to nav_list_title in initData and by position to the targets in
     * onItemClick; all three must keep the same order.
     */
    private int[] nav_list_img = new int[] {R.mipmap.xiaoqu_nav_one, R.mipmap.xiaoqu_nav_two, R.mipmap.xiaoqu_nav_three, R.mipmap.xiaoqu_nav_four, R.mipmap.xiaoqu_nav_five, R.mipmap.xiaoqu_nav_six, R.mipmap.xiaoqu_nav_seven, R.mipmap.xiaoqu_nav_eight};

    private ListViewForScrollView shop_items_lv;
    private List<Data> items;


    /**
     * Replaced on each successful reply; only the first two entries are read, for adv_one and
     * adv_two.
     */
    private advs[] Advs_list;

    /**
     * Banner records kept from the first load; the carousel click listener indexes into this list
     * to find the tapped banner's url and title.
     */
    private List<bannerslist> Bannerslist;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_xiaoqu_home_page, null);
         initView(view);
        onCrash();
        return view;
    }

    private void initView(View view) {
        // The screen width in pixels from the default display drives the carousel size below.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int width = wm.getDefaultDisplay().getWidth();

        // The carousel is a fragment looked up through the activity's FragmentManager, not a view
        // of this layout, so it must already be attached to the host activity when initView runs.
        cycleViewPager = (CycleViewPager) getActivity().getFragmentManager()
                .findFragmentById(R.id.xiaoqu_home_cycle_viewpager);
        gview = (GridView) view.findViewById(R.id.gview);
        adv_one = (ImageView) view.findViewById(R.id.adv_one);
        adv_two = (ImageView) view.findViewById(R.id.adv_two);
        shop_items_lv = (ListViewForScrollView) view.findViewById(R.id.shop_items_lv);
        title_name = (TextView) view.findViewById(R.id.title_name);
        xiaoqu_home_scrollview = (PullToRefreshScrollView) view.findViewById(R.id.xiaoqu_home_scrollview);
        cyc_ly = (LinearLayout) view.findViewById(R.id.cyc_ly);


        // The params object is edited in place so the carousel container spans the screen width;
        // on a 1080-pixel wide screen the height becomes (int)(1080*0.375) = 405.
        LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) cyc_ly.getLayoutParams(); //取轮播控件当前的布局参数

        linearParams.width = width;// 宽设为屏幕宽度
        linearParams.height =(int)( width*0.375);// 高为宽的0.375倍

        title_name.setOnClickListener(this);   // 选择小区
        adv_one.setOnClickListener(this);
        adv_two.setOnClickListener(this);
        gview.setOnItemClickListener(this);

        // Only pull-down is enabled, so onPullUpToRefresh below only sets labels and starts no
        // request.
        xiaoqu_home_scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void initData() {
        nav_list_title = new ArrayList<>();
        nav_list_title.add("通知");
        nav_list_title.add("缴费");
        nav_list_title.add("报修");
        nav_list_title.add("投诉");
        nav_list_title.add("便民");
        nav_list_title.add("跑腿");
        nav_list_title.add("商家");
        nav_list_title.add("邻里");

        navadapter = new NavGridAdapter(getActivity(), nav_list_img, nav_list_title);

        gview.setAdapter(navadapter);
        navadapter.notifyDataSetChanged();
        // Pulling down relabels the header and reloads the page for the owner id currently held in
        // Global.yezhuID.
        xiaoqu_home_scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshView.setPullLabel("下拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                RequestIndex(Global.yezhuID);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");

            }
        });
    }

    private void RequestIndex(String yezhu_id) {
        // The loading overlay stays up until onSuccesOperation or onFailureOperation dismisses it.
        ProgressHUD.showLoadingMessage(getActivity(), "正在加载", false);
        RequestParams params = new RequestParams();
        JSONObject object = new JSONObject();
        try {
            // Integer.parseInt needs yezhu_id to be a decimal integer string; the catch below
            // covers only JSONException.
            object.put("yezhu_id", Integer.parseInt(yezhu_id));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String data = object.toString();
        // The JSON text travels as a single form field named data; passing this as the callback
        // routes the reply to the overrides below with the same path string.
        params.addFormDataPart("data", data);
        HttpUtil.post("client/xiaoqu/index", params, this);

    }


    @Override
    public void onSuccesOperation(final String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        ProgressHUD.dismiss();
        // The url is matched against the request path, so a new request path needs its own case
        // here, or its reply does nothing beyond hiding the overlay.
        switch (url){
            case"client/xiaoqu/index":
                try {
                    // An error value of "0" marks success; any other value takes the else branch.
                    if (apiResponse.error.equals("0")){
                        // These Global fields carry the property phone number and community id for
                        // use outside this fragment, and every successful load overwrites them.
                        Global.wuyephone = apiResponse.data.xiaoqu.phone;
                        Global.xiaoQuID  = apiResponse.data.xiaoqu.xiaoqu_id;

                        items = apiResponse.data.items;
                        // A new adapter is created on every successful load, replacing the
                        // previous shop list.
                        xiaoquhomeadapter = new XiaoQuHomeShopAdapter(getActivity(),items);
                        shop_items_lv.setAdapter(xiaoquhomeadapter);

                        Advs_list = apiResponse.data.adv_list;
                        Utils.displayImage(Api.IMAGE_ADDRESS + Advs_list[0].thumb, adv_one);
                        Utils.displayImage(Api.IMAGE_ADDRESS + Advs_list[1].thumb, adv_two);

                        // 轮播图只添加一次
                        if(isNoAddBanner) {
                            Bannerslist = apiResponse.data.banner_list;
                            final ArrayList<String> photo = new ArrayList<>();
                            for (int i = 0; i < Bannerslist.size(); i++) {
                                // Each banner photo path is prefixed with Api.IMAGE_ADDRESS to
                                // form its image address.
                                photo.add(Api.IMAGE_ADDRESS + Bannerslist.get(i).photo);
                            }

                            // 首尾各多加一张，用于循环滚动
                            List<ImageView> views = new ArrayList<>();
                            // With photos [A, B, C] the view list becomes [C, A, B, C, A], five
                            // views for three photos; an empty banner list throws here and lands
                            // in the catch.
                            views.add(ViewFactory.getImageView(getActivity(), photo.get(photo.size() - 1)));
                            for (int i = 0; i < photo.size(); i++) {
                                views.add(ViewFactory.getImageView(getContext(), photo.get(i)));
                            }
                            views.add(ViewFactory.getImageView(getContext(), photo.get(0)));
                            // Cycle mode is set before setData, and the click listener relies on
                            // isCycle to shift positions by one.
                            cycleViewPager.setCycle(true);
                            cycleViewPager.setData(views, photo, mAdCycleViewListener);
                            cycleViewPager.setWheel(true);
                            // Turns on automatic scrolling with an interval of 2000 passed to
                            // setTime.
                            cycleViewPager.setTime(2000);
                            cycleViewPager.setIndicatorCenter();
                            isNoAddBanner = false;
                        }
                    }else {
                        ToastUtil.show(getActivity(),apiResponse.message);
                        // On a non-zero error the user sees the message, then after 1.5 seconds is
                        // sent to choose a community. The task runs on a Timer thread, so the
                        // activity is captured before scheduling in case the fragment is detached
                        // in the meantime.
                        final Context ctx = getActivity();
                        new Timer().schedule(new TimerTask() {
                            @Override
                            public void run() {
                                Intent tochoose = new Intent(ctx,ChooseXiaoquActivity.class);
                                ctx.startActivity(tochoose);
                                Global.isXiaoQuWrong=true;
                            }
                        },1500);
                    }
                }catch (Exception e){
                    // Any exception while reading the reply, such as a missing field, shows a
                    // generic toast and is written to a crash file, and the screen keeps running.
                    Toast.makeText(getActivity() , R.string.程序出现了异常 , Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                // Runs after both branches and after the catch, so the pull-to-refresh header
                // closes in every handled case.
                xiaoqu_home_scrollview.onRefreshComplete();
                break;
        }
    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
        // A fixed message is shown whatever msg and code hold, and the refresh header is closed
        // just as on success.
        ToastUtil.show(getActivity(), "哎呀  服务器好像出了点问题。。");
        xiaoqu_home_scrollview.onRefreshComplete();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.title_name:
                Intent iii = new Intent();
                iii.setClass(getActivity(), ChooseXiaoquActivity.class);
                startActivity(iii);
                break;
            case R.id.adv_one:
                // Taps before the first successful load are ignored while Advs_list is null.
                if (Advs_list == null) break;
                // The link is reduced by getInfo. Empty or '#'-prefixed info means no action; a
                // native target goes through GoIntent with the tag from getTips; anything else
                // opens the raw link in WebActivity with the ad title.
                String info = Utils.getInfo(Advs_list[0].link);
                String nativeInfos = Utils.toNative(info);
                if (info.startsWith("#")||Utils.isEmpty(info)) {
                } else {
                    if (Utils.isNative(nativeInfos)) {
                        String tag = Utils.getTips(info);
                        Utils.GoIntent(getActivity(), nativeInfos, tag);
                    } else {
                        Intent i = new Intent(getActivity(), WebActivity.class);
                        i.putExtra("url", Advs_list[0].link);
                        i.putExtra("title", Advs_list[0].title);
                        startActivity(i);
                    }
                }
                break;
            case R.id.adv_two:
                if (Advs_list == null) break;
                // Routing matches adv_one, except the extracted info goes to isNative and GoIntent
                // directly, without the toNative step.
                String infos = Utils.getInfo(Advs_list[1].link);
                if (infos.startsWith("#")||Utils.isEmpty(infos)) {
                } else {
                    if (Utils.isNative(infos)) {
                        String tag = Utils.getTips(infos);
                        Utils.GoIntent(getActivity(), infos, tag);
                    } else {
                        Intent i = new Intent(getActivity(), WebActivity.class);
                        i.putExtra("url", Advs_list[1].link);
                        i.putExtra("title", Advs_list[1].title);
                        startActivity(i);
                    }
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Global.isChoose is the signal to reload; clearing it here, along with Global.isUse,
        // makes the reload happen once per selection, not on every resume.
        if(Global.isChoose){
            RequestIndex(Global.yezhuID);
            // The title shows the community name taken from Global, so it changes as soon as the
            // reload starts, before the reply arrives.
            title_name.setText(Global.xiaoQuName);
            Global.isChoose = false;
            Global.isUse = false;
        }
    }


    private CycleViewPager.ImageCycleViewListener mAdCycleViewListener = new CycleViewPager.ImageCycleViewListener() {
        @Override
        public void onImageClick(String info, int position, View imageView) {
            if (cycleViewPager.isCycle()) {
                // The view list begins with an extra copy of the last photo, so view position 1 is
                // banner 0; with three banners, positions 1 to 3 map to indexes 0 to 2.
                position = position - 1;
                String infos = Utils.getInfo(Bannerslist.get(position).url);
                // Routing follows the same rules as the adv_two image: no action for empty or '#'
                // info, GoIntent for native targets, otherwise WebActivity with the banner's url
                // and title.
                if (infos.startsWith("#")||Utils.isEmpty(infos)) {
                } else {
                    if (Utils.isNative(infos)) {
                        String tag = Utils.getTips(infos);
                        Utils.GoIntent(getActivity(), infos, tag);
                    } else {
                        Intent i = new Intent(getActivity(), WebActivity.class);
                        i.putExtra("url", Bannerslist.get(position).url);
                        i.putExtra("title",Bannerslist.get(position).title);
                        startActivity(i);
                    }
                }
            }
        }

        @Override
        public void onPageChange(int postion) {

        }
    };



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent i = new Intent();
        // Positions follow the order of nav_list_title: 通知, 缴费, 报修, 投诉, 便民, 跑腿, 商家, 邻里; any other
        // position opens nothing.
        switch (position){
            case 0:
                i.setClass(getActivity(),XiaoQuNotifyActivity.class);
                startActivity(i);
                break;
            case 1:
                i.setClass(getActivity(),XiaoQuPaymentActivity.class);
                startActivity(i);
                break;
            case 2:
                i.setClass(getActivity(),XiaoQuComplainActivity.class);
                // Repair and complaint share XiaoQuComplainActivity and are told apart by the type
                // extra: "2" for 报修 here and "1" for 投诉 below.
                i.putExtra("type","2");
                startActivity(i);
                break;
            case 3:
                i.setClass(getActivity(),XiaoQuComplainActivity.class);
                i.putExtra("type","1");
                startActivity(i);
                break;
            case 4:
                i.setClass(getActivity(),ConvenienceServeActivity.class);
                startActivity(i);
                break;
            case 5:
                i.setClass(getActivity(),RunActivity.class);
                startActivity(i);
                break;
            case 6:
                i.setClass(getActivity(),WaimaiListActivity.class);
                startActivity(i);
                break;
            case 7:
                i.setClass(getActivity(),XiaoQuNeighboursActivity.class);
                startActivity(i);
                break;
        }
    }
}
