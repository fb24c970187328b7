/*
 * Shows a paged, pull-to-refresh list of group-buy deals that the user narrows with three
 * drop-down popups: category, area or distance, and sort order. initData wires the listeners and
 * posts three requests. Each reply comes back through onSuccesOperation, which switches on the
 * posted URL path to fill the deal list, the area tree or the category tree. Popup handlers write
 * the shared filter fields cate_id, area_id, business_id, range and order, set pageNum to 1 and
 * isRefresh to true, and then call requestItems, which packs every non-empty filter into a JSON
 * "data" form field. Chosen popup rows are stored in static Global position fields so that a
 * reopened popup highlights the same rows.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.FirstClassAdapter;
import com.elbera.communityclient.adapter.GroupShopAdapter;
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
 * @类描述：团购
 */
public class GrouponActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {


    private ImageView mBackIv;
    private TextView mTitleTv;
    /**
     * Tab labels for near, sort and type; a popup selection writes the chosen filter's text into
     * the matching label and turns it the theme color.
     */
    TextView groupon_near_txt, groupon_sort_txt, groupon_type_txt;
    LinearLayout mTypeLl, mNearLl, mSortLl;
    PullToRefreshListView mListView;
    /**
     * Stops the detail screen from opening twice: the first list tap sets it, and onResume clears
     * it only when Global.isBack is true.
     */
    boolean isClick;
    /**
     * Sort popup; expandPopView2 creates it on first use and reuses it afterwards.
     */
    private PopupWindow mPopupWindow;
    /**
     * Area/distance popup; expandPopView1 creates it on first use and reuses it afterwards.
     */
    private PopupWindow popupWindow;
    /**
     * Category popup; expandPopView creates it on first use and reuses it afterwards.
     */
    private PopupWindow popupWindows;
    /**
     * These list fields are reassigned each time a popup is built, so they always point at the
     * most recently inflated popup's lists.
     */
    ListView mRightLv;
    private ListView mLeftLv;
    /**
     * Rows of the sort popup. Index i maps to the order value chosen in showSortPopView: 0 is
     * "dateline", 1 "juli", 2 "score", 3 "avg_amount".
     */
    String[] infos = {"智能排序", "离我最近", "好评优先", "人均最低"};
    /**
     * Icons for the sort rows, passed to the adapter alongside infos at the same indices.
     */
    int[] images = {R.mipmap.shop_zhineng_selected,
            R.mipmap.shop_comment_selected, R.mipmap.shop_juli_selected,
            R.mipmap.shop_xiaoliang_selected};
    /**
     * Records which tab was tapped last. onClick sets exactly one of the three to true before
     * opening that tab's popup.
     */
    boolean isChooseType, isChooseNear, isChooseSort;
    private ImageView mPicBgIv;
    /**
     * True while the synthetic first group (distance rows) is selected in the near popup. A
     * right-column tap then sets range; when false, it sets business_id instead.
     */
    boolean isNear = true;
    /**
     * Next page to request. It is reset to 1 by every filter change and every pull-down, and
     * incremented by a pull-up.
     */
    int pageNum = 1;
    /**
     * When true, the next reply clears its target list before adding; when false, a deal page is
     * appended. Only a pull-up sets it false.
     */
    boolean isRefresh = true;
    /**
     * Deals shown in the list, accumulated across pages. Row n of the list view (after the header)
     * is items[n-1].
     */
    List<Data> items = new ArrayList<>();
    /**
     * Area groups from client/shop/business. Index 0 is always a locally built "附近" group holding
     * six distance rows; real areas follow it.
     */
    List<Data> mCateItems = new ArrayList<>();
    /**
     * Category tree from client/shop/cate. Index 0 is a locally built "全部" entry with no children.
     */
    List<Data> mTypeItems = new ArrayList<>();
    GroupShopAdapter groupAdapter;
    /**
     * Number of deals in the last received page, compared with Global.PAGESIZE to decide whether
     * pull-up stays enabled.
     */
    int j;
    /**
     * Distance filter in km as a string, such as "0.5" or "100". It is cleared when a real
     * business district is chosen.
     */
    String range;
    /**
     * Set on every left-column tap in the near popup and sent whenever it is non-empty.
     */
    String area_id = "";//附近商圈ID
    /**
     * Both stay unset until the sort or category popup is used. Before that, requestItems leaves
     * them out of the request.
     */
    String order, cate_id;
    /**
     * Chosen business district id. It is cleared when a distance row or an area with no districts
     * is chosen.
     */
    String business_id = "";
    /**
     * Dim overlay behind open popups; it is shown when a popup opens and hidden by hideDarkView.
     */
    private View darkView;
    /** Hides the dark overlay when a popup closes. */
    private final PopupWindow.OnDismissListener hideDarkView = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            darkView.setVisibility(View.GONE);
        }
    };
    private List<FirstClassItem> firstList;
    private List<SecondClassItem> secondList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_groupon);
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mTitleTv = (TextView) findViewById(R.id.title_name);
        groupon_near_txt = (TextView) findViewById(R.id.groupon_near_txt);
        groupon_sort_txt = (TextView) findViewById(R.id.groupon_sort_txt);
        groupon_type_txt = (TextView) findViewById(R.id.groupon_type_txt);
        mTypeLl = (LinearLayout) findViewById(R.id.groupon_type);
        mNearLl = (LinearLayout) findViewById(R.id.groupon_near);
        mSortLl = (LinearLayout) findViewById(R.id.groupon_sort);
        mListView = (PullToRefreshListView) findViewById(R.id.groupon_listview);
        darkView = findViewById(R.id.main_darkview);
        mTitleTv.setText("团购");
        // The adapter starts empty; onSuccesOperation fills it through setItems after each deal
        // page arrives.
        groupAdapter = new GroupShopAdapter(this);
        mListView.setAdapter(groupAdapter);
    }

    @Override
    public void initData() {

        // OnRefreshListener2 gives separate callbacks for pull-down (reload everything) and
        // pull-up (next page).
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新业务
                String label = DateUtils.formatDateTime(GrouponActivity.this,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // 更新UI显示
                pageNum = 1;
                mListView.setMode(PullToRefreshBase.Mode.BOTH);
                isRefresh = true;
                requestNear();
                requestCate("client/shop/cate");
                requestItems(pageNum);
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多业务
                pageNum++;
                isRefresh = false;
                requestItems(pageNum);
            }
        });
        mListView.setOnItemClickListener(this);
        // Initial load: page 1 with isRefresh still at its initial true. The area and category
        // trees are fetched as well, so the near and type popups have data.
        requestItems(1);
        requestNear();
        requestCate("client/shop/cate");

        mBackIv.setOnClickListener(this);
        mTypeLl.setOnClickListener(this);
        mNearLl.setOnClickListener(this);
        mSortLl.setOnClickListener(this);
        // Global positions are static and would otherwise keep a previous visit's selections.
        // Resetting them to -1 means every popup opens with no highlighted row.
        Global.merchant_type_first_curPosition = -1;
        Global.merchant_type_second_curPosition = -1;
        Global.merchant_type_curPosition = -1;
        Global.merchant_sort_first_curPosition = -1;
        Global.merchant_sort_second_curPosition = -1;
        Global.merchant_sort_curPosition = -1;
        Global.merchant_filter_curPosition = -1;
    }

    /**
     * 请求所有产品分类
     */
    private void requestCate(String api) {
        // Sends an empty JSON object as the data field. The api string doubles as the key that
        // onSuccesOperation switches on, so it must match a case there.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    /**
     * 请求当前城市下所有商圈/区域
     */
    private void requestNear() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Asks for the areas of the current Global.city_code; the "client/shop/business" case
            // in onSuccesOperation handles the reply.
            obj.put("city_code", Global.city_code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post("client/shop/business", params, this);
    }

    private void requestItems(int pageNum) {
        // The loading HUD shown here is dismissed in onSuccesOperation or onFailureOperation.
        ProgressHUD.showLoadingMessage(GrouponActivity.this, "正在载入...",
                false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Coordinates are sent as strings through concatenation with "".
            obj.put("lat", "" + Global.point.getLatitude());// 纬度
            obj.put("lng", "" + Global.point.getLongitude());// 经度
            // Only non-empty filters are added, so setting a filter to "" drops it from the next
            // request instead of sending a blank value.
            if (!Utils.isEmpty(cate_id)) {
                obj.put("cate_id", cate_id);
            }
            if (!Utils.isEmpty(area_id)) {
                obj.put("area_id", area_id);
            }
            if (!Utils.isEmpty(business_id)) {
                obj.put("business_id", business_id);
            }
            if (!Utils.isEmpty(range)) {
                obj.put("range", range);
            }
            if (!Utils.isEmpty(order)) {
                // "dateline" stands for the smart-sort row and is sent as an empty order. For
                // example, order "score" sends "order":"score", while order "dateline" sends
                // "order":"".
                if (order.equals("dateline")) {
                    obj.put("order", "");
                } else {
                    obj.put("order", order);
                }

            }
            // The page comes from the parameter, not the field; every caller passes pageNum or 1.
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // city_code travels as its own form field beside the JSON data.
        params.addFormDataPart("city_code", Global.city_code);
        HttpUtil.post("client/tuan/items", params, this);
    }

    @Override
    public void onClick(View v) {
        // Each filter tab marks itself as the chosen tab and then toggles its own popup.
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.groupon_type:
                // 全部分类
                isChooseType = true;
                isChooseNear = false;
                isChooseSort = false;
                expandPopView();
                break;
            case R.id.groupon_near:
                // 附近
                isChooseType = false;
                isChooseNear = true;
                isChooseSort = false;
                expandPopView1();
                break;
            case R.id.groupon_sort:
                // 点击综合排序
                isChooseType = false;
                isChooseNear = false;
                isChooseSort = true;
                expandPopView2();
                break;
            default:
                break;
        }
    }

    // 点击全部分类
    private void expandPopView() {
        // The category tab opens this popup with isChooseType set, and a second tap closes it.
        if (popupWindows == null) {
            // The popup is half the screen high and full width. Being focusable and
            // outside-touchable lets a tap outside dismiss it, which fires hideDarkView.
            popupWindows = new PopupWindow(this);
            popupWindows.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindows.setOutsideTouchable(true);
            popupWindows.setFocusable(true);
            popupWindows.setHeight(ScreenUtils.getScreenH(this) / 2);
            popupWindows.setWidth(ScreenUtils.getScreenW(this));
            popupWindows
                    .setOnDismissListener(hideDarkView);
        }
        if (isChooseType) {
            if (!popupWindows.isShowing()) {
                showTypePopView(popupWindows);
            } else {
                popupWindows.dismiss();
            }
        } else {
            if (popupWindows.isShowing()) {
                popupWindows.dismiss();
            }

        }
    }

    // 点击综合
    private void expandPopView2() {
        // The sort popup wraps its content height, since it has only four rows, and takes the
        // display width.
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(GrouponActivity.this);
            mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setWidth(getWindowManager().getDefaultDisplay()
                    .getWidth());
            mPopupWindow
                    .setOnDismissListener(hideDarkView);
        }
        if (isChooseSort) {
            if (!mPopupWindow.isShowing()) {
                showSortPopView(mPopupWindow);
                // The sort popup shows the overlay here, while the type popup shows it inside
                // showTypePopView.
                darkView.setVisibility(View.VISIBLE);
            } else {
                // If the popup is already open, the dismiss listener is swapped so that the
                // dismiss rebuilds and reshows the popup, then puts hideDarkView back. A second
                // tap therefore reopens fresh content rather than closing, and the overlay stays
                // visible because hideDarkView does not run for that dismiss.
                mPopupWindow
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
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

    // 点击附近
    private void expandPopView1() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(GrouponActivity.this);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            // Same geometry as the category popup: half the screen high and full width.
            popupWindow.setHeight(ScreenUtils.getScreenH(this) / 2);
            popupWindow.setWidth(ScreenUtils.getScreenW(this));
            popupWindow
                    .setOnDismissListener(hideDarkView);
        }
        if (isChooseNear) {
            if (!popupWindow.isShowing()) {
                showNearPopView(popupWindow);
                darkView.setVisibility(View.VISIBLE);
            } else {
                // Same reopen-on-second-tap swap as the sort popup: the one-off listener rebuilds
                // the near popup, then reinstalls hideDarkView.
                popupWindow
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                showNearPopView(popupWindow);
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

    // 综合排序
    private void showSortPopView(final PopupWindow mPopupWindow) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // All three popups inflate the same two-column layout. Here the left column and background
        // picture are hidden, so only the right list of sort rows shows.
        View view = inflater.inflate(R.layout.waimai_popup_layout, null);
        mPopupWindow.setContentView(view);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mPicBgIv = (ImageView) view.findViewById(R.id.bg_pic);
        mPicBgIv.setVisibility(View.GONE);
        LinearLayout mLeftLl = (LinearLayout) view.findViewById(R.id.left_ll);
        mLeftLl.setVisibility(View.GONE);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        secondAdapter.setType(2);
        secondAdapter.setInfos(infos);
        secondAdapter.setImages(images);
        // Restores the highlight of the last chosen sort row; -1 means none.
        secondAdapter.curPosition = Global.merchant_filter_curPosition;
        mRightLv.setAdapter(secondAdapter);
        secondAdapter
                .setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SecondClassAdapter adapter,
                                            int position) {
                        // Maps the tapped row to an order value and tab label. For example,
                        // position 2 gives order "score" and label 好评优先, and any position past 2
                        // falls through to "avg_amount".
                        if (position == 0) {// 智能排序
                            order = "dateline";
                            groupon_sort_txt.setText("智能排序");
                            groupon_sort_txt.setTextColor(getResources().getColor(R.color.themecolor));
                        } else if (position == 1) {// 距离最近
                            order = "juli";
                            groupon_sort_txt.setText("离我最近");
                            groupon_sort_txt.setTextColor(getResources().getColor(R.color.themecolor));
                        } else if (position == 2) {// 好评优先
                            order = "score";
                            groupon_sort_txt.setText("好评优先");
                            groupon_sort_txt.setTextColor(getResources().getColor(R.color.themecolor));
                        } else {// 人均最低
                            order = "avg_amount";
                            groupon_sort_txt.setText("人均最低");
                            groupon_sort_txt.setTextColor(getResources().getColor(R.color.themecolor));
                        }
                        // Any new sort restarts at page 1 and replaces the list.
                        pageNum = 1;
                        isRefresh = true;
                        requestItems(pageNum);
                        // Saved after the request starts so the next opening of this popup
                        // highlights the same row.
                        Global.merchant_filter_curPosition = position;
                        mPopupWindow.dismiss();
                    }
                });
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        mPopupWindow.setBackgroundDrawable(color);
        // Anchored below main_div_line. The parameter shadows the field, but expandPopView2 passes
        // that same field.
        mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));
    }

    // 附近：商圈或距离筛选
    private void showNearPopView(final PopupWindow popupWindow) {
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.waimai_popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mPicBgIv = (ImageView) view.findViewById(R.id.bg_pic);
        mPicBgIv.setVisibility(View.GONE);
        // The left column lists area groups: the synthetic distance group first, then server
        // areas.
        final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
                mCateItems);
        firstAdapter.setType(3);
        firstAdapter.curPosition = Global.merchant_sort_curPosition;
        // A saved position of -1 (nothing chosen) or 0 (the distance group) means distance mode.
        // For example, a saved 2 makes isNear false, so right-column taps pick business districts.
        isNear = Global.merchant_sort_curPosition <= 0;
        mLeftLv.setAdapter(firstAdapter);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        // Right-column rows: an empty list if no areas have loaded, else the saved group's
        // districts, else group 0's six distance rows.
        if (mCateItems.isEmpty()) {
            secondAdapter.setProducts(new ArrayList<Products>());
        } else if (Global.merchant_sort_curPosition > -1) {
            secondAdapter.setProducts(mCateItems
                    .get(Global.merchant_sort_curPosition).business);
        } else {
            secondAdapter.setProducts(mCateItems.get(0).business);
        }

        // Restores the right-column highlight; -1 leaves no row highlighted.
        secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
        secondAdapter.setType(3);
        mRightLv.setAdapter(secondAdapter);
        firstAdapter
                .setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(FirstClassAdapter adapter,
                                            int position) {
                        // Left row 0 is the distance group; any other row is a real area.
                        if (position == 0) {
                            isNear = true;
                            groupon_near_txt.setText("附近");
                            groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                        } else {
                            isNear = false;
                        }
                        // area_id changes on every left tap, even when the user only expands a
                        // group without choosing a district.
                        area_id = mCateItems.get(position).area_id;
                        // An area with no districts applies at once: business_id is cleared, the
                        // tab shows the area name, page 1 is reloaded, the left position is
                        // stored, the right highlight is cleared and the popup closes. range keeps
                        // whatever value it had.
                        if (mCateItems.get(position).business.size() == 0) {
                            business_id = "";
                            pageNum = 1;
                            isRefresh = true;
                            groupon_near_txt
                                    .setText(mCateItems.get(position).area_name);
                            groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                            requestItems(pageNum);
                            Global.merchant_sort_curPosition = position;
                            Global.merchant_sort_second_curPosition = -1;
                            popupWindow.dismiss();
                        } else {
                            Log.e("++++++++++++", "Global.merchant_sort_curPosition="
                                    + Global.merchant_sort_curPosition);
                            Log.e("++++++++++++", "position222=" + position);
                            // An area with districts only expands. The right highlight is kept
                            // only when this is the group saved earlier, and Global is not updated
                            // until a right row is tapped.
                            if (Global.merchant_sort_curPosition == position) {
                                secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
                            } else {
                                secondAdapter.curPosition = -1;
                            }
                            firstAdapter.curPosition = position;
                            firstAdapter.notifyDataSetChanged();
                            secondAdapter.setProducts(mCateItems.get(position).business);
                            secondAdapter.notifyDataSetChanged();
                        }
                    }
                });
        secondAdapter
                .setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SecondClassAdapter adapter,
                                            int position) {
                        // A right tap commits both positions to Global. The left one comes from
                        // firstAdapter.curPosition, which tracks the group being shown.
                        Global.merchant_sort_second_curPosition = position;
                        Global.merchant_sort_curPosition = firstAdapter.curPosition;
                        // In distance mode the row index picks the km range: 0→"0.5" (label 附近),
                        // 1→"1", 2→"3", 3→"5", 4→"10", and anything else→"100" (label 全城). The
                        // order matches the six synthetic rows built in onSuccesOperation.
                        if (isNear) {
                            business_id = "";
                            if (position == 0) {// 附近
                                range = "0.5";
                                groupon_near_txt.setText("附近");
                                groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                            } else if (position == 1) {// 1km
                                range = "1";
                                groupon_near_txt.setText(range + "km");
                                groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                            } else if (position == 2) {// 3km
                                range = "3";
                                groupon_near_txt.setText(range + "km");
                                groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                            } else if (position == 3) {// 5km
                                range = "5";
                                groupon_near_txt.setText(range + "km");
                                groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                            } else if (position == 4) {// 10km
                                range = "10";
                                groupon_near_txt.setText(range + "km");
                                groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                            } else {// 全城
                                range = "100";
                                groupon_near_txt.setText("全城");
                                groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                            }
                        } else {
                            // In a real area, range is cleared and the district's id is sent as
                            // business_id; concatenating "" turns the id into a string whatever
                            // its field type.
                            range = "";
                            business_id = mCateItems.get(firstAdapter.curPosition).business
                                    .get(position).business_id
                                    + "";
                            groupon_near_txt
                                    .setText(mCateItems
                                            .get(firstAdapter.curPosition).business
                                            .get(position).business_name);
                            groupon_near_txt.setTextColor(getResources().getColor(R.color.themecolor));
                        }
                        // A new area or distance filter restarts at page 1 and replaces the list.
                        isRefresh = true;
                        pageNum = 1;
                        requestItems(pageNum);
                        popupWindow.dismiss();
                    }
                });
        // Content is set after both handlers are wired; the popup is then shown white under the
        // divider line.
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
    }

    public void showTypePopView(final PopupWindow popupWindow) {
        // With no categories loaded yet, the popup is not shown at all, and the overlay stays
        // hidden as well.
        if (mTypeItems.isEmpty()) {
            return;
        }
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.waimai_popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        // 准备数据
        final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,
                mTypeItems);
        // Restores the left highlight from the last applied category.
        firstAdapter.curPosition = Global.merchant_type_curPosition;
        mLeftLv.setAdapter(firstAdapter);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        secondAdapter.curPosition = Global.merchant_type_second_curPosition;
        // The right column shows the saved group's children, or group 0's empty child list when
        // nothing was chosen.
        if (Global.merchant_type_curPosition > -1) {
            secondAdapter
                    .setProducts(mTypeItems.get(Global.merchant_type_curPosition).childrens);
        } else {
            secondAdapter.setProducts(mTypeItems.get(0).childrens);
        }
        secondAdapter.setType(1);
        mRightLv.setAdapter(secondAdapter);
        firstAdapter
                .setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(FirstClassAdapter adapter,
                                            int position) {
                        // Row 0 is the synthetic 全部: cate_id is cleared and the list reloads
                        // without a category filter.
                        if (position == 0) {

                            cate_id = "";
                            pageNum = 1;
                            isRefresh = true;
                            groupon_type_txt.setText("全部");
                            Global.merchant_type_curPosition = 0;
                            Global.merchant_type_second_curPosition = -1;
                            groupon_type_txt.setTextColor(getResources().getColor(R.color.themecolor));
                            requestItems(pageNum);
                            popupWindow.dismiss();
                        } else {
                            // A category with children expands into the right column. The right
                            // highlight survives only when this is the group saved earlier.
                            if (mTypeItems
                                    .get(position).childrens
                                    .size() != 0) {
                                Log.e("++++++++++++", "Global.merchant_type_curPosition="
                                        + Global.merchant_type_curPosition);
                                Log.e("++++++++++++", "position=" + position);
                                if (Global.merchant_type_curPosition == position) {
                                    secondAdapter
                                            .curPosition = Global.merchant_type_second_curPosition;
                                } else {
                                    secondAdapter.curPosition = -1;
                                }
                                secondAdapter.setProducts(mTypeItems.get(position).childrens);
                                secondAdapter.notifyDataSetChanged();

                            } else {
                                // A leaf category applies directly: its own cate_id is sent and
                                // the right highlight is cleared.
                                Global.merchant_type_second_curPosition = -1;
                                cate_id = mTypeItems.get(position)
                                        .cate_id;
                                pageNum = 1;
                                isRefresh = true;
                                Global.merchant_type_curPosition = position;
                                requestItems(pageNum);
                                groupon_type_txt
                                        .setText(mTypeItems.get(position).title);
                                groupon_type_txt.setTextColor(getResources().getColor(R.color.themecolor));
                                popupWindow.dismiss();
                            }
                            // For rows past 0, the left highlight moves to the tapped row whether
                            // it was expanded or applied.
                            firstAdapter.curPosition = position;
                            firstAdapter.notifyDataSetChanged();
                        }
                    }
                });
        secondAdapter
                .setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SecondClassAdapter adapter,
                                            int position) {
                        // The child's cate_id is read through the left adapter's current group,
                        // which matches the list the right column is showing.
                        cate_id = mTypeItems.get(firstAdapter.curPosition).childrens.get(position).cate_id
                                + "";
                        pageNum = 1;
                        isRefresh = true;
                        requestItems(pageNum);
                        Global.merchant_type_curPosition = firstAdapter.curPosition;
                        Global.merchant_type_second_curPosition = position;
                        groupon_type_txt.setText(mTypeItems
                                .get(firstAdapter.curPosition).childrens
                                .get(position).title);
                        groupon_type_txt.setTextColor(getResources().getColor(R.color.themecolor));
                        popupWindow.dismiss();
                    }
                });
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
        // The listener is set again because the near and sort popups swap theirs, though this
        // popup's was already set when it was created.
        popupWindow.setOnDismissListener(hideDarkView);
        darkView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // The base class handles the reply first; then the URL path picks which list to update.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/tuan/items":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        // On success the page is counted, the old items are cleared if this is a
                        // refresh, and the new items are appended.
                        j = apiResponse.data.items.size();
                        if (isRefresh) {
                            items.clear();
                        }
                        for (int i = 0; i < j; i++) {
                            items.add(apiResponse.data.items.get(i));
                        }
                        // A page shorter than Global.PAGESIZE is taken as the last one and
                        // disables pull-up. A full page keeps pull-up on, so if the final page is
                        // exactly full, one more pull-up returns a short page before it turns off.
                        if (j != Global.PAGESIZE) {
                            mListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            mListView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        groupAdapter.setItems(items);
                        groupAdapter.notifyDataSetChanged();
                        // Ends the pull indicator whether this page came from a pull, a filter
                        // change or the initial load.
                        mListView.onRefreshComplete();
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/shop/business":
                ProgressHUD.dismiss();
                try {
                    // The area list is rebuilt only on a refresh; the synthetic group below is
                    // added every time this reply arrives.
                    if (isRefresh) {
                        mCateItems.clear();
                    }
                    // Builds the synthetic first area: six distance rows whose order must match
                    // the range mapping in showNearPopView's right-column handler.
                    Data near = new Data();
                    near.area_name = "附近";
                    List<Products> business = new ArrayList<>();
                    Products product = new Products();
                    product.business_name = "附近";
                    business.add(product);
                    product = new Products();
                    product.business_name = "1km";
                    business.add(product);
                    product = new Products();
                    product.business_name = "3km";
                    business.add(product);
                    product = new Products();
                    product.business_name = "5km";
                    business.add(product);
                    product = new Products();
                    product.business_name = "10km";
                    business.add(product);
                    product = new Products();
                    product.business_name = "全城";
                    business.add(product);
                    near.business = business;
                    mCateItems.add(near);
                    // Server areas are added only on success. On an error code no dialog is shown
                    // and only the synthetic distance group remains.
                    if (apiResponse.error.equals("0")) {
                        for (int i = 0; i < apiResponse.data.items.size(); i++) {
                            mCateItems.add(apiResponse.data.items.get(i));
                        }
                    }
                    // Every group is marked "1" if it has business rows and "0" if not, for the
                    // adapter to read.
                    for (int i = 0; i < mCateItems.size(); i++) {
                        if (mCateItems.get(i).business.size() != 0) {
                            mCateItems.get(i).arrow_exist = "1";
                        } else {
                            mCateItems.get(i).arrow_exist = "0";
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            // This case does not dismiss the HUD, since requestCate never shows it.
            case "client/shop/cate":
                try {
                    if (apiResponse.error.equals("0")) {
                        if (isRefresh) {
                            mTypeItems.clear();
                        }
                        // Adds the synthetic 全部 first, with an empty child list so it acts as a
                        // leaf at position 0, which the category popup handles separately.
                        Data product = new Data();
                        product.title = "全部";
                        product.childrens = new ArrayList<>();
                        mTypeItems.add(product);
                        mTypeItems.addAll(apiResponse.data.items);
                        for (int i = 0; i < mTypeItems.size(); i++) {
                            // Marks each category "1" when it has children and "0" when not.
                            if (mTypeItems.get(i).childrens.size() != 0) {
                                mTypeItems.get(i).arrow_exist = "1";
                            } else {
                                mTypeItems.get(i).arrow_exist = "0";
                            }
                        }
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFailureOperation(String url, String msg, int code) {
        // Every failed request, whatever its URL, hides the HUD, stops the pull indicator and
        // shows the same network error dialog.
        ProgressHUD.dismiss();
        mListView.onRefreshComplete();
        Utils.tipDialog(this, "网络异常请检查网网络");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the first tap opens a detail screen; further taps do nothing until onResume clears
        // isClick.
        if (!isClick) {
            isClick = true;
            // The list's first row is the pull-to-refresh header, so row 1 is items[0].
            position = position - 1;
            Intent intent = new Intent();
            intent.setClass(this, GroupGoodsActivity.class);
            // Title and shop id of the tapped deal are passed along with type "group" to
            // GroupGoodsActivity.
            intent.putExtra("title", items.get(position).title);
            intent.putExtra("shop_id", items.get(position).shop_id);
            intent.putExtra("type", "group");
            startActivity(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // isClick is cleared only when Global.isBack is already true; the assignment inside leaves
        // that flag true.
        if (Global.isBack) {
            Global.isBack = true;
            isClick = false;
        }
    }
}
