/*
 * Shows one market shop: a title bar with share and follow buttons, and a three-page ViewPager of
 * goods, evaluations and merchant info driven by three tabs. Category data, follow status and
 * follow changes are posted with HttpUtil, and every reply comes back to onSuccesOperation, which
 * dispatches on the request URL. The first tab also opens a two-level category popup whose choice
 * is pushed into the goods fragment and remembered in Global positions. On leaving, the cart
 * totals held in Global are written to or cleared from the per-shop caches.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.FirstClassAdapter;
import com.elbera.communityclient.adapter.PagerAdapter;
import com.elbera.communityclient.adapter.SecondClassAdapter;
import com.elbera.communityclient.dialog.DaYangDialog;
import com.elbera.communityclient.fragment.MarketEvaluationFragment;
import com.elbera.communityclient.fragment.MarketGoodsFragment;
import com.elbera.communityclient.fragment.MarketMerchantFragment;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.MarketNumberCache;
import com.elbera.communityclient.model.MarketShop;
import com.elbera.communityclient.model.ShopIdInfos;
import com.elbera.communityclient.model.ShopMenu;
import com.elbera.communityclient.model.ShopMenuCaches;
import com.elbera.communityclient.model.Shopinfo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ScreenUtils;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MarketDetailsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values from the launching Intent's extras; cate_id is later overwritten by category choices
     * in the popup.
     */
    String shop_id, cate_id, title, yysj_status;
    private ImageView mTitleBack, mRightIv, mRightSecondIv;
    private TextView mTitleName;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    private List<String> titleList = new ArrayList<String>();
    /**
     * Index of the page and tab selected when the view is first built.
     */
    private int NUM = 0;
    PagerAdapter pagerAdapter;
    ViewPager mViewPager;
    ImageView presend_text_bottom, prepay_text_bottom, all_text_bottom;
    TextView prePayText, preSendText;
    ToggleButton allText;
    MarketGoodsFragment goodsFragment;

    /**
     * Reads the extras before initView, because initView passes shop_id, cate_id and title to the
     * title bar and fragments. getExtras() is dereferenced directly, so the Intent must carry
     * extras.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_details);
        Intent intent = getIntent();
        shop_id = intent.getExtras().getString("shop_id");
        cate_id = intent.getExtras().getString("cate_id");
        title = intent.getExtras().getString("title");
        yysj_status = intent.getExtras().getString("yysj_status");
        Log.e("++++++++++++++", "yysj_status==" + yysj_status);
        initView();
        onCrash();
    }

    /**
     * Sends {"shop_id": shop_id} as the form field "data"; the api string must equal a case label
     * in onSuccesOperation for its reply to be handled.
     */
    private void requestCate(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Binds the title bar and tab views and builds the goods, evaluation and merchant fragments in
     * that order, so tab index 0, 1, 2 matches pager page 0, 1, 2 and titleList entry 0, 1, 2.
     */
    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);

        mTitleName = (TextView) findViewById(R.id.title_name);
        mRightIv = (ImageView) findViewById(R.id.title_right_search);
        mRightSecondIv = (ImageView) findViewById(R.id.title_right_refresh);
        mRightIv.setVisibility(View.VISIBLE);
        mRightSecondIv.setVisibility(View.VISIBLE);
        mRightIv.setImageResource(R.mipmap.icon_share);
        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
        if (Utils.isEmpty(title)) {
            mTitleName.setText("商超店铺");
        } else {
            mTitleName.setText(title);
        }

        allText = (ToggleButton) findViewById(R.id.text1);
        prePayText = (TextView) findViewById(R.id.text2);
        preSendText = (TextView) findViewById(R.id.text3);

        all_text_bottom = (ImageView) findViewById(R.id.all_text_bottom);
        prepay_text_bottom = (ImageView) findViewById(R.id.prepay_text_bottom);
        presend_text_bottom = (ImageView) findViewById(R.id.presend_text_bottom);

        mTransparentLl = (LinearLayout) findViewById(R.id.detail_transparent);
        allText.setOnClickListener(new OnTitleClickListener(0));
        prePayText.setOnClickListener(new OnTitleClickListener(1));
        preSendText.setOnClickListener(new OnTitleClickListener(2));
        mRightSecondIv.setOnClickListener(this);
        mRightIv.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.shop_viewpager);
        goodsFragment = new MarketGoodsFragment();
        // Passes the starting category with false; the popup handlers later pass true.
        goodsFragment.setCate_id(cate_id,false);
        goodsFragment.setShop_id(shop_id);
        MarketEvaluationFragment evaluationFragment = new MarketEvaluationFragment();
        evaluationFragment.setShop_id(shop_id);

        MarketMerchantFragment merchantFragment = new MarketMerchantFragment();
        merchantFragment.setShop_id(shop_id);

        titleList.add("全部");
        titleList.add("评价");
        titleList.add("商家");

        fragments.add(goodsFragment);
        fragments.add(evaluationFragment);
        fragments.add(merchantFragment);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), fragments, titleList);
        mViewPager.setAdapter(pagerAdapter);
        // With three pages and a limit of 3, none of the fragments is torn down when the user
        // swipes.
        mViewPager.setOffscreenPageLimit(3);
        // Keeps the tab text colour and underline in step with swipes, not only with tab taps.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                MarketDetailsActivity.this.show(position);
                MarketDetailsActivity.this.setTabTitleColor(position);
            }
        });
        // The listener does not fire for the starting page, so colour and underline are set by
        // hand here.
        mViewPager.setCurrentItem(NUM);
        setTabTitleColor(NUM);
        show(NUM);
    }
    /**
     * findView must run before any popup is dismissed, since the dismiss listener set in initPopup
     * reads darkView.
     */
    @Override
    public void initData() {
        findView();
        initPopup();
        requestCate("client/waimai/product/marketgoodscate");
        requestAttention();
        // Resetting the stored first-level position to -1 makes the first popup open show the
        // children of entry 0, the synthetic "全部" item.
        Global.market_curPosition = -1;
        Log.e("++++++++++++++", "yysj_status11111==" + yysj_status);
        // A status of exactly "0" shows a dialog that cannot be closed by tapping outside; if its
        // callback reports true, the activity finishes.
        if(!TextUtils.isEmpty(yysj_status)&&yysj_status.equals("0"))
        {
            DaYangDialog daYangDialog= new DaYangDialog(MarketDetailsActivity.this, new DaYangDialog.OnDyListener() {
                @Override
                public void onBack(boolean bln) {
                    if(bln)
                    {
                        MarketDetailsActivity.this.finish();
                    }
                }
            });
            daYangDialog.show();
            daYangDialog.setCanceledOnTouchOutside(false);
        }

    }

    /**
     * Raw follow status from the last collect_status reply: "0" means not followed.
     */
    String collect_status;
    /**
     * Asks whether the shop is followed (type 1, can_id = shop_id) and shows a loading HUD, which
     * is hidden by the collect_status case or by onFailureOperation.
     */
    private void requestAttention() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(MarketDetailsActivity.this, "正在加载数据...", false);
        HttpUtil.post("client/member/collect/collect_status", params, this);
    }

    /**
     * Removes the follow; on success the reply handler switches the icon back and sets isAdd to
     * true.
     */
    private void requestCancleAttention() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/cancel", params, this);
    }

    /**
     * Adds the follow; on success the reply handler shows the followed icon and sets isAdd to
     * false.
     */
    private void requestAddAttention() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("can_id", shop_id);
            obj.put("type", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/member/collect/add", params, this);
    }

    /**
     * Handles the back arrow, share and follow buttons of the title bar.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                // Global.Tag is compared with equals below, so null is first replaced by an empty
                // string.
                if(Global.Tag == null)
                {
                    Global.Tag = "";
                }
                // "Again" discards the shared cart state instead of caching it; any other tag
                // saves it through getCache.
                if(Global.Tag.equals("Again"))
                {
                    Global.Tag = "";
                    Global.maps.clear();
                    Global.number = 0;
                    Global.package_price = 0;
                    Global.totalprice = 0;
                }
                else
                {
                    getCache();
                }
                finish();
                break;
            case R.id.title_right_search:
                Intent intent = new Intent(MarketDetailsActivity.this, ShareActivity.class);
                intent.putExtra("share","detail");
                startActivity(intent);
                break;
            case R.id.title_right_refresh:
                // Only a logged-in user (non-empty token) can follow. isAdd true sends add and
                // false sends cancel; isAdd starts false, so a tap before the status reply arrives
                // sends cancel.
                if (!Utils.isEmpty(Global.token)) {
                    if (isAdd)
                        requestAddAttention();
                    else
                        requestCancleAttention();
                } else {
                    intent = new Intent(MarketDetailsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * Repeats the back-arrow logic for the system back key.
     */
    public void onBackPressed() {
        super.onBackPressed();
        if(Global.Tag == null)
        {
            Global.Tag = "";
        }
        if(Global.Tag.equals("Again"))
        {
            Global.Tag = "";
            Global.maps.clear();
            Global.number = 0;
            Global.package_price = 0;
            Global.totalprice = 0;
        }
        else
        {
            getCache();
        }
        finish();
    }

    // Persists or clears the cart state of this shop depending on Global.number
    private void getCache()
    {
        // For shop_id "12" the keys are "market_12" for the menu totals and "number12" for the
        // item map.
        String key = "market_" + shop_id;
        String key1 = "number"+ shop_id;
        // The item map is rewritten while the cart holds items and dropped when Global.number is
        // 0; with no entry and an empty cart, nothing is written.
        if (MarketNumberCache.getInstance().isExist(key1)) {
            if(Global.number!= 0)
            {
                MarketShop marketShop = MarketNumberCache.getInstance().loadAccount(key1);
                marketShop.maps = Global.maps;
                MarketNumberCache.getInstance().saveAccount(marketShop,key1);
            }
            else
            {
                MarketNumberCache.getInstance().clearAccount(key1);
            }
        }else {
           if( Global.number != 0)
           {
               MarketShop marketShop = new MarketShop();
               marketShop.maps = Global.maps;
               MarketNumberCache.getInstance().saveAccount(marketShop,key1);
           }
        }
        // The menu cache keeps the totals, and ShopIdInfos keeps the list of shop ids that have a
        // cached cart.
        if (ShopMenuCaches.getInstance().isExist(key)) {
            // An existing entry gets fresh counts and prices, but its menuList is kept as it was.
            if (Global.number != 0) {
                ShopMenu shopMenu = ShopMenuCaches.getInstance().loadAccount(key);
                shopMenu.number = Global.number;
                shopMenu.package_price = Global.package_price;
                shopMenu.totalprice = Global.totalprice;
                shopMenu.min_amount = Global.min_amount;
                shopMenu.shop_id = shop_id;
                ShopMenuCaches.getInstance().saveAccount(shopMenu, key);
            } else {
                ShopMenuCaches.getInstance().clearAccount(key);
                Shopinfo shopinfo = ShopIdInfos.getInstance().loadAccount();
                for (int i = 0 ; i < shopinfo.market_shopid.size();i++)
                {
                    if(shopinfo.market_shopid.get(i).equals(shop_id))
                    {
                        shopinfo.market_shopid.remove(i);
                        ShopIdInfos.getInstance().saveAccount(shopinfo);
                    }
                }
            }
        }
        else {
            // A first non-empty cart stores a full snapshot and adds the shop id, creating the id
            // list if none is saved yet.
            if(Global.number != 0)
            {
                getStorage(false);
                if(ShopIdInfos.getInstance().isExist())
                {
                    Shopinfo shopinfo = ShopIdInfos.getInstance().loadAccount();
                    shopinfo.market_shopid.add(shop_id);
                    ShopIdInfos.getInstance().saveAccount(shopinfo);
                }
                else
                {
                    Shopinfo shopinfo = new Shopinfo();
                    shopinfo.market_shopid = new ArrayList<>();
                    shopinfo.market_shopid.add(shop_id);
                    ShopIdInfos.getInstance().saveAccount(shopinfo);
                }
            }
        }
    }

    /**
     * Copies the menu list, item count, prices and minimum amount from Global into a new ShopMenu
     * under "market_" + shop_id, replacing any entry already stored there.
     */
    private void getStorage(boolean isExist)
    {
        String key = "market_" + shop_id;
        ShopMenu shopMenu = new ShopMenu();
        shopMenu.menuList = Global.menuList;
        shopMenu.number = Global.number;
        shopMenu.package_price = Global.package_price;
        shopMenu.totalprice = Global.totalprice;
        shopMenu.min_amount = Global.min_amount;
        shopMenu.shop_id = shop_id;
        ShopMenuCaches.getInstance().saveAccount(shopMenu, key);

    }
    /**
     * Gives the tab at index k the theme colour and the others black; a k outside 0..2 leaves all
     * three black.
     */
    private void setTabTitleColor(int k) {
        TextView[] t = { allText, prePayText, preSendText };
        for (int i = 0; i < t.length; i++) {
            t[i].setTextColor(getResources().getColor(
                    k == i ? R.color.themecolor : R.color.black));
        }
    }

    /**
     * Shows only the underline of the selected tab; the others stay INVISIBLE, so the layout keeps
     * their space.
     */
    private void show(int position) {
        all_text_bottom.setVisibility(position == 0 ? View.VISIBLE
                : View.INVISIBLE);
        prepay_text_bottom.setVisibility(position == 1 ? View.VISIBLE
                : View.INVISIBLE);
        presend_text_bottom.setVisibility(position == 2 ? View.VISIBLE
                : View.INVISIBLE);
    }

    /**
     * Dim overlay shown behind the category popup and hidden when the popup is dismissed.
     */
    private View darkView;
    /** Hides the dark overlay when a popup closes. */
    private final PopupWindow.OnDismissListener hideDarkView = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            darkView.setVisibility(View.GONE);
        }
    };
    private Animation animIn;
    private Animation animOut;
    /**
     * Created once by initPopup; its content view is replaced on each showPopupWindow call.
     */
    private PopupWindow popupWindow;
    /**
     * Static, so it holds the layout from the most recently created instance; it is assigned in
     * initView.
     */
    public static LinearLayout mTransparentLl;

    private void findView() {
        darkView = findViewById(R.id.main_darkview);
        animIn = AnimationUtils.loadAnimation(this, R.anim.fade_in_anim);
        animOut = AnimationUtils.loadAnimation(this, R.anim.fade_out_anim);
    }

    /**
     * Builds the popup once, full screen width and half screen height, with a dismiss listener
     * that hides the overlay.
     */
    private void initPopup() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            // Focusable plus outside-touchable lets a tap outside or the back key close the popup,
            // which also runs the dismiss listener.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setHeight(ScreenUtils.getScreenH(this) / 2);
            popupWindow.setWidth(ScreenUtils.getScreenW(this));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                public void onDismiss() {
                    darkView.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * When closed, shows the popup and the overlay. When open, installs a one-shot listener that
     * reopens it once the running dismissal ends.
     */
    private void tab1OnClick() {
        if (!popupWindow.isShowing()) {
            showPopupWindow();
            darkView.setVisibility(View.VISIBLE);
        } else {
            // The reopen happens in onDismiss, so the new content is shown only after the old
            // window has closed.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    showPopupWindow();
                    // The listener puts back the overlay-hiding one so that later dismisses do not
                    // reopen the popup.
                    popupWindow.setOnDismissListener(hideDarkView);
                }
            });
            popupWindow.dismiss();
        }
    }

    private ListView leftLV, rightLV;
    /**
     * First-level categories: index 0 is the synthetic "全部" entry added in onSuccesOperation, and
     * the rest come from the server.
     */
    private List<Data> mCateItems = new ArrayList<Data>();
    private boolean c = false;

    /**
     * Inflates a new layout and new adapters on every call, restoring the highlights from the
     * Global positions. mCateItems must not be empty, since entry 0 is read when no first-level
     * position is stored.
     */
    private void showPopupWindow() {
        View view = LayoutInflater.from(this).inflate(
                R.layout.waimai_popup_layout, null);
        popupWindow.setContentView(view);
        leftLV = (ListView) view.findViewById(R.id.pop_listview_left);
        rightLV = (ListView) view.findViewById(R.id.pop_listview_right);
        final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
                mCateItems);
        // Restoring the position from Global keeps the highlight the user last chose across
        // openings.
        firstAdapter.curPosition = Global.market_curPosition;
        firstAdapter.setType(2);
        leftLV.setAdapter(firstAdapter);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);

        secondAdapter.curPosition = Global.merchant_type_second_curPosition;
        // -1 means no first-level category was chosen, so the right list shows entry 0's children,
        // which is empty for the synthetic item.
        if (Global.market_curPosition > -1) {
            secondAdapter.setProducts(mCateItems.get(Global.market_curPosition).childrens);
        } else {
            secondAdapter.setProducts(mCateItems.get(0).childrens);
        }
        secondAdapter.setType(1);
        rightLV.setAdapter(secondAdapter);
        firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(FirstClassAdapter adapter, int postion) {
                // Entry 0 resets the goods list with an empty cate_id and closes the popup; it
                // does not change the stored Global positions.
                if (postion == 0) {
                    cate_id = "";
                    allText.setText("全部");
                    goodsFragment.setCate_id(cate_id,true);
                    cate_id = mCateItems.get(postion).cate_id;
                    allText.setText(mCateItems.get(postion).title);
                    popupWindow.dismiss();
                } else {
                    // A category with children only fills the right list and leaves the popup
                    // open; the choice is completed by a second-level click.
                    if (mCateItems.get(postion).childrens.size() != 0) {
                        // The old second-level highlight is kept only when the same first-level
                        // entry is shown again; otherwise nothing is highlighted.
                        if(Global.market_curPosition == postion)
                        {
                            secondAdapter.curPosition = Global.merchant_type_second_curPosition;
                        }
                        else
                        {
                            secondAdapter.curPosition = -1;
                        }
                        secondAdapter.setProducts(mCateItems.get(postion).childrens);
                        secondAdapter.notifyDataSetChanged();
                    } else {
                        // A leaf category is applied at once, and the second-level position is
                        // cleared because no child was chosen.
                        Global.merchant_type_second_curPosition = -1;
                        cate_id = mCateItems.get(postion).cate_id;
                        Global.market_curPosition = postion;
                        cate_id = mCateItems.get(postion).cate_id;
                        allText.setText(mCateItems.get(postion).title);
                        goodsFragment.setCate_id(cate_id, true);
                        popupWindow.dismiss();
                    }
                    // Highlights the tapped entry; the second-level handler reads this value to
                    // know which parent the child list belongs to.
                    firstAdapter.curPosition = postion;
                    firstAdapter.notifyDataSetChanged();
                }
            }
        });
        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                // The child's id is read through the highlighted parent; appending "" turns it
                // into a String.
                cate_id = mCateItems.get(firstAdapter.curPosition).childrens.get(position).cate_id +"";
                // Saving both positions lets the next popup open with this parent and child
                // highlighted.
                Global.market_curPosition = firstAdapter.curPosition;
                Global.merchant_type_second_curPosition = position;
                goodsFragment.setCate_id(cate_id, true);
                popupWindow.dismiss();
            }
        });
        // Sizes the left ListView to its items before the window is shown.
        Utils.setListViewHeightBasedOnChildren(leftLV);
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        // Anchors the popup just under the divider view, so it drops down from the tab bar.
        popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
    }

    /**
     * One listener per tab, with the tab index fixed when it is built. Every tap switches the
     * pager, and only tab 0 also toggles the category popup.
     */
    public class OnTitleClickListener implements View.OnClickListener {
        private int index = 0;

        public OnTitleClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            MarketDetailsActivity.this.mViewPager.setCurrentItem(index);
            // The popup opens only once categories have loaded and closes if it is already
            // showing, so a second tap on "全部" hides it.
            if(index == 0)
            {
                if (!popupWindow.isShowing()) {
                    if (mCateItems.size() > 0) {
                        tab1OnClick();
                    }
                } else {
                    popupWindow.dismiss();
                }
            }
        }
    }
    /**
     * Replies arrive here for every request this activity posts, and the URL picks the handler. In
     * each case, an exception inside the handler shows a toast and is written to a crash file.
     */
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/waimai/product/marketgoodscate":
                try {
                    if (apiResponse.error.equals("0")) {
                        // Puts a "全部" entry with an empty child list at index 0, ahead of the
                        // server items; each successful reply appends the whole list again.
                        Data data = new Data();
                        data.title = "全部";
                        data.childrens = new ArrayList<>();
                        mCateItems.add(data);
                        mCateItems.addAll(apiResponse.data.items);
                        // Marks the entries that have children with "1" and the others with "0"; a
                        // null child list throws and ends in the catch below.
                        for(int i =0; i<mCateItems.size();i++)
                        {
                            if(mCateItems.get(i).childrens.size() != 0 )
                            {
                                mCateItems.get(i).arrow_exist = "1";
                            }
                            else
                            {
                                mCateItems.get(i).arrow_exist = "0";
                            }
                        }
                    } else {
                        Utils.tipDialog(MarketDetailsActivity.this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(MarketDetailsActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/add":
                try {
                    if (apiResponse.error.equals("0")) {
                        mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                        // Followed now, so the next tap on the follow button sends cancel.
                        isAdd = false;
                        Toast.makeText(MarketDetailsActivity.this, apiResponse.message,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.tipDialog(MarketDetailsActivity.this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(MarketDetailsActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/cancel":
                try {
                    if (apiResponse.error.equals("0")) {
                        mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                        // No longer followed, so the next tap on the follow button sends add.
                        isAdd = true;
                        Toast.makeText(MarketDetailsActivity.this, apiResponse.message,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Utils.tipDialog(MarketDetailsActivity.this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(MarketDetailsActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/member/collect/collect_status":
                // Hides the HUD shown by requestAttention before the reply is parsed, so the HUD
                // is hidden even if parsing throws.
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        collect_status = apiResponse.data.collect_status;
                        // "0" means not followed, and isAdd true makes the next tap send add. A
                        // non-zero error code leaves the icon and isAdd unchanged and shows no
                        // message.
                        if (collect_status.equals("0")) {
                            mRightSecondIv.setImageResource(R.mipmap.icon_attention);
                            isAdd = true;
                        } else {
                            mRightSecondIv.setImageResource(R.mipmap.icon_has_attention);
                            isAdd = false;
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(MarketDetailsActivity.this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    /**
     * True when the shop is not followed, so the next follow tap should add. It is set only by the
     * follow-related replies.
     */
    private boolean isAdd;

    /**
     * Hides the loading HUD after any failed request, including ones that never showed it.
     */
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        ProgressHUD.dismiss();
    }

}
