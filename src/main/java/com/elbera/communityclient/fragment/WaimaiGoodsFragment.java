/*
 * Shows one shop's menu as a category list on the left and a sectioned list with pinned headers on
 * the right, and keeps the cart in the shared Global fields (waimaiList, number, totalprice,
 * package_price, min_amount) that other screens also read. initData either restores a cached menu
 * for "waimai_" + shop_id or posts a request, and onSuccesOperation turns the reply into
 * ShopMenu/ShopMenuInfos objects stored as Global.waimaiList. The right adapter's add and subtract
 * buttons change those counts and call back into the fragment to refresh the bottom bar and fly a
 * ball image to the cart icon. Binding a section header posts its index to a static handler that
 * moves the left highlight, and a left click scrolls the right list. The bottom bar opens a popup
 * cart built by getShopOrder, and settling goes to login or order confirmation. setShop_id must
 * run before initData, and initView before both initData and onResume.
 */
package com.elbera.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.ConfirmOrderActivity;
import com.elbera.communityclient.activity.GoodsActivity;
import com.elbera.communityclient.activity.LoginActivity;
import com.elbera.communityclient.activity.WaimaiDetailsActivity;
import com.elbera.communityclient.adapter.LeftAdapter;
import com.elbera.communityclient.adapter.ShopCarAdapter;
import com.elbera.communityclient.model.Api;
import com.elbera.communityclient.model.Cate;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.Products;
import com.elbera.communityclient.model.ShopCache;
import com.elbera.communityclient.model.ShopMenu;
import com.elbera.communityclient.model.ShopMenuInfos;
import com.elbera.communityclient.model.StorageInfo;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ToastUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.PinnedHeaderListView;
import com.elbera.communityclient.widget.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own listener: onItemClick serves the left category list, and onClick serves
 * the bottom bar, the settle button and the popup's clear row.
 */
public class WaimaiGoodsFragment extends BaseFragment implements AdapterView.OnItemClickListener, View.OnClickListener {
    LinearLayout mNoOrderLl;
    ListView mLeftLv;
    LinearLayout mOrderBottomLl;
    ImageView mShopCarIv;
    TextView mMsgTv;
    TextView mTotalPriceTv;
    TextView mSettlementTv;
    PinnedHeaderListView mRightLv;
    TextView mSendPriceTv;
    /**
     * Raw categories from the last successful reply; each one's child list holds its items, and
     * mEnableList is derived from their sizes.
     */
    private List<Products> products;
    /**
     * Filled by onSuccesOperation and then handed over as Global.waimaiList, so the fragment and
     * the adapters share this one list object; entries are appended to it.
     */
    List<ShopMenu> menuList = new ArrayList<ShopMenu>();
    /**
     * Static so that the static mHandler can reach it; initView replaces it each time a view is
     * created.
     */
    static LeftAdapter leftAdapter;
    SectionedAdapter rightAdapter;
    ShopCarAdapter shopCarAdapter;
    /**
     * Cart rows rebuilt by getShopOrder; row k matches entry k of mSectionList, mPosList and
     * mSpecList.
     */
    List<ShopMenuInfos> mShopCarList = new ArrayList<ShopMenuInfos>();
    /**
     * Scratch holders reused while onSuccesOperation builds one category (orderInfos) and one item
     * (order) at a time.
     */
    ShopMenu orderInfos;
    ShopMenuInfos order;
    ShopCache shopCache;
    String shop_id;
    String shopName;

    /**
     * Must be called before initData, because the cache key, the request body and the order intent
     * all use shop_id.
     */
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    String title;
    private PopupWindow popupWindow;
    // 增加动画层;
    private ViewGroup anim_mask_layout;
    boolean isFirst = true;
    float min_amount;

    /**
     * For each cart row: the category index in Global.waimaiList (mSectionList), the item index
     * within it (mPosList), and the spec index or -1 for an item without specs (mSpecList).
     */
    List<Integer> mSectionList = new ArrayList<Integer>();
    List<Integer> mPosList = new ArrayList<Integer>();
    List<Integer> mSpecList = new ArrayList<Integer>();
    int j;
    /**
     * Flat position of each category header in the right list. For categories of 3 and 2 items it
     * holds 0 and 4, since each earlier category takes its items plus one header row.
     */
    List<Integer> mEnableList = new ArrayList<Integer>();
    /**
     * Last section index the handler acted on; being static, it is shared by every instance of the
     * fragment.
     */
    static int header = 0;
    static int position = 0;
    /**
     * Sent as "page" in the request; the shown code never changes it from 1.
     */
    int pageNum = 1;
    private static int totalnumber = 0;
    private static float totalprice = 0;
    /**
     * True only when initData restored the menu from the StorageInfo cache rather than requesting
     * it.
     */
    public boolean isExist;
    public int storage_pos;
    boolean isOrderlist;

