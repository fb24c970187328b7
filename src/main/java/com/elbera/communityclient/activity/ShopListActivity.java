/*
 * Shows a pull-to-refresh, paged list of shops, with three dropdown pickers that narrow the list
 * by category, by area or distance, and by sort order. initData sends three requests: categories
 * fill mCateItems, areas fill mNearItems behind a built-in distance group, and shop pages fill
 * items. Every reply comes back through onSuccesOperation, which branches on the API path. Each
 * picker choice writes filter fields (cate_id, area_id, business_id, range, order), resets pageNum
 * to 1 and isRefresh to true, then calls requestItem, which packs every non-empty filter into one
 * JSON form field. isRefresh decides whether the next page replaces or extends items, and the page
 * size decides whether pull-up loading stays on.
 */
package com.elbera.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.FirstClassAdapter;
import com.elbera.communityclient.adapter.GroupListAdapter;
import com.elbera.communityclient.adapter.SecondClassAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.FirstClassItem;
import com.elbera.communityclient.model.Products;
import com.elbera.communityclient.model.SecondClassItem;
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

/**
 * Acts as the click listener for the back button and the three picker toggles, and as the item
 * listener for the shop list.
 */
public class ShopListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    TextView mTitleTv;
    /**
     * mTypeTv, mSortTv and mScreenTv look up the same view ids as the three ToggleButtons below,
     * so each pair refers to one widget.
     */
    TextView mTypeTv;
    ImageView mTypeIv;
    TextView mSortTv;
    ImageView mSortIv;
    TextView mScreenTv;
    ImageView mScreenIv;

    /**
     * Its adapter is groupAdapter, whose rows come from items, so list positions index into items
     * once header rows are removed.
     */
    private PullToRefreshListView listView;

    /**
     * Overlay shown behind whichever popup is open. Each popup gets hideDarkView as its dismiss
     * listener so the overlay goes away when it closes.
     */
    private View darkView;
    /** Hides the dark overlay when a popup closes. */
    private final PopupWindow.OnDismissListener hideDarkView = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            darkView.setVisibility(View.GONE);
        }
    };
    /**
     * Category popup, built once in expandPopView and refilled by showTypePopView each time it
     * opens.
     */
    private PopupWindow popupWindow;
    /**
     * Area and distance popup, built once in expandPopView2 and filled by showSortPopView.
     */
    private PopupWindow mPopupWindow;
    /**
     * Sort-order popup, built once in expandPopView3 and filled by showFilterPopView.
     */
    private PopupWindow mFilterPW;
    /**
     * mLeftLv and mRightLv point at the two columns of whichever popup content was inflated last.
     * They are reassigned on every show.
     */
    private ListView mLeftLv;

    private ListView mRightLv;
    ToggleButton home_type_txt, home_sort_txt, home_screen_txt;
    /**
     * Set in onClick so that exactly one flag is true, marking the picker the user just tapped.
     */
    boolean isChooseType, isChooseSort, isChooseFilter;

    GroupListAdapter groupAdapter;
    private List<FirstClassItem> firstList;
    private List<SecondClassItem> secondList;

    /**
     * Filter values sent by requestItem. Each is left out of the request while empty. cate_id
     * starts from the launching intent.
     */
    String cate_id;
    String area_id;
    String business_id;
    String order;
    String range;
    /**
     * Page to request next. It starts at 1, is reset to 1 on pull-down or any filter change, and
     * goes up by one on each pull-up.
     */
    int pageNum = 1;
    /**
     * When true, the next item reply replaces items. When false, the reply is appended. The
     * business reply also reads this flag.
     */
    boolean isRefresh = true;
    /**
     * Accumulated shop rows shown in the list and used by onItemClick to find title and shop_id.
     */
    List<Data> items = new ArrayList<Data>();
    /**
     * Category tree from "client/shop/cate". It stays null until that reply succeeds, and
     * expandPopView will not open the category popup while it is null.
     */
    List<Data> mCateItems;
    /**
     * Area groups. Index 0 is always the locally built distance group added in onSuccesOperation,
     * and server areas follow from index 1.
     */
    List<Data> mNearItems = new ArrayList<Data>();

    /**
     * Labels for the sort popup, matched by index to images and to the order values chosen in
     * showFilterPopView: 0 dateline, 1 juli, 2 score, 3 avg_amount.
     */
    String[] infos = {"智能排序", "离我最近", "好评优先", "人均最低"};
    int[] images = {R.mipmap.shop_zhineng_selected,
            R.mipmap.shop_juli_selected, R.mipmap.shop_comment_selected,
            R.mipmap.shop_xiaoliang_selected};
    /**
     * True while the area popup's right column shows the distance group, so a right-column tap is
     * read as a range instead of a business.
     */
    boolean isNear = false;
    /**
     * Number of rows in the last successful items page, compared with Global.PAGESIZE.
     */
    int j;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);
        // The launching intent must carry extras. Only "cate_id" is read here, and it becomes the
        // first category filter.
        Bundle bun = getIntent().getExtras();
        cate_id = bun.getString("cate_id");
        initView();
        onCrash();
    }

    /**
     * Looks up the title bar, the filter bar views, the dark overlay and the list. It attaches the
     * adapter and the click listeners. No data is requested here.
     */
    @Override
    protected void initView() {
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setOnClickListener(this);
        mTitleName = (TextView) findViewById(R.id.title_name);
        mTitleName.setText("商家");
        mTitleTv = (TextView) findViewById(R.id.home_title_tv);
        mTypeTv = (TextView) findViewById(R.id.home_type_txt);
        mSortTv = (TextView) findViewById(R.id.home_sort_txt);
        mScreenTv = (TextView) findViewById(R.id.home_screen_txt);
        mTypeIv = (ImageView) findViewById(R.id.home_type_pic);
        mSortIv = (ImageView) findViewById(R.id.home_sort_pic);
        mScreenIv = (ImageView) findViewById(R.id.home_screen_pic);

        darkView = findViewById(R.id.main_darkview);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        groupAdapter = new GroupListAdapter(this);
        listView.setAdapter(groupAdapter);
        listView.setOnItemClickListener(this);
        home_type_txt = (ToggleButton) findViewById(R.id.home_type_txt);
        home_type_txt.setOnClickListener(this);
        home_sort_txt = (ToggleButton) findViewById(R.id.home_sort_txt);
        home_sort_txt.setOnClickListener(this);
        home_screen_txt = (ToggleButton) findViewById(R.id.home_screen_txt);
        home_screen_txt.setOnClickListener(this);
    }

    /**
     * Installs the pull handlers, then sends the category, area and first items requests one after
     * another without waiting. Their replies can arrive in any order.
     */
    @Override
    public void initData() {
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // Stamps the "last updated" label with the current date and time in abbreviated
                // form.
                String label = DateUtils.formatDateTime(ShopListActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                pageNum = 1;
                refreshView.setPullLabel("下拉刷新");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开刷新");
                isRefresh = true;
                // Turns pull-up back on, because a short previous page may have left the list in
                // PULL_FROM_START mode.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                requestItem("client/shop/items", pageNum);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // isRefresh is set false below, so the next page is appended to items instead of
                // replacing it.
                pageNum++;

                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");

                isRefresh = false;

                requestItem("client/shop/items", pageNum);

            }
        });

        requestCate("client/shop/cate");
        requestNear("client/shop/business");
        requestItem("client/shop/items", 1);
    }

    /**
     * Posts one shop-list page. The loading HUD shown here is dismissed in onSuccesOperation on
     * both success and error replies. For example, with cate_id "12", order "juli" and page 2, the
     * form field "data" holds lat, lng, cate_id "12", order "juli" and page 2.
     */
    private void requestItem(String p, int page) {
        ProgressHUD.showLoadingMessage(this, "正在载入...", false);
        RequestParams params = new RequestParams(
                this);
        JSONObject obj = new JSONObject();
        try {
            // Coordinates come from Global.point and are sent as strings by appending "".
            obj.put("lat", Global.point.getLatitude() + "");
            obj.put("lng", Global.point.getLongitude() + "");
            if (!Utils.isEmpty(cate_id)) {
                obj.put("cate_id", cate_id);
            }
            if (!Utils.isEmpty(area_id)) {
                obj.put("area_id", area_id);
            }
            if (!Utils.isEmpty(business_id)) {
                obj.put("business_id", business_id);
            }
            // range is cleared to "" by the area popup whenever a business or a server area is
            // chosen, so it drops out of the request.
            if (!Utils.isEmpty(range)) {
                obj.put("range", range);
            }
            if (!Utils.isEmpty(order)) {
                // "dateline" (smart sort) is sent as an empty order
                if (order.equals("dateline")) {
                    obj.put("order", "");
                } else {
                    obj.put("order", order);
                }

            }

            // page is sent as a number, while every other value is sent as a string.
            obj.put("page", page);
        } catch (JSONException e) {

            e.printStackTrace();
        }

        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(p, params, this);

    }

    /**
     * Category request. The body is an empty JSON object, sent as "{}" in the "data" field.
     */
    private void requestCate(String p) {
        RequestParams params = new RequestParams(
                this);
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(p, params, this);

    }

    /**
     * Requests the areas for the current city. city_code is converted to a string by appending "".
     */
    private void requestNear(String p) {
        RequestParams params = new RequestParams(
                this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("city_code", Global.city_code + "");
        } catch (JSONException e) {

            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(p, params, this);

    }

    /**
     * Each toggle marks its own picker as chosen and opens only that picker. The back arrow closes
     * the activity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.home_type_txt:
                isChooseType = true;
                isChooseSort = false;
                isChooseFilter = false;
                expandPopView();
                break;
            case R.id.home_sort_txt:
                isChooseType = false;
                isChooseSort = true;
                isChooseFilter = false;
                expandPopView2();
                break;
            case R.id.home_screen_txt:
                isChooseType = false;
                isChooseSort = false;
                isChooseFilter = true;
                expandPopView3();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        intent.setClass(this, ShopDetailsActivity.class);
        // position counts the list's header rows, so they are taken off before indexing items.
        position -= listView.getRefreshableView().getHeaderViewsCount();
        intent.putExtra("title", items.get(position).title);
        intent.putExtra("shop_id", items.get(position).shop_id);
        startActivity(intent);
    }

    /**
     * 弹出分类视图
     */
    private void expandPopView() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow
                    .setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            // The popup is as wide as the screen and as tall as its content, and is anchored under
            // the divider line in showTypePopView.
            popupWindow.setWidth(ScreenUtils.getScreenW(this));
            popupWindow.setOnDismissListener(hideDarkView);
        }

        if (isChooseType) {
            if (mCateItems == null) {
                return;
            }
            if (!popupWindow.isShowing()) {
                showTypePopView(popupWindow);
                // 0 is View.VISIBLE, so the overlay appears behind the popup.
                darkView.setVisibility(0);
            } else {
                // When the popup is already open, a one-shot listener shows it again with fresh
                // content after it closes. Because this listener takes the place of hideDarkView
                // for that one dismiss, the overlay stays visible through the swap.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showTypePopView(popupWindow);
                        // Restoring the darkView-hiding listener stops the reshow from repeating
                        // on the next dismiss.
                        popupWindow.setOnDismissListener(hideDarkView);
                    }
                });
                popupWindow.dismiss();
            }
        } else {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

        }
    }

    /**
     * Same open-or-rebuild logic as expandPopView, applied to the area and distance popup. It has
     * no load check, so showSortPopView depends on mNearItems already holding its distance group.
     */
    private void expandPopView2() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow
                    .setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

            mPopupWindow.setWidth(ScreenUtils.getScreenW(this));
            // This setting replaces the width set on the previous line, using the default display
            // width.
            mPopupWindow.setWidth((getWindowManager().getDefaultDisplay()
                    .getWidth()));
            mPopupWindow.setOnDismissListener(hideDarkView);
        }
        if (isChooseSort) {
            if (!mPopupWindow.isShowing()) {
                showSortPopView(mPopupWindow);
                darkView.setVisibility(0);
            } else {
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showSortPopView(mPopupWindow);
                        mPopupWindow.setOnDismissListener(hideDarkView);
                    }
                });
                mPopupWindow.dismiss();
            }
        } else {
            if (mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
            }

        }
    }

    /**
     * Same open-or-rebuild logic, applied to the sort-order popup. That popup uses only the fixed
     * infos and images arrays, so it needs no server data.
     */
    private void expandPopView3() {
        if (mFilterPW == null) {
            mFilterPW = new PopupWindow(this);
            mFilterPW.setAnimationStyle(R.style.PopupWindowAnimation);
            mFilterPW.setFocusable(true);
            mFilterPW.setOutsideTouchable(true);
            mFilterPW
                    .setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
            mFilterPW.setWidth((getWindowManager().getDefaultDisplay()
                    .getWidth()));
            mFilterPW.setOnDismissListener(hideDarkView);
        }
        if (isChooseFilter) {
            if (!mFilterPW.isShowing()) {
                showFilterPopView(mFilterPW);
                darkView.setVisibility(0);
            } else {
                mFilterPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showFilterPopView(mFilterPW);
                        mFilterPW.setOnDismissListener(hideDarkView);
                    }
                });
                mFilterPW.dismiss();
            }
        } else {
            if (mFilterPW.isShowing()) {
                mFilterPW.dismiss();
            }

        }
    }

    /**
     * Fills the popup with a single column of the four sort options. The left column is hidden. A
     * tap sets order, reloads page 1 and closes the popup.
     */
    private void showFilterPopView(final PopupWindow mPopupWindow) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_layout, null);
        mPopupWindow.setContentView(view);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mLeftLv.setVisibility(View.GONE);

        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        // Type 2 makes the adapter show infos and images as its rows, the same arrays passed
        // below.
        secondAdapter.setType(2);
        secondAdapter.setInfos(infos);
        secondAdapter.setImages(images);
        mRightLv.setAdapter(secondAdapter);

        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                // Any position above 2 falls through to avg_amount. With four options, only
                // position 3 reaches it.
                if (position == 0) {
                    order = "dateline";
                } else if (position == 1) {
                    order = "juli";
                } else if (position == 2) {
                    order = "score";
                } else {
                    order = "avg_amount";
                }
                pageNum = 1;
                isRefresh = true;
                requestItem("client/shop/items", pageNum);

                mPopupWindow.dismiss();
            }
        });

        // Sizes the list to the combined height of its rows, so the WRAP_CONTENT popup is as tall
        // as all four options.
        Utils.setListViewHeightBasedOnChildren(mRightLv);

        ColorDrawable color = new ColorDrawable(Color.WHITE);
        mPopupWindow.setBackgroundDrawable(color);
        mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));
    }

    /**
     * Two-column area picker. The left column lists mNearItems, and the right column lists the
     * businesses of the highlighted area. It opens on index 0, the distance group.
     */
    private void showSortPopView(final PopupWindow mPopupWindow) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);

        final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
                mNearItems);
        firstAdapter.setType(1);

        mLeftLv.setAdapter(firstAdapter);

        Log.e("++++++++", "mNearItems=" + mNearItems.size());
        Log.e("++++++++", "business=" + mNearItems.get(0).business.size());
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        // The right column starts with the six distance entries that onSuccesOperation adds at
        // mNearItems index 0.
        secondAdapter.setProducts(mNearItems.get(0).business);
        // the right column starts on the nearby group
        isNear = true;
        secondAdapter.setType(3);
        mRightLv.setAdapter(secondAdapter);
        firstAdapter
                .setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(FirstClassAdapter adapter,
                                            int position) {
                        // the first entry is the distance-based "nearby" group
                        if (position == 0) {
                            isNear = true;
                        } else {
                            isNear = false;
                        }
                        // Picking an area records area_id right away. If that area has no
                        // businesses, the list is reloaded at once with range and business_id
                        // cleared. Otherwise the request waits for a right-column tap.
                        area_id = mNearItems.get(position).area_id;
                        if (mNearItems.get(position).business.size() == 0) {
                            pageNum = 1;
                            range = "";
                            business_id = "";
                            isRefresh = true;
                            requestItem("client/shop/items", pageNum);
                        }
                        // curPosition records the highlighted area, so the right-column handler
                        // can look up the chosen business later.
                        firstAdapter.curPosition = position;
                        firstAdapter.notifyDataSetChanged();
                        secondAdapter.setProducts(mNearItems.get(position).business);
                        secondAdapter.notifyDataSetChanged();

                    }
                });
        Utils.setListViewHeightBasedOnChildren(mLeftLv);
        Utils.setListViewHeightBasedOnChildren(mRightLv);
        secondAdapter
                .setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SecondClassAdapter adapter,
                                            int position) {
                        pageNum = 1;
                        isRefresh = true;
                        // Positions follow the synthetic entries built in onSuccesOperation. For
                        // example, position 1 is "1km" and sends range "1". Position 0, labelled
                        // "附近", sends "0.5". The last entry, "全城", sends "100". business_id is
                        // cleared in this branch.
                        if (isNear) {
                            business_id = "";
                            if (position == 0) {
                                range = "0.5";
                            } else if (position == 1) {
                                range = "1";
                            } else if (position == 2) {
                                range = "3";
                            } else if (position == 3) {
                                range = "5";
                            } else if (position == 4) {
                                range = "10";
                            } else {
                                range = "100";
                            }
                        } else {
                            // A business pick clears range and sends that business's id, taken
                            // from the area currently highlighted in the left column.
                            range = "";
                            business_id = "" + mNearItems.get(firstAdapter.curPosition).business.get(position).business_id;
                        }

                        requestItem("client/shop/items", pageNum);

                        mPopupWindow.dismiss();
                    }
                });
        // Content is attached only after both columns are sized, then the popup is anchored under
        // the divider line with a white background.
        mPopupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        mPopupWindow.setBackgroundDrawable(color);
        mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));
    }

    /**
     * Two-column category picker built from mCateItems. The left selection is stored in
     * Global.shop_position so it persists across reopenings. The right column starts with the
     * children of the highlighted entry.
     */
    public void showTypePopView(final PopupWindow popupWindow) {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);

        final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
                mCateItems);
        // Starts on the category stored in Global.shop_position, so it must be a valid index into
        // mCateItems.
        firstAdapter.curPosition = Global.shop_position;
        mLeftLv.setAdapter(firstAdapter);

        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        secondAdapter.setProducts(mCateItems.get(firstAdapter.curPosition).childrens);
        // Type 1 makes the adapter show category children. The sort popup uses type 2, and the
        // area popup uses type 3.
        secondAdapter.setType(1);
        mRightLv.setAdapter(secondAdapter);
        firstAdapter
                .setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(FirstClassAdapter adapter,
                                            int position) {
                        firstAdapter.curPosition = position;
                        // Storing the position in Global means the next category popup, even in a
                        // new instance of this screen, opens on the same left entry.
                        Global.shop_position = position;
                        firstAdapter.notifyDataSetChanged();
                        secondAdapter.setProducts(mCateItems.get(position).childrens);
                        secondAdapter.notifyDataSetChanged();

                    }
                });
        Utils.setListViewHeightBasedOnChildren(mLeftLv);
        Utils.setListViewHeightBasedOnChildren(mRightLv);
        secondAdapter
                .setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SecondClassAdapter adapter,
                                            int position) {
                        // Only cate_id changes here. area_id, business_id, range and order keep
                        // their values, so the new category is combined with any filters already
                        // chosen.
                        cate_id = "" + mCateItems.get(firstAdapter.curPosition).childrens.get(position).cate_id;
                        pageNum = 1;
                        isRefresh = true;
                        requestItem("client/shop/items", pageNum);

                        popupWindow.dismiss();
                    }
                });
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.showAsDropDown(findViewById(R.id.main_div_line));

    }

    @Override
    public void onSuccesOperation(String api, ApiResponse response) {
        super.onSuccesOperation(api, response);

        switch (api) {
            case "client/shop/items":
                try {

                    if (response.error.equals("0")) {
                        ProgressHUD.dismiss();
                        Log.e("++++++++", "client/shop/items");

                        // Rows are added in server order. On a refresh the old list is emptied
                        // first, so pull-down or a filter change shows only page 1.
                        j = response.data.items.size();
                        if (isRefresh) {
                            items.clear();
                        }
                        for (int i = 0; i < j; i++) {

                            items.add(response.data.items.get(i));
                        }

                        // a short page means there is nothing more to load
                        if (j != Global.PAGESIZE) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        // The adapter is given the same items list each time, then told to redraw.
                        groupAdapter.setDatas(items);
                        groupAdapter.notifyDataSetChanged();
                        // The refresh indicator is cleared here, on an error response and on an
                        // exception.
                        listView.onRefreshComplete();
                    } else {
                        ProgressHUD.dismiss();
                        listView.onRefreshComplete();
                        Utils.tipDialog(this, response.message);
                    }
                } catch (Exception e) {
                    listView.onRefreshComplete();
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            case "client/shop/cate":
                try {

                    if (response.error.equals("0")) {
                        // The whole tree is replaced. Until this runs successfully, mCateItems
                        // stays null and the category popup will not open.
                        mCateItems = response.data.items;
                    } else {
                        Utils.tipDialog(this, response.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            case "client/shop/business":
                try {
                    // mNearItems is cleared only while isRefresh is true. isRefresh starts true,
                    // and item paging can also change it.
                    if (isRefresh) {
                        mNearItems.clear();
                    }

                    // Builds the distance group that always sits at index 0. Its six entries, from
                    // 附近 to 全城, match the range mapping in showSortPopView by position.
                    Data data = new Data();
                    data.area_name = "附近";
                    List<Products> cate = new ArrayList<Products>();

                    Products p = new Products();
                    p.business_name = "附近";
                    cate.add(p);

                    Products p1 = new Products();
                    p1.business_name = "1km";
                    cate.add(p1);

                    Products p2 = new Products();
                    p2.business_name = "3km";
                    cate.add(p2);

                    Products p3 = new Products();
                    p3.business_name = "5km";
                    cate.add(p3);

                    Products p4 = new Products();
                    p4.business_name = "10km";
                    cate.add(p4);

                    Products p5 = new Products();
                    p5.business_name = "全城";
                    cate.add(p5);

                    data.business = cate;
                    // The distance group is added before the status is checked, so it is present
                    // even when the server reports an error.
                    mNearItems.add(data);

                    if (response.error.equals("0")) {

                        for (int i = 0; i < response.data.items.size(); i++) {

                            // Server areas follow the distance group in reply order, so a
                            // left-column position of 1 or more selects a real area.
                            mNearItems.add(response.data.items.get(i));
                        }
                    } else {
                        Utils.tipDialog(this, response.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            default:
                break;
        }
    }
}
