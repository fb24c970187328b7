/*
 * Runs the app's main screen: a five-page pager of fragments with a bottom tab bar whose icons and
 * text colours are kept in step with the current page through show(). onCreate builds the views,
 * then the pages, then sends three POST requests whose replies arrive in onSuccesOperation and
 * fill shared Global fields. Tab clicks, page changes, onNewIntent and switchFragment all move the
 * pager and repaint the bar, and CUR holds the last chosen index. A RefreshEvent handler registers
 * the push alias and tags, and the back key needs two presses within two seconds to finish.
 */
package com.elbera.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.MainPagerAdapter;
import com.elbera.communityclient.dialog.ConfirmDialog;
import com.elbera.communityclient.fragment.HomeFragment;
import com.elbera.communityclient.fragment.MerchantFragment;
import com.elbera.communityclient.fragment.MineFragment;
import com.elbera.communityclient.fragment.OrderFragment;
import com.elbera.communityclient.fragment.RunFragment;
import com.elbera.communityclient.model.AdInfo;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.RefreshEvent;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.SharedPreferencesUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.NoSlideViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    LinearLayout mHomeLl;
    LinearLayout mAreaLl;
    LinearLayout mOrderLl;
    LinearLayout mMineLl;
    ImageView mHomeIv;
    TextView mHomeTv;
    ImageView mAreaIv;
    TextView mAreaTv;
    ImageView mFoundIv;
    ImageView mOrderIv;
    TextView mOrderTv;
    ImageView mMineIv;
    TextView mMineTv;
    NoSlideViewPager viewPager;
    /**
     * Last chosen tab index: 0 home, 1 run, 2 found, 3 order, 4 mine. It matches the fragment
     * order in initData and the positions tested in show().
     */
    private int CUR = 0;
    private MainPagerAdapter adapter;
    /**
     * Page order here is the pager index, so adding or reordering entries shifts every hard-coded
     * index used in onClick, show() and onNewIntent.
     */
    private List<Fragment> fragments = new ArrayList<Fragment>();
    /**
     * Set to the running activity in onCreate so other classes can reach this activity's Context
     * statically.
     */
    public static Context instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        instance = this;
        initView();
        initData();
    }

    @Override
    protected void initView() {
        // The token is loaded before any click can happen because the order tab checks
        // Global.token to decide between showing orders and opening login; a missing value gives
        // the empty string.
        Global.token = (String) SharedPreferencesUtil.getData(this, "token", "");
        mHomeIv = (ImageView) findViewById(R.id.img_home);
        mHomeTv = (TextView) findViewById(R.id.txt_home);
        mHomeLl = (LinearLayout) findViewById(R.id.home_page);
        mAreaIv = (ImageView) findViewById(R.id.img_area);
        mAreaTv = ((TextView) findViewById(R.id.txt_area));
        mAreaLl = (LinearLayout) findViewById(R.id.area_page);
        mFoundIv = (ImageView) findViewById(R.id.found_iv);
        mOrderIv = (ImageView) findViewById(R.id.img_order);
        mOrderTv = ((TextView) findViewById(R.id.txt_order));
        mOrderLl = (LinearLayout) findViewById(R.id.order_page);
        mMineIv = ((ImageView) findViewById(R.id.img_self));
        mMineTv = ((TextView) findViewById(R.id.txt_self));
        mMineLl = ((LinearLayout) findViewById(R.id.self_page));
        viewPager = (NoSlideViewPager) findViewById(R.id.viewpager);
        mHomeLl .setOnClickListener(this);
        mMineLl .setOnClickListener(this);
        mOrderLl .setOnClickListener(this);
        mAreaLl .setOnClickListener(this);
        mFoundIv.setOnClickListener(this);
    }

    @Override
    public void initData() {
        fragments.add(new HomeFragment());
        fragments.add(new RunFragment());
        fragments.add(new MerchantFragment());
        fragments.add(new OrderFragment());
        fragments.add(new MineFragment());
        adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        // A limit of 5 is above the four other pages, so every fragment stays alive and switching
        // tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(5);
        viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Paging by any means repaints the tab bar, so callers that also call show() just
                // repeat the same idempotent repaint.
                show(position);
            }
        });
        viewPager.setCurrentItem(CUR);
        // show() is called directly as well because setting the initial item 0 on a fresh pager
        // may not fire onPageSelected.
        show(CUR);

        // Replies are told apart by this same URL string in onSuccesOperation, so the strings here
        // and in its switch must match exactly.
        requestData("client/app/info");
        requestData("client/v2/shop/advert");
        requestCityID();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            //社区
            case R.id.home_page:
                CUR = 0;
                show(CUR);
                viewPager.setCurrentItem(CUR);
                break;
            //I要跑腿
            case R.id.area_page:
                CUR = 1;
                // The run tab opens RunActivity instead of paging, so the pager and bar stay on
                // the previous page even though CUR becomes 1.
                startActivity(new Intent(MainActivity.this, RunActivity.class));
                break;
            //订单
            case R.id.order_page:
                CUR = 3;
                // Without a saved token the user is sent to login and the pager is not moved,
                // while CUR is already 3.
                if (Utils.isEmpty(Global.token))
                    goLogin();
                else {
                    show(CUR);
                    // Passing false jumps without the smooth scroll animation that the home tab
                    // gets.
                    viewPager.setCurrentItem(CUR, false);
                }
                            break;
            //我的
            case R.id.self_page:
                CUR = 4;
                show(CUR);
                viewPager.setCurrentItem(CUR, false);
                break;
            //发现
            case R.id.found_iv:
                CUR = 2;
                show(CUR);
                viewPager.setCurrentItem(CUR, false);
                break;
        }
    }

    private void show(int position) {
        // Each tab gets its pressed icon, and orange text where it has text, only when its index
        // equals position; any other value, such as -1, leaves every tab unselected.
        mHomeIv.setImageResource(position ==  0 ? R.mipmap.icon_home_press:R.mipmap.icon_home);
        mHomeTv.setTextColor(getResources().getColor(position ==  0 ? R.color.orange:R.color.second_txt_color));
        mAreaIv.setImageResource(position ==  1 ? R.mipmap.icon_run_press:R.mipmap.icon_run);
        mAreaTv.setTextColor(getResources().getColor(position ==  1 ? R.color.orange:R.color.second_txt_color));
        mFoundIv.setImageResource(position ==  2 ? R.mipmap.icon_found_press:R.mipmap.icon_found);
        mOrderIv.setImageResource(position ==  3 ? R.mipmap.icon_order_press:R.mipmap.icon_order);
        mOrderTv.setTextColor(getResources().getColor(position ==  3 ? R.color.orange:R.color.second_txt_color));
        mMineIv.setImageResource(position ==  4 ? R.mipmap.icon_mine_press:R.mipmap.icon_mine);
        mMineTv.setTextColor(getResources().getColor(position ==  4 ? R.color.orange:R.color.second_txt_color));
    }

    public void requestData(String url) {
        RequestParams params = new RequestParams(this);
        HttpUtil.post(url, params, this);
    }

    public void requestCityID() {
        RequestParams params = new RequestParams(this);
        // The server receives one form field "data" holding JSON such as {"code":"<city code>"};
        // the reply's city_id is stored in Global.city_id.
        String data = null;

        JSONObject object = new JSONObject();
        try {
            object.put("code", Global.city_code);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        data = object.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("magic/citycode", params, this);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/app/info":
                // Only an error value of "0" counts as success; any other reply leaves the Global
                // field unchanged.
                if (apiResponse.error.equals("0"))
                    Global.clientPhone = apiResponse.data.phone;
                break;
            case "magic/citycode":
                if (apiResponse.error.equals("0"))
                    Global.city_id = apiResponse.data.city_id;
                break;
            case "client/v2/shop/advert":
                try {
                    // Just the advert items are copied into a fresh Data and handed to the AdInfo
                    // singleton. Any exception, including a null data, shows a toast and writes
                    // the crash to a file instead of ending the activity.
                    Data adInfos = new Data();
                    adInfos.advert_items = apiResponse.data.advert_items;

                    AdInfo.getInstance().saveAccount(adInfos);
                } catch (Exception e) {
                    ToastUtil.show(getApplication(), getString(R.string.出现异常));
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
    }

    private void goLogin() {
        Intent intent = new Intent();
        intent.setClass(this, LoginActivity.class);

        startActivity(intent);
    }

    @Subscribe
    public void onEventMainThread(RefreshEvent event) {
        // Tags are set with a null alias only when the message is "jpsh", but the alias below is
        // set from Global.uid for every RefreshEvent. Both callbacks ignore the result.
        if (event.getmMsg().equals("jpsh")) {
            JPushInterface.setAliasAndTags(getApplicationContext(), null, Global.tags, new TagAliasCallback() {
                @Override
                public void gotResult(int i, String s, Set<String> set) {
                }
            });
        }

        JPushInterface.setAlias(getApplicationContext(), Global.uid, new TagAliasCallback() {
            @Override
            public void gotResult(int i, String s, Set<String> set) {
            }
        });
    }

    /**
     * Time of the last back press that did not exit, in milliseconds; 0 means none yet.
     */
    private long time = 0;

    @Override
    public void onBackPressed() {
        long temp = System.currentTimeMillis();
        // Example: a press at 10000 stores 10000; a second at 11500 gives 1500, which is at most
        // 2000, so the activity finishes; a second at 12500 gives 2500, so time becomes 12500 and
        // the toast shows again.
        if (time != 0 && temp - time <= 2000) {
            finish();
        } else {
            time = temp;
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Moves the pager without animation and repaints the bar. CUR is not updated here, so callers
     * that need it set it first.
     */
    public void switchFragment(int poistion) {
        viewPager.setCurrentItem(poistion, false);
        show(poistion);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without a "page" extra this is -1, which show() turns into a bar with no selected tab
        // until a branch below picks a page.
        int page = intent.getIntExtra("page", -1);
        viewPager.setCurrentItem(page, false);
        show(page);
        Log.e("+++++++++++++","Tag="+ Global.Tag);
        // The Global flags are checked in priority order: red packet, then shop list, then Tag.
        // Only isHongBao and the two "_Back" tags are cleared here, so isShopList and a "notice"
        // tag stay set for the next intent.
        if (Global.isHongBao) {
            CUR = 4;
            switchFragment(CUR);
            Global.isHongBao = false;
        } else if (Global.isShopList) {
            CUR = 1;
            switchFragment(CUR);
        } else if (Global.Tag != null) {
            if (Global.Tag.equals("Order_Back")) {
                Global.Tag = "";
                CUR = 0;
                switchFragment(CUR);
            } else if (Global.Tag.equals("Group_Back")) {
                Global.Tag = "";
                CUR = 3;
                switchFragment(CUR);
            } else if (Global.Tag.equals("notice")) {//通知
                //首页
                CUR = 0;
                switchFragment(CUR);
                // The link, title and message are copied into fields first because the button
                // handlers below read url and title when they run later.
                url = Global.link_url;
                title = Global.link_title;
                content = Global.message;
                Log.e("xxxxjson", "urMain==" + Global.link_url);
                Log.e("xxxxjson", "titleMain==" + Global.link_title);
                Log.e("xxxxjson", "contentMain==" + Global.message);
                final ConfirmDialog pushDialog = new ConfirmDialog(this);
                pushDialog.setCaption(title);
                pushDialog.setMessage(content);
                pushDialog.setCanceledOnTouchOutside(false);
                pushDialog.setNegativeButton("忽略", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pushDialog.dismiss();

                    }
                });
                pushDialog.setPositiveButton("查看", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String info = Utils.getInfo(url);
                        String nativeInfos = Utils.toNative(info);
                        // Only a non-empty link not starting with "#" is opened. Links that
                        // Utils.isNative accepts go to a native screen tagged by Utils.getTips,
                        // and the rest open in WebActivity. The dialog is dismissed in every case.
                        if (!info.startsWith("#") && !Utils.isEmpty(info)) {
                            if (Utils.isNative(nativeInfos)) {
                                                    String tag = Utils.getTips(info);
                                Utils.GoIntent(getApplicationContext(), info,tag);
                            } else {
                                Intent i = new Intent(getApplicationContext(), WebActivity.class);
                                i.putExtra("url", url);
                                i.putExtra("title", title);
                                startActivity(i);
                            }
                        }
                        pushDialog.dismiss();
                    }
                });
                pushDialog.show();
            }
        }

    }
}