    /**
     * Runs on the thread that created it and receives a section index each time
     * getSectionHeaderView binds a header. It updates the left highlight only when the index
     * differs from the last one, so headers redrawn for the same section cause no extra
     * notifyDataSetChanged.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what != header) {
                header = msg.what;
                position = msg.arg1;
                leftAdapter.curPosition = header;
                leftAdapter.notifyDataSetChanged();
            }

        }
    };

    /**
     * Views are found and the left adapter is created here; the right adapter comes later, in
     * initData.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_waimai_goods, null);
        initView(view);
        onCrash();
        return view;
    }

    List<Cate> cateList;
    List<Data> items;

    /**
     * Caches every widget, hides the empty-menu placeholder until a reply shows there are no
     * products, and routes the bottom bar and the settle button to onClick.
     */
    private void initView(View view) {
        mNoOrderLl = (LinearLayout) view.findViewById(R.id.no_order);
        mLeftLv = (ListView) view.findViewById(R.id.order_leftlist);
        mOrderBottomLl = (LinearLayout) view.findViewById(R.id.shop_order_bottom);
        mShopCarIv = (ImageView) view.findViewById(R.id.wash_shopcar);
        mMsgTv = (TextView) view.findViewById(R.id.shopcar_msg);
        mTotalPriceTv = (TextView) view.findViewById(R.id.shopcar_totalprice);
        mSettlementTv = (TextView) view.findViewById(R.id.order_settlement);
        mSendPriceTv = (TextView) view.findViewById(R.id.order_sendprice);
        mRightLv = (PinnedHeaderListView) view.findViewById(R.id.order_rightlist);
        mNoOrderLl.setVisibility(View.GONE);
        leftAdapter = new LeftAdapter(getActivity());
        mLeftLv.setAdapter(leftAdapter);
        mLeftLv.setOnItemClickListener(this);
        mOrderBottomLl.setOnClickListener(this);
        mSettlementTv.setOnClickListener(this);
    }

