/*
 * Shows one takeout shop in three swipeable pages (menu, reviews, merchant) whose header labels
 * and underline images follow the selected page. The shop id, title and a status flag arrive as
 * Intent extras, and the shop id is handed to every page and used in the follow requests. Follow
 * state is fetched, added or cancelled through three HTTP posts, and their replies come back
 * through onSuccesOperation, which updates the follow icon and isAdd. On leaving through the back
 * icon or the back key, getCache writes the shared Global cart values into a per-shop cache entry
 * named "waimai_" plus the shop id, and keeps a stored list of shop ids that have such an entry.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.PagerAdapter;
import com.elbera.communityclient.dialog.DaYangDialog;
import com.elbera.communityclient.fragment.MarketEvaluationFragment;
import com.elbera.communityclient.fragment.MarketMerchantFragment;
import com.elbera.communityclient.fragment.WaimaiGoodsFragment;
import com.elbera.communityclient.model.ShopCache;
import com.elbera.communityclient.model.ShopIdInfos;
import com.elbera.communityclient.model.Shopinfo;
import com.elbera.communityclient.model.StorageInfo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description: 外卖详情
 */
public class WaimaiDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * shop_id is the key for everything here: each fragment, the can_id of every follow request,
     * and the cache entry name.
     */
    private String shop_id, title;
    TextView allText, prePayText, preSendText;
    ImageView all_text_bottom, prepay_text_bottom, presend_text_bottom;
    ViewPager mViewPager;
    ImageView mRightIv, mRightSecondIv;
    /**
     * True means the next tap on the follow icon sends an add request; false sends a cancel. Only
     * server replies change it, so until the status reply arrives it holds its default false.
     */
    private boolean isAdd;
    private String collect_status;
    private String yysj_status;
    PagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> titleList = new ArrayList<>();
    /**
     * Index of the page shown first; 0 is the menu page.
     */
    private int NUM = 0;
    /**
     * Static, so it refers to the overlay of the most recently created instance of this activity.
     */
    public static LinearLayout mTransparentLl;//点击空白遮罩层
    private String yy_status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waimai_details);
        Intent intent = getIntent();
        // getExtras() must be non-null here; the callers are expected to supply shop_id, title and
        // yysj_status.
        shop_id = intent.getExtras().getString("shop_id");
        title = intent.getExtras().getString("title");
        yysj_status = intent.getExtras().getString("yysj_status");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        if (Utils.isEmpty(title)) {
            mTitleName.setText("外卖店铺");
        } else {
            mTitleName.setText(title);
        }
        mRightIv = (ImageView) findViewById(R.id.title_right_search);
        mRightSecondIv = (ImageView) findViewById(R.id.title_right_refresh);
        mRightIv.setVisibility(View.VISIBLE);
        mRightSecondIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(R.mipmap.icon_share);
        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
        mTransparentLl = (LinearLayout) findViewById(R.id.order_transparent);//点击空白遮罩层
        allText = (TextView) findViewById(R.id.text1);
        prePayText = (TextView) findViewById(R.id.text2);
        preSendText = (TextView) findViewById(R.id.text3);
        all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
        prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);
        presend_text_bottom = (ImageView) findViewById(R.id.presend_text_bottom);
        // Each header carries its page index; a tap only moves the pager, and the page-change
        // listener then restyles the headers.
        allText.setOnClickListener(new OnTitleClickListener(0));
        prePayText.setOnClickListener(new OnTitleClickListener(1));
        preSendText.setOnClickListener(new OnTitleClickListener(2));
        mRightSecondIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);
        mViewPager = (ViewPager) findViewById(R.id.shop_viewpager);
        WaimaiGoodsFragment goodsFragment = new WaimaiGoodsFragment();
        goodsFragment.setShop_id(shop_id);
        MarketEvaluationFragment evaluationFragment = new MarketEvaluationFragment();
        evaluationFragment.setShop_id(shop_id);
        MarketMerchantFragment merchantFragment = new MarketMerchantFragment();
        merchantFragment.setShop_id(shop_id);

        // Titles and fragments are added in parallel order, and indices 0, 1 and 2 must match the
        // header indices used by show and setTabTitleColor.
        titleList.add("菜单");
        titleList.add("评价");
        titleList.add("商家");
        fragments.add(goodsFragment);
        fragments.add(evaluationFragment);
        fragments.add(merchantFragment);
        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, titleList);
        mViewPager.setAdapter(pagerAdapter);
        // With only two other pages, a limit of 3 keeps every page alive, so switching tabs does
        // not rebuild the fragments.
        mViewPager.setOffscreenPageLimit(3);//ViewPager的缓存为3帧
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(position);
                setTabTitleColor(position);
            }
        });
        // The pager starts on page 0 already, so the header styling is applied directly here
        // instead of waiting for the listener.
        mViewPager.setCurrentItem(NUM);
        setTabTitleColor(NUM);
        show(NUM);

    }

    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(index);
        }

    }

    @Override
    public void initData() {
        requestAttention();
        // A yysj_status of "0" opens a dialog that cannot be dismissed by touching outside it, and
        // the activity closes when the dialog reports completion; any other value, or no value,
        // skips it.
        if (!TextUtils.isEmpty(yysj_status)) {
            if (yysj_status.equals("0")) {
                DaYangDialog daYangDialog = new DaYangDialog(this, new DaYangDialog.OnDyListener() {
                    @Override
                    public void onBack(boolean complete) {
                        if (complete) {
                            finish();
                        }
                    }
                });
                daYangDialog.show();
                daYangDialog.setCanceledOnTouchOutside(false);
            }
        }

    }

    /**
     * 查询当前是关注状态
     */
    private void requestAttention() {
        // Sends {"can_id": shop_id, "type": 1} as the form field "data"; the reply is matched in
        // onSuccesOperation by this exact path string.
        RequestParams params = new RequestParams(this);
        JSONObject json = new JSONObject();
        String data = null;
        try {
            json.put("can_id", shop_id);
            json.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = json.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/collect_status", params, this);
    }

    /**
     * 取消关注
     */
    private void requestCancleAttention() {
        // Same payload as the status query, only the path differs; on success the icon switches
        // back to unfollowed.
        RequestParams params = new RequestParams(this);
        JSONObject json = new JSONObject();
        String data = null;
        try {
            json.put("can_id", shop_id);
            json.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = json.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/cancel", params, this);
    }

    /**
     * 添加关注
     */
    private void requestAddAttention() {
        // Same payload again; on success the icon switches to followed and isAdd becomes false.
        RequestParams params = new RequestParams(this);
        JSONObject json = new JSONObject();
        String data = null;
        try {
            json.put("can_id", shop_id);
            json.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        data = json.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/add", params, this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_back:
                //添加全局变量
                getCache();
                finish();
                break;
            case R.id.title_right_search:
                Intent intent = new Intent(this, ShareActivity.class);
                intent.putExtra("share", "detail");
                startActivity(intent);
                break;
            case R.id.title_right_refresh://关注
                //判断是否是登录
                if (!Utils.isEmpty(Global.token)) {
                    if (isAdd) {
                        requestAddAttention();
                    } else {
                        requestCancleAttention();
                    }
                } else {
                    openActivity(LoginActivity.class);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        //添加全局变量
        getCache();
        finish();
    }

    /**
     * Handles four cases. A cache entry exists and the cart count is nonzero: overwrite it with
     * the Global values. It exists and the count is zero: delete it and drop the id from the id
     * list. No entry and a nonzero count: create one and append the id. No entry and a zero count:
     * do nothing. Example: with no entry for shop "12" and Global.number = 2, "waimai_12" is saved
     * and "12" is added to the list.
     */
    private void getCache() {
        String name = "waimai_" + shop_id;
        Log.e("++++++++", "Cache0000000=" + name);
        if (StorageInfo.getInstance().isExist(name)) {
            if (Global.number != 0) {
                Log.e("++++++++", "Cache111111111=" + name);
                ShopCache shopMenu = StorageInfo.getInstance().loadAccount(name);
                // The loaded entry is overwritten field by field with the current Global cart
                // values, and the shop_id is reassigned as well.
                shopMenu.shopMenus = Global.waimaiList;
                shopMenu.enableList = Global.enableList;
                shopMenu.shop_id = shop_id;
                shopMenu.totalprice = Global.totalprice;
                shopMenu.package_price = Global.package_price;
                shopMenu.number = Global.number;
                shopMenu.min_amount = Global.min_amount;
                StorageInfo.getInstance().saveAccount(shopMenu, name);
            } else {//否则,删除缓存
                Log.e("++++++++", "Cache222222222=" + name);
                StorageInfo.getInstance().clearAccount(name);
                //删除缓存之后把shop_id从shoplist中删除
                Shopinfo shopinfo = ShopIdInfos.getInstance().loadAccount();
                // Compares each stored id with shop_id and saves the list straight after each
                // removal.
                for (int i = 0; i < shopinfo.waimai_shopid.size(); i++) {
                    if (shopinfo.waimai_shopid.get(i).equals(shop_id)) {
                        shopinfo.waimai_shopid.remove(i);
                        ShopIdInfos.getInstance().saveAccount(shopinfo);
                    }
                }
            }
        } else {//如果缓存里没有这个shop，
            //判断全局变量中是否有数据
            if (Global.number != 0) {//如果不是0，加入到缓存中
                getStorage(false);
                //保存shop_id的集合
                boolean account = ShopIdInfos.getInstance().isExist();
                if (account) {//如果不为null，则加入
                    Shopinfo shopinfo = ShopIdInfos.getInstance().loadAccount();
                    shopinfo.waimai_shopid.add(shop_id);
                    ShopIdInfos.getInstance().saveAccount(shopinfo);
                } else {
                    Shopinfo shopinfo = new Shopinfo();
                    shopinfo.waimai_shopid = new ArrayList<>();
                    shopinfo.waimai_shopid.add(shop_id);
                    ShopIdInfos.getInstance().saveAccount(shopinfo);
                }
            }
        }

    }

    private void getStorage(boolean tpye) {
        String name = "waimai_" + shop_id;
        // Builds a fresh entry from the same Global fields that the update branch of getCache
        // copies, and saves it under the same "waimai_" key.
        ShopCache shopMenu = new ShopCache();
        shopMenu.shopMenus = Global.waimaiList;
        shopMenu.enableList = Global.enableList;
        shopMenu.package_price = Global.package_price;
        shopMenu.shop_id = shop_id;
        shopMenu.totalprice = Global.totalprice;
        shopMenu.number = Global.number;
        shopMenu.min_amount = Global.min_amount;
        StorageInfo.getInstance().saveAccount(shopMenu, name);
    }

    /**
     * 改变标题栏/图片的颜色
     *
     * @param position
     */
    private void setTabTitleColor(int position) {
        // Gives the selected header the theme color and the rest black; a position outside 0 to 2
        // leaves all three black.
        TextView[] views = new TextView[3];
        views[0] = allText;
        views[1] = prePayText;
        views[2] = preSendText;
        for (int i = 0; i < views.length; i++) {
            if (position == i) {
                views[position].setTextColor(getResources().getColor(R.color.themecolor));
            } else {
                views[i].setTextColor(getResources().getColor(R.color.black));
            }
        }
    }

    private void show(int position) {
        // Shows only the underline image under the selected header; any other position hides all
        // three.
        switch (position) {
            case 0:
                all_text_bottom.setVisibility(View.VISIBLE);
                prepay_text_bottom.setVisibility(View.INVISIBLE);
                presend_text_bottom.setVisibility(View.INVISIBLE);
                break;
            case 1:
                all_text_bottom.setVisibility(View.INVISIBLE);
                prepay_text_bottom.setVisibility(View.VISIBLE);
                presend_text_bottom.setVisibility(View.INVISIBLE);
                break;
            case 2:
                all_text_bottom.setVisibility(View.INVISIBLE);
                prepay_text_bottom.setVisibility(View.INVISIBLE);
                presend_text_bottom.setVisibility(View.VISIBLE);
                break;
            default:
                all_text_bottom.setVisibility(View.INVISIBLE);
                prepay_text_bottom.setVisibility(View.INVISIBLE);
                presend_text_bottom.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse response) {
        super.onSuccesOperation(url, response);
        // Dispatches on the request path; an error value of "0" means success, and any other value
        // shows the server message in a dialog. A thrown exception, such as a null field in the
        // reply, is caught, shown as a toast and written to the crash file.
        switch (url) {
            case "client/member/collect/add":
                try {
                    // A successful add makes the shop followed, so the next tap must cancel.
                    if (response.error.equals("0")) {
                        mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                        isAdd = false;
                        Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.tipDialog(this, response.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/cancel":
                try {
                    // A successful cancel makes the shop unfollowed, so the next tap must add.
                    if (response.error.equals("0")) {
                        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                        isAdd = true;
                        Toast.makeText(this, response.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.tipDialog(this, response.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/collect_status":
                try {
                    // A failed status query changes nothing, so the icon and isAdd keep their
                    // current values.
                    if (response.error.equals("0")) {
                        // A collect_status of "0" means not followed; any other value is treated
                        // as followed.
                        collect_status = response.data.collect_status;
                        if (collect_status.equals("0")) {//collect_status:0未关注 1已关注
                            mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                            isAdd = true;
                        } else {
                            mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                            isAdd = false;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String content, int statusCode) {
        // Failures are left to the base class, so the follow icon and isAdd stay as they were.
        super.onFailureOperation(url, content, statusCode);
    }

}