    /**
     * Picks the cart's source: Tag "Again" keeps the Global counts and requests the menu,
     * restoring per-item counts from Global.maps; a cache hit restores menu and totals from
     * StorageInfo; otherwise the counts are reset to zero and the menu is requested.
     */
    @Override
    public void initData() {

        // The right adapter is created here, so onResume and emptyCart, which call rightAdapter,
        // depend on initData having run first.
        rightAdapter = new SectionedAdapter(getActivity(), new SectionedAdapter.OnOrderListener() {
            @Override
            public void orderTips() {
                // The badge is capped: 100 items show "99+", while 99 show "99".
                if (Global.number > 99) {
                    mMsgTv.setText("99+");
                } else {
                    mMsgTv.setText(Global.number + "");
                }
                mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
                JudgeBottom();
            }

            @Override
            public void animation(ImageView ball, int[] startLocation) {
                // Subtracting calls animation(null, null), so the ball only flies after an add.
                if (ball != null) {
                    setAnim(ball, startLocation); // 开始执行动画
                }
            }
        });
        mRightLv.setAdapter(rightAdapter);
        // The width and height given here are replaced by show() before the popup is displayed.
        popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, 55);
        String key = "waimai_" + shop_id;
        Log.e("++++++++", "key=" + key);
        // A null Tag becomes "" so that the equals calls here and in onSuccesOperation cannot
        // throw.
        if (Global.Tag == null) {
            Global.Tag = "";
        }
        // "Again" keeps Global.number and totalprice as they stand and only reloads the menu;
        // onSuccesOperation then copies the counts back from Global.maps.
        if (Global.Tag.equals("Again")) {
            isExist = false;
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
            requestGoods();
        } else {
            // For shop_id "12" the key is "waimai_12", so each shop keeps its own cached cart.
            if (StorageInfo.getInstance().isExist(key)) {
                Log.e("++++++++", "waimai_11111111");
                ShopCache shopMenu = StorageInfo.getInstance().loadAccount(key);
                // Every Global cart field is restored, min_amount included, so JudgeBottom can
                // parse the minimum before any reply arrives.
                Global.enableList = shopMenu.enableList;
                Global.waimaiList = shopMenu.shopMenus;
                Global.totalprice = shopMenu.totalprice;
                Global.package_price = shopMenu.package_price;
                Global.number = shopMenu.number;
                Global.min_amount = shopMenu.min_amount;
                leftAdapter.setProducts(Global.waimaiList);
                leftAdapter.notifyDataSetChanged();
                rightAdapter.setList(Global.waimaiList);
                rightAdapter.notifyDataSetChanged();
                if (Global.number > 99) {
                    mMsgTv.setText("99+");
                } else {
                    mMsgTv.setText(Global.number + "");
                }
                mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
                JudgeBottom();
                isExist = true;
            } else {
                Log.e("++++++++", "waimai_22222222");
                isExist = false;
            }
            // Without a cache the totals start at zero, so they match the fresh menu that
            // requestGoods will load.
            if (isExist == false) {
                Global.number = 0;
                Global.package_price = 0;
                Global.totalprice = 0;
                requestGoods();
            }

        }
    }

    /**
     * Sends the JSON as one form field named "data", for example {"shop_id":"12","page":1}; the
     * fragment is passed as callback, and onSuccesOperation matches the reply by the same url
     * string.
     */
    private void requestGoods() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/waimai/product/items", params, this);
    }

    /**
     * Scrolls the right list to the header of the clicked category. The loop adds each earlier
     * category's item count plus one header row: for sizes 3 and 2, clicking position 2 gives 0,
     * then 3+0+1=4, then 2+4+1=7.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.order_leftlist) {
            // Clicking the already-highlighted category does nothing, so no redraw or scroll
            // happens.
            if (leftAdapter.curPosition != position) {
                leftAdapter.curPosition = position;
                leftAdapter.notifyDataSetChanged();
                int m = 0;
                for (int i = 0; i <= position; i++) {
                    if (i == 0) {
                        m = 0;
                    } else {
                        m = Global.waimaiList.get(i - 1).menuList.size() + m + 1;
                    }
                }
                mRightLv.setSelection(m);
            }
        }
    }

    /**
     * The bottom bar and the settle button both rebuild the cart from Global.waimaiList first, so
     * the empty check and the popup reflect counts changed on other screens.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shop_order_bottom:
                getShopOrder();
                if (mShopCarList.size() == 0) {
                    Toast.makeText(getActivity(), "暂无商品", Toast.LENGTH_SHORT).show();
                } else {
                    if (!popupWindow.isShowing()) {
                        show();
                    } else {
                        popupWindow.dismiss();
                    }
                }
                break;
            case R.id.order_settlement:
                getShopOrder();
                if (mShopCarList.size() == 0) {
                    Toast.makeText(getActivity(), "暂无商品", Toast.LENGTH_SHORT).show();
                } else {
                    GotoOrder();
                }
                break;
            // The clear row lives inside the popup; show() sets this fragment as its click
            // listener.
            case R.id.order_clean:
                emptyCart();
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * When Global.isBack is set, the list and the bar are redrawn from Global, and the flag is
     * cleared so the refresh happens once per return.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Global.isBack) {
            Global.isBack = false;
            rightAdapter.setList(Global.waimaiList);
            rightAdapter.notifyDataSetChanged();
            if (Global.number > 99) {
                mMsgTv.setText("99+");
            } else {
                mMsgTv.setText(Global.number + "");
            }
            mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
            JudgeBottom();
        }
        // An order from this cart leaves Global.number at 0 (ConfirmOrderActivity) while the bar
        // and the menu still show its counts: they are emptied here as 清空 does.
        if (Global.number == 0 && mMsgTv.length() > 0 && !mMsgTv.getText().toString().equals("0")) {
            emptyCart();
        }
    }

    /** Empties the cart: every count and the totals, and the menu and the bar that show them. */
    private void emptyCart() {
        // Counts are reset in Global.waimaiList itself, since getShopOrder and the right adapter
        // both read the cart from there.
        mShopCarList.clear();
        Global.number = 0;
        Global.totalprice = 0;
        Global.package_price = 0;
        for (int m = 0; m < Global.waimaiList.size(); m++) {
            for (int j = 0; j < Global.waimaiList.get(m).menuList.size(); j++) {
                // Items already at zero are skipped; for spec items every spec count is cleared
                // too, because getShopOrder builds spec rows from the spec counts.
                if (Global.waimaiList.get(m).menuList.get(j).number != 0) {
                    if (Global.waimaiList.get(m).menuList.get(j).is_spec.equals("1")) {
                        for (int i = 0; i < Global.waimaiList.get(m).menuList.get(j).specs.size(); i++) {
                            Global.waimaiList.get(m).menuList.get(j).specs.get(i).number = 0;
                        }
                    }
                    Global.waimaiList.get(m).menuList.get(j).number = 0;
                }
            }
        }
        // The same list is set again and notified so every visible row redraws with zero counts
        // and a hidden stepper.
        rightAdapter.setList(Global.waimaiList);
        rightAdapter.notifyDataSetChanged();
        if (Global.number > 99) {
            mMsgTv.setText("99+");
        } else {
            mMsgTv.setText(Global.number + "");
        }
        mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
        JudgeBottom();
    }

    /**
     * 购物车弹出框
     */
    private void show() {
        // is records whether the total reaches the minimum order; it chooses between the settle
        // button and the "起送" text.
        boolean is = true;
        LayoutInflater mLayoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.pop_shopcar, null);
        // The content view is inflated afresh on each show, so the adapter and its listeners are
        // rebuilt every time the cart opens.
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.setAnimationStyle(R.style.pw);
        // Stretches the popup to the display width, replacing the width given at construction.
        popupWindow.setWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth());
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key input such as back while it is open.
        popupWindow.setFocusable(true);
        // Anchored to the activity's R.id.main view at the bottom edge.
        popupWindow.showAtLocation((View) getActivity().findViewById(R.id.main), Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The static transparent layer on WaimaiDetailsActivity is shown while the popup
                // is open (set at the end of this method) and hidden again here.
                WaimaiDetailsActivity.mTransparentLl.setVisibility(View.GONE);
            }
        });
        LinearLayout mCleanLl = (LinearLayout) view.findViewById(R.id.order_clean);
        ListView mOrderLv = (ListView) view.findViewById(R.id.shopcar_list);
        final TextView mPopMsgTv = (TextView) view.findViewById(R.id.shopcar_msg);

        final TextView mPopTotalPriceTv = (TextView) view.findViewById(R.id.shopcar_totalprice);
        final TextView mPopSettlementTv = (TextView) view.findViewById(R.id.order_settlement);
        final TextView mPopSendPriceTv = (TextView) view.findViewById(R.id.shopcar_sendprice);

        // Float.parseFloat throws on a null or non-numeric min_amount. With min "20" and a total
        // of 15.5, settle is hidden and "¥20起送" is shown.
        if (Global.totalprice < Float.parseFloat(Global.min_amount)) {
            is = false;
        }
        if (is == true) {
            mPopSettlementTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setVisibility(View.GONE);
        } else {
            mPopSettlementTv.setVisibility(View.GONE);
            mPopSendPriceTv.setVisibility(View.VISIBLE);
            mPopSendPriceTv.setText("¥" + Global.min_amount + "起送");
        }
        if (Global.number > 99) {
            mPopMsgTv.setText("99+");
        } else {
            mPopMsgTv.setText(Global.number + "");
        }
        mPopTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
        mPopSettlementTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoOrder();
            }
        });
        // Cart edits in the popup refresh both badges and both totals together, and redraw the
        // right list, because the counts they change live in Global.waimaiList.
        shopCarAdapter = new ShopCarAdapter(getActivity(), new ShopCarAdapter.OnOrderListener() {
            @Override
            public void orderTips() {
                if (Global.number > 99) {
                    mMsgTv.setText("99+");
                    mPopMsgTv.setText("99+");
                } else {
                    mMsgTv.setText(Global.number + "");
                    mPopMsgTv.setText(Global.number + "");
                }
                mTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
                mPopTotalPriceTv.setText("¥" + Utils.setFormat("#.##", Global.totalprice + ""));
                rightAdapter.setList(Global.waimaiList);
                rightAdapter.notifyDataSetChanged();
                if (Global.totalprice < Float.parseFloat(Global.min_amount)) {
                    mPopSettlementTv.setVisibility(View.GONE);
                    mPopSendPriceTv.setVisibility(View.VISIBLE);
                    mPopSendPriceTv.setText("¥" + Global.min_amount + "起送");
                    mSendPriceTv.setVisibility(View.VISIBLE);
                    mSettlementTv.setVisibility(View.GONE);
                    mSendPriceTv.setText("¥" + Global.min_amount + "起送");
                } else {
                    mPopSettlementTv.setVisibility(View.VISIBLE);
                    mPopSendPriceTv.setVisibility(View.GONE);
                    mSendPriceTv.setVisibility(View.GONE);
                    mSettlementTv.setVisibility(View.VISIBLE);
                }
            }
        });
        shopCarAdapter.setNumber(2);
        // The three index lists are handed over with the rows they match, and they stay in step
        // because getShopOrder fills all four together.
        shopCarAdapter.setSectionList(mSectionList);
        shopCarAdapter.setPosList(mPosList);
        shopCarAdapter.setmSpecList(mSpecList);
        shopCarAdapter.setShopCarList(mShopCarList);
        mOrderLv.setAdapter(shopCarAdapter);
        Utils.setListViewHeightBasedOnChildren(mOrderLv);
        WaimaiDetailsActivity.mTransparentLl.setVisibility(View.VISIBLE);
        // The clear row reaches onClick's order_clean case, which empties the cart and dismisses
        // the popup.
        mCleanLl.setOnClickListener(this);
    }

    /**
     * 底部购物车商品放入list
     */
    private void getShopOrder() {
        // The four lists are cleared and refilled together so that index k means the same cart row
        // in each. An item with no specs adds its own ShopMenuInfos object, so count changes on
        // that row reach the menu entry directly; spec items add a new row per spec with a count.
        mSectionList.clear();
        mShopCarList.clear();
        mSpecList.clear();
        mPosList.clear();
        for (int i = 0; i < Global.waimaiList.size(); i++) {
            for (int j = 0; j < Global.waimaiList.get(i).menuList.size(); j++) {
                if (Global.waimaiList.get(i).menuList.get(j).number != 0) {
                    if (Global.waimaiList.get(i).menuList.get(j).is_spec.equals("1")) {
                        Log.e("++++++++++", "title=" + Global.waimaiList.get(i).menuList.get(j).title);
                        // Kept so each spec row's title can be composed: item "Tea" with spec
                        // "Large" and count 2 gives a row "Tea(Large)" with the spec's price and
                        // number 2, and indices (i, j, m).
                        title = Global.waimaiList.get(i).menuList.get(j).title;
                        for (int m = 0; m < Global.waimaiList.get(i).menuList.get(j).specs.size(); m++) {
                            if (Global.waimaiList.get(i).menuList.get(j).specs.get(m).number != 0) {
                                ShopMenuInfos menuInfos = new ShopMenuInfos();
                                menuInfos.title = title + "(" + Global.waimaiList.get(i).menuList.get(j).specs.get(m).spec_name + ")";
                                menuInfos.price = Global.waimaiList.get(i).menuList.get(j).specs.get(m).price;
                                menuInfos.number = Global.waimaiList.get(i).menuList.get(j).specs.get(m).number;
                                mSectionList.add(i);
                                mPosList.add(j);
                                mSpecList.add(m);
                                mShopCarList.add(menuInfos);
                            }
                        }
                    } else {
                        mSectionList.add(i);
                        mPosList.add(j);
                        // -1 marks a row that is the menu item itself rather than one of its
                        // specs.
                        mSpecList.add(-1);
                        mShopCarList.add(Global.waimaiList.get(i).menuList.get(j));
                    }
                }
            }
        }
    }

    /**
     * Only the menu url is handled. Error "0" is success; any other value shows the server's
     * message in a dialog.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/waimai/product/items":
                try {
                    if (apiResponse.error.equals("0")) {
                        products = apiResponse.data.products;
                        shopName = apiResponse.data.shopinfo.titleString;
                        // The minimum order arrives with each reply and overwrites any value
                        // restored from the cache.
                        Global.min_amount = apiResponse.data.shopinfo.min_amount;
                        // With no products the placeholder replaces both lists, but the list, the
                        // adapters and the bottom bar below are still updated.
                        if (products.size() == 0) {
                            mNoOrderLl.setVisibility(View.VISIBLE);
                            mLeftLv.setVisibility(View.GONE);
                            mRightLv.setVisibility(View.GONE);
                        } else {
                            mLeftLv.setVisibility(View.VISIBLE);
                            mRightLv.setVisibility(View.VISIBLE);
                            for (int i = 0; i < products.size(); i++) {
                                orderInfos = new ShopMenu();
                                orderInfos.menuList = new ArrayList<>();
                                orderInfos.cate_id = products.get(i).cate_id;
                                orderInfos.shop_id = products.get(i).shop_id;
                                orderInfos.title = products.get(i).title;
                                for (int j = 0; j < products.get(i).child.size(); j++) {
                                    order = new ShopMenuInfos();
                                    order.product_id = products.get(i).child.get(j).product_id;
                                    order.title = products.get(i).child.get(j).title;
                                    order.sales = products.get(i).child.get(j).sales;
                                    order.shop_id = products.get(i).child.get(j).shop_id;
                                    order.photo = products.get(i).child.get(j).photo;
                                    order.price = products.get(i).child.get(j).price;
                                    order.skus = products.get(i).child.get(j).sale_sku;
                                    order.sale_type = products.get(i).child.get(j).sale_type;
                                    order.is_spec = products.get(i).child.get(j).is_spec;
                                    // When reordering, counts are read from Global.maps: the key
                                    // product_id gives the item count, and product_id + "_" +
                                    // spec_id gives a spec count ("7" and "3" give "7_3"). A
                                    // missing key is stored as 0 and read as 0.
                                    if (Global.Tag.equals("Again")) {
                                        if (order.is_spec.equals("1")) {
                                            order.specs = products.get(i).child.get(j).specs;
                                            if (order.specs.size() > 0) {
                                                for (int m = 0; m < products.get(i).child.get(j).specs.size(); m++) {
                                                    if (Global.maps.get(order.product_id + "_" + order.specs.get(m).spec_id) == null) {
                                                        Global.maps.put(order.product_id + "_" + order.specs.get(m).spec_id, 0);
                                                        order.specs.get(m).number = 0;
                                                    } else {
                                                        order.specs.get(m).number = Global.maps.get(order.product_id + "_" + order.specs.get(m).spec_id);
                                                    }
                                                }
                                            }
                                        }
                                        if (Global.maps.get(order.product_id) == null) {
                                            Global.maps.put(order.product_id, 0);
                                            order.number = 0;
                                        } else {
                                            order.number  = Global.maps.get(order.product_id);
                                        }
                                    } else {
                                        // Otherwise, spec counts are zeroed only for spec items;
                                        // items without specs keep their specs list as received.
                                        if (products.get(i).child.get(j).is_spec.equals("0")) {
                                            order.specs = products.get(i).child.get(j).specs;
                                        } else {
                                            order.specs = products.get(i).child.get(j).specs;
                                            for (int m = 0; m < order.specs.size(); m++) {
                                                order.specs.get(m).number = 0;
                                            }
                                        }
                                    }
                                    order.package_price = products.get(i).child.get(j).package_price;
                                    orderInfos.menuList.add(order);
                                }
                                menuList.add(orderInfos);
                            }
                        }
                        // From here on the adapters and the other screens edit this fragment's
                        // menuList through Global.waimaiList.
                        Global.waimaiList = menuList;
                        leftAdapter.setProducts(Global.waimaiList);
                        leftAdapter.notifyDataSetChanged();
                        rightAdapter.setList(Global.waimaiList);
                        rightAdapter.notifyDataSetChanged();
                        // The bar is first set to the minimum-order state; JudgeBottom below then
                        // corrects it against the current total.
                        mSendPriceTv.setVisibility(View.VISIBLE);
                        mSettlementTv.setVisibility(View.GONE);
                        mSendPriceTv.setText("¥" + Global.min_amount + "起送");
                        // Same header arithmetic as onItemClick: children of 3, 2 and 4 give
                        // header positions 0, 4 and 7.
                        for (int i = 0; i < products.size(); i++) {
                            int m = 0;
                            for (int j = 0; j <= i; j++) {
                                if (j == 0) {
                                    m = 0;
                                } else {
                                    m = products.get(j - 1).child.size() + m + 1;
                                }
                            }
                            mEnableList.add(m);
                        }
                        JudgeBottom();
                        Global.enableList = mEnableList;
                    } else {
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    // 保存异常信息到文件
                    Utils.saveCrashInfo2File(e);
                }

                break;

        }
    }

    /**
     * Every failed request shows the same network dialog, whatever its url.
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        Utils.tipDialog(getActivity(), "网络异常请检查网网络");
    }

    /**
     * An empty token sends the user to login instead. shopName is only set in onSuccesOperation,
     * so after a cache restore it has not been set yet.
     */
    private void GotoOrder() {
        if (Utils.isEmpty(Global.token)) {
            Intent i = new Intent(getActivity(), LoginActivity.class);
            startActivity(i);
        } else {
            Intent i = new Intent(getActivity(), ConfirmOrderActivity.class);
            i.putExtra("shop_id", shop_id);
            i.putExtra("type", "waimai");
            i.putExtra("shopName", shopName);
            startActivity(i);
        }
    }


    /**
     * The settle button appears once the total is at least the minimum: with min "20", a total of
     * 20 shows settle and 19.9 shows "¥20起送". A null or non-numeric min_amount makes parseFloat
     * throw.
     */
    private void JudgeBottom() {
        if (Global.totalprice < Float.parseFloat(Global.min_amount)) {
            mSendPriceTv.setVisibility(View.VISIBLE);
            mSendPriceTv.setText("¥" + Global.min_amount + "起送");
            mSettlementTv.setVisibility(View.GONE);
        } else {
            mSendPriceTv.setVisibility(View.GONE);
            mSettlementTv.setVisibility(View.VISIBLE);
        }
    }

    /*************************
     * adapter
     *************************************/

    public static class SectionedAdapter extends SectionedBaseAdapter {

        /**
         * Called after every count change (orderTips) and after each add or subtract click
         * (animation).
         */
        private OnOrderListener orderListener;
        /**
         * getCountForSection and getItemView dereference list without a null check, so setList
         * must run before the list view asks for rows; getSectionCount alone treats null as zero
         * sections.
         */
        List<ShopMenu> list;
        Context context;
        boolean isEnable = false;

        /**
         * orderTips follows a change to Global counts; animation gets the ball and its window
         * coordinates after an add, and nulls after a subtract.
         */
        protected interface OnOrderListener {
            void orderTips();

            void animation(ImageView ball, int[] startLocation);
        }

        public SectionedAdapter(Context context, OnOrderListener orderListener) {
            this.context = context;
            this.orderListener = orderListener;
        }

        public void setList(List<ShopMenu> list) {
            this.list = list;
        }

        /**
         * Rows are bound straight from list, so no item object or id is exposed.
         */
        @Override
        public Object getItem(int section, int position) {
            return null;
        }

        @Override
        public long getItemId(int section, int position) {
            return 0;
        }

        @Override
        public int getSectionCount() {
            return list == null ? 0 : list.size();
        }

        @Override
        public int getCountForSection(int section) {
            return list.get(section).menuList == null ? 0 : list.get(section).menuList.size();
        }

        /**
         * Rows are drawn from list, but the click handlers read Global.waimaiList at the same
         * section and position, so both must refer to the same list.
         */
        @Override
        public View getItemView(final int section, final int position, View convertView, ViewGroup parent) {
            LinearLayout layout = null;
            // Recycled rows are rebound in full; every visibility is set again below, so state
            // from a previous item does not carry over.
            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflator.inflate(R.layout.adapter_section_body, null);
            } else {
                layout = (LinearLayout) convertView;
            }
            TextView mDishsName = (TextView) layout.findViewById(R.id.body_dishes_name);
            TextView mDishsPrice = (TextView) layout.findViewById(R.id.body_dishes_price);
            ImageView mDishsPic = (ImageView) layout.findViewById(R.id.body_dishes_pic);
            final TextView mDishsNumber = (TextView) layout.findViewById(R.id.body_number);
            TextView mDishsSales = (TextView) layout.findViewById(R.id.body_dishes_sales);
            final TextView mChooseTypeTv = (TextView) layout.findViewById(R.id.order_choose_type);
            final RelativeLayout mChooseNumLl = (RelativeLayout) layout.findViewById(R.id.order_choose_number);
            final ImageView mSub = (ImageView) layout.findViewById(R.id.body_sub);
            final ImageView mAdd = (ImageView) layout.findViewById(R.id.body_add);
            mDishsName.setText(list.get(section).menuList.get(position).title);
            mDishsPrice.setText("¥" + list.get(section).menuList.get(position).price);
            mDishsSales.setText("月售:" + list.get(section).menuList.get(position).sales);
            Utils.displayImage(Api.IMAGE_ADDRESS + list.get(section).menuList.get(position).photo, mDishsPic);
            mDishsNumber.setText(list.get(section).menuList.get(position).number + "");
            // The minus button and the count show only when the item has been added at least once.
            int countVisibility = list.get(section).menuList.get(position).number > 0 ? View.VISIBLE : View.GONE;
            mSub.setVisibility(countVisibility);
            mDishsNumber.setVisibility(countVisibility);
            // Each row takes one of three states: spec items show "选规格" and open GoodsActivity;
            // limited items with stock "0" show sold out; all others get the plus/minus stepper.
            if (list.get(section).menuList.get(position).is_spec.equals("1")) {
                mChooseTypeTv.setVisibility(View.VISIBLE);
                mChooseTypeTv.setText("选规格");
                mChooseTypeTv.setBackgroundResource(R.drawable.bg_choose_round);
                mChooseTypeTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setClass(context, GoodsActivity.class);
                        intent.putExtra("product_id", Global.waimaiList.get(section).menuList.get(position).product_id);
                        intent.putExtra("product_title", Global.waimaiList.get(section).menuList.get(position).title);
                        intent.putExtra("shop_id", Global.waimaiList.get(section).menuList.get(position).shop_id);
                        intent.putExtra("section",section);
                        intent.putExtra("position",position);
                        intent.putExtra("type","waimai");
                        context.startActivity(intent);
                    }
                });
                mChooseNumLl.setVisibility(View.GONE);
            } else if (!Global.waimaiList.get(section).menuList.get(position).sale_type.equals("0")
                    && Global.waimaiList.get(section).menuList.get(position).skus.equals("0")) {
                mChooseNumLl.setVisibility(View.GONE);
                mChooseTypeTv.setVisibility(View.VISIBLE);
                mChooseTypeTv.setText("已售完");
                mChooseTypeTv.setBackgroundResource(R.drawable.bg_sale_round);
            } else {
                mChooseNumLl.setVisibility(View.VISIBLE);
                mChooseTypeTv.setVisibility(View.GONE);
            }
            // Tapping the picture opens the same detail screen as "选规格", with the section and
            // position of the row.
            mDishsPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, GoodsActivity.class);
                    intent.putExtra("product_id", Global.waimaiList.get(section).menuList.get(position).product_id);
                    intent.putExtra("product_title", Global.waimaiList.get(section).menuList.get(position).title);
                    intent.putExtra("shop_id", Global.waimaiList.get(section).menuList.get(position).shop_id);
                    intent.putExtra("section",section);
                    intent.putExtra("position",position);
                    intent.putExtra("type","waimai");
                    context.startActivity(intent);
                }
            });
            // At zero only a toast is shown. Otherwise the item count, Global.number, totalprice
            // and package_price all drop by one unit: price 12.5 at count 2 becomes count 1, with
            // 12.5 taken off the total.
            mSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Global.waimaiList.get(section).menuList.get(position).number == 0) {
                        ToastUtil.show(context, context.getString(R.string.不能再减啦));
                    } else {
                        Global.waimaiList.get(section).menuList.get(position).number--;
                        Global.number--;
                        Global.totalprice -= Global.waimaiList.get(section).menuList.get(position).price;
                        Global.package_price -= Global.waimaiList.get(section).menuList.get(position).package_price;
                        mDishsNumber.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
                        orderListener.orderTips();
                    }
                    // On reaching zero the stepper slides out and hides, matching the visibility
                    // rule used when binding.
                    if (Global.waimaiList.get(section).menuList.get(position).number == 0) {
                        Animation in = AnimationUtils.loadAnimation(context, R.anim.translate_sub_in);
                        mSub.startAnimation(in);
                        mDishsNumber.startAnimation(in);
                        mSub.setVisibility(View.GONE);
                        mDishsNumber.setVisibility(View.GONE);
                    }
                    orderListener.animation(null, null);
                }
            });
            // The cap is 99 for unlimited sale_type "0", otherwise the parsed stock: with skus "5"
            // and count 5, the "库存不足" toast shows and nothing changes. parseInt throws on
            // non-numeric stock.
            mAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isStop = false;
                    int sku;
                    if (Global.waimaiList.get(section).menuList.get(position).sale_type.equals("0")) { //无限销售
                        sku = 99;
                    } else {
                        sku = Integer.parseInt(Global.waimaiList.get(section).menuList.get(position).skus);
                    }

                    if (Global.waimaiList.get(section).menuList.get(position).number == sku) {
                        isStop = true;
                        if (sku == 99) {
                            ToastUtil.show(context, context.getString(R.string.不能再加啦));
                        } else {
                            ToastUtil.show(context, context.getString(R.string.库存不足));
                        }
                    } else {
                        // On the first add the minus button and the count are made visible and
                        // slide in before the count is raised.
                        if (Global.waimaiList.get(section).menuList.get(position).number == 0) {
                            Animation out = AnimationUtils.loadAnimation(context, R.anim.translate_sub_out);
                            mSub.setVisibility(View.VISIBLE);
                            mDishsNumber.setVisibility(View.VISIBLE);
                            mSub.startAnimation(out);
                            mDishsNumber.startAnimation(out);
                            mDishsNumber.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
                        }
                        Global.waimaiList.get(section).menuList.get(position).number++;
                        Global.number++;
                        Global.totalprice += Global.waimaiList.get(section).menuList.get(position).price;
                        Global.package_price += Global.waimaiList.get(section).menuList.get(position).package_price;
                        mDishsNumber.setText(Global.waimaiList.get(section).menuList.get(position).number + "");
                        orderListener.orderTips();
                    }
                    // The ball flies only when the count actually rose, starting from the plus
                    // button's window position.
                    if (!isStop) {
                        // 开始执行动画
                        int[] startLocation = new int[2];//一个整型数组，用来存储按钮的在屏幕的X、Y坐标
                        v.getLocationInWindow(startLocation);//这是获取购买按钮的在屏幕的X、Y坐标（这也是动画开始的坐标）
                        ImageView ball = new ImageView(context);//动画小球
                        ball.setImageResource(R.mipmap.icon_ball_anim);
                        orderListener.animation(ball, startLocation);

                    }
                }
            });
            return layout;
        }

        /**
         * Each bind posts the section index to mHandler, which is how scrolling the right list
         * moves the left highlight.
         */
        @Override
        public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {

            LinearLayout layout = null;

            if (convertView == null) {
                LayoutInflater inflator = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                layout = (LinearLayout) inflator.inflate(R.layout.adapter_section_header, null);
            } else {
                layout = (LinearLayout) convertView;
            }

            ((TextView) layout.findViewById(R.id.textItem)).setText(list.get(section).title);
            // The handler compares msg.what with the last header and ignores repeats.
            Message msg = new Message();
            msg.what = section;
            mHandler.sendMessage(msg);

            return layout;
        }
    }

    /*********************
     * 加入购物车动画 *********************************************
     */
    public void setAnim(final View v, int[] startLocation) {
        // Adds the ball to a new full-window layer on the decor view at its start coordinates,
        // then runs a linear X move and an accelerating Y move together for 500 ms, so the path
        // curves down. With a start of (600, 900) and the cart icon at y 1700, endX is -600+40 =
        // -560, ending at window x 40, and endY is 800.
        anim_mask_layout = null;
        anim_mask_layout = createAnimLayout();
        anim_mask_layout.addView(v);//把动画小球添加到动画层
        final View view = addViewToAnimLayout(anim_mask_layout, v, startLocation);
        int[] endLocation = new int[2];// 存储动画结束位置的X、Y坐标
        mShopCarIv.getLocationInWindow(endLocation);// 底部购物车图标的位置作为动画结束位置
        // 计算位移
        int endX = 0 - startLocation[0]+40;// 动画位移的X坐标
        int endY = endLocation[1] - startLocation[1];// 动画位移的y坐标
        TranslateAnimation translateAnimationX = new TranslateAnimation(0, endX, 0, 0);
        translateAnimationX.setInterpolator(new LinearInterpolator());
        translateAnimationX.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        TranslateAnimation translateAnimationY = new TranslateAnimation(0, 0, 0, endY);
        translateAnimationY.setInterpolator(new AccelerateInterpolator());
        translateAnimationY.setRepeatCount(0);// 动画重复执行的次数
        translateAnimationX.setFillAfter(true);
        AnimationSet set = new AnimationSet(false);
        set.setFillAfter(false);
        set.addAnimation(translateAnimationY);
        set.addAnimation(translateAnimationX);
        set.setDuration(500);// 动画的执行时间
        view.startAnimation(set);
        // 动画监听事件
        set.setAnimationListener(new Animation.AnimationListener() {
            // 动画的开始
            @Override
            public void onAnimationStart(Animation animation) {
                // The ball stays hidden until the animation actually starts.
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // 动画的结束
            @Override
            public void onAnimationEnd(Animation animation) {
                // On end the ball is hidden and its whole layer is removed, so the layers made by
                // repeated adds do not pile up on the decor view.
                v.setVisibility(View.GONE);
                ViewGroup layer = (ViewGroup) v.getParent();   // the ball's layer leaves the decor view with it
                ((ViewGroup) layer.getParent()).removeView(layer);
            }
        });

    }

    // 创建动画层
    private ViewGroup createAnimLayout() {
        // Each call makes a new transparent layer that fills the decor view, so window coordinates
        // can be used directly as margins inside it.
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        LinearLayout animLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animLayout.setLayoutParams(lp);
        animLayout.setId(Integer.MAX_VALUE - 1);
        animLayout.setBackgroundResource(android.R.color.transparent);// 设置背景透明
        rootView.addView(animLayout);
        return animLayout;
    }

    /**
     * Positions the view by setting left and top margins to the given window coordinates; the same
     * view is returned.
     */
    private View addViewToAnimLayout(final ViewGroup parent, final View view,
                                     int[] location) {
        int x = location[0];
        int y = location[1];
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = x;// 设置动画开时的位置，也就是开始位置
        lp.topMargin = y;
        view.setLayoutParams(lp);
        return view;
    }

}
