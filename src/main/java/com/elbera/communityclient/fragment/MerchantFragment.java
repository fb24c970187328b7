/*
 * Shows a pull-to-refresh list of nearby shops, narrowed by three drop-down panels: category, area
 * with its business districts, and ordering. Requests go out through HttpUtil.post with this
 * fragment as the callback, and replies come back to onSuccesOperation, which branches on the URL.
 * The "cate" reply fills the lists behind the panels. The "discover" reply fills items, which
 * groupAdapter shows. Panel choices are stored in the fields cate_id, area_id, business_id, range
 * and order, which requestItem sends with the location; each choice sets pageNum to 1 and
 * isRefresh to true so the reply replaces the list, while a pull-up raises pageNum and appends.
 * The chosen rows are kept in Global position fields, so a panel built again highlights the
 * earlier choice.
 */
package com.elbera.communityclient.fragment;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseFragment;
import com.elbera.communityclient.R;
import com.elbera.communityclient.activity.SearchActivity;
import com.elbera.communityclient.activity.ShopDetailsActivity;
import com.elbera.communityclient.adapter.FirstClassAdapter;
import com.elbera.communityclient.adapter.GroupListAdapter;
import com.elbera.communityclient.adapter.SecondClassAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.FirstClassItem;
import com.elbera.communityclient.model.PointItems;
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
 * Implements View.OnClickListener so the three filter headers and the search icon all go through
 * one onClick.
 */
public class MerchantFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Overlay made visible when a panel opens and hidden by each window's own dismiss listener.
     */
    private View darkView;
    /**
     * Category panel window, created on first use in expandPopView and reused afterwards.
     */
    private PopupWindow popupWindow;
    private PullToRefreshListView listView;

    TextView mTitleName;
    ImageView mTitleBack;
    ImageView mSearchIv;
    LinearLayout mTypeLl;
    TextView mTypeTv;
    ImageView mTypeIv;
    LinearLayout mSortLl;
    TextView mSortTv;
    ImageView mSortIv;
    LinearLayout mScreenLl;
    TextView mScreenTv;
    ImageView mScreenIv;
    ToggleButton home_type_txt;
    ToggleButton home_sort_txt;
    ToggleButton home_screen_txt;
    TextView mTitleTv;
    GroupListAdapter groupAdapter;

    private List<FirstClassItem> firstList;
    private List<SecondClassItem> secondList;

    /**
     * Page number for the discover request: 1 after a refresh or a new filter, and raised by one
     * on each pull-up.
     */
    int pageNum = 1;

    /**
     * Read by the discover reply: true clears items before the new page is added, false appends
     * the page to what is shown.
     */
    boolean isRefresh = true;

    /**
     * Categories from the cate reply. showTypePopView treats index 0 as "all" and the other
     * indexes as real categories that may have children.
     */
    List<Data> mCateItems = new ArrayList<>();
    /**
     * Shops shown in the list. The same list object is handed to groupAdapter, and item clicks
     * index into it.
     */
    List<Data> items = new ArrayList<Data>();
    /**
     * Areas copied from the cate reply's citys list. Each area carries its business districts,
     * which back the two columns of the sort panel.
     */
    List<Data> mNearItems = new ArrayList<>();
    /**
     * Ordering options for the filter panel. The cate reply replaces this reference instead of
     * refilling the list.
     */
    List<PointItems> sortItems = new ArrayList<>();


    /**
     * Size of the last discover page. A value of 10 keeps pull-up loading enabled; any other value
     * turns it off.
     */
    int itemCount;

    /**
     * Area and business-district panel, created on first use in expandPopView2.
     */
    private PopupWindow mPopupWindow;
    /**
     * Ordering panel, created on first use in expandPopView3.
     */
    private PopupWindow mFilterPW;

    /**
     * onClick sets exactly one of these three flags before it calls the matching expand method.
     * That method checks its own flag to decide whether to show or close its window.
     */
    boolean isChooseType;
    boolean isChooseSort;
    boolean isChooseFilter;

    /**
     * Reassigned each time a panel is built, so they always point at the lists of the panel built
     * most recently.
     */
    private ListView mLeftLv, mRightLv;
    View mDivLine;
    String[] infos = new String[]{"智能排序", "离我最近", "好评优先", "人均最低"};
    int[] images = new int[]{R.mipmap.shop_zhineng_selected,
            R.mipmap.shop_juli_selected, R.mipmap.shop_comment_selected,
            R.mipmap.shop_xiaoliang_selected};
    ImageView mBgPicIv;
    boolean isNear = true;

    /**
     * Current filters. requestItem leaves out any of them that Utils.isEmpty accepts, so a filter
     * is cleared by setting it to "".
     */
    String cate_id, area_id, business_id, range, order;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflates the page layout with no parent. The view is returned to the framework, which
        // attaches it.
        View view = inflater.inflate(R.layout.fragment_home_merchant, null);

        initView(view, savedInstanceState);
        onCrash();
        return view;
    }

    /**
     * Looks up the title bar, the three filter headers and the list, and wires the header clicks.
     * The list's item and refresh listeners are set later in initData.
     */
    private void initView(View view, Bundle savedInstanceState) {
        Log.e("++++++++", "initView");
        mTitleBack = (ImageView) view.findViewById(R.id.title_back);
        // The back arrow is hidden and the search icon is shown, since this screen is a top-level
        // page.
        mTitleBack.setVisibility(View.GONE);
        mTitleName = (TextView) view.findViewById(R.id.title_name);
        mSearchIv = (ImageView) view.findViewById(R.id.title_right_search);
        mSearchIv.setVisibility(View.VISIBLE);
        mTitleName.setText("商家");
        mTitleTv = (TextView) view.findViewById(R.id.home_title_tv);

        mTypeTv = (TextView) view.findViewById(R.id.home_type_txt);
        mSortTv = (TextView) view.findViewById(R.id.home_sort_txt);
        mScreenTv = (TextView) view.findViewById(R.id.home_screen_txt);
        mTypeIv = (ImageView) view.findViewById(R.id.home_type_pic);
        mSortIv = (ImageView) view.findViewById(R.id.home_sort_pic);
        mScreenIv = (ImageView) view.findViewById(R.id.home_screen_pic);
        mTypeLl = (LinearLayout) view.findViewById(R.id.home_type);
        mSortLl = (LinearLayout) view.findViewById(R.id.home_sort);
        mScreenLl = (LinearLayout) view.findViewById(R.id.home_screen);

        darkView = view.findViewById(R.id.main_darkview);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        mDivLine = view.findViewById(R.id.main_div_line);

        // The adapter starts empty. Only the discover reply fills it, through setDatas.
        groupAdapter = new GroupListAdapter(getActivity());
        listView.setAdapter(groupAdapter);

        // Clicks go to the header layouts, not the text views inside them, so onClick switches on
        // the layout ids.
        mTypeLl.setOnClickListener(this);
        mSortLl.setOnClickListener(this);
        mScreenLl.setOnClickListener(this);

        mSearchIv.setOnClickListener(this);

    }

    @Override
    public void initData() {
        cate_id = Global.cate_id;
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens a detail screen only while Global.isHongBao is false, and sets the flag
                // first. While the flag stays true, further taps do nothing.
                if (!Global.isHongBao) {
                    Global.isHongBao = true;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ShopDetailsActivity.class);
                    // position counts the list's header rows, so they are subtracted to index
                    // items, the same list handed to groupAdapter.
                    int index = position - listView.getRefreshableView().getHeaderViewsCount();
                    // With one header row, a tap on position 1 gives index 0, the first shop in
                    // items.
                    intent.putExtra("title", items.get(index).title);
                    intent.putExtra("shop_id", items.get(index).shop_id);
                    startActivity(intent);
                }

            }
        });

        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(getActivity(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
                        label);
                // A pull-down starts again from page 1 and sets mode BOTH again, because a short
                // page may have turned pull-up off. It also reloads the category panels.
                pageNum = 1;
                refreshView.setPullLabel("下拉刷新");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开刷新");
                isRefresh = true;
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                requestCate("client/v2/shop/cate");
                requestItem("client/v2/shop/discover", pageNum);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageNum is raised before the request. For example, after page 1 a pull-up asks
                // for page 2, and because isRefresh is false the reply is appended.
                pageNum++;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");

                isRefresh = false;
                requestItem("client/v2/shop/discover", pageNum);
            }
        });

        // The first load passes 1 directly. The pageNum field is already 1 from its initializer.
        requestCate("client/v2/shop/cate");
        requestItem("client/v2/shop/discover", 1);
        // -1 in these Global fields means no row is highlighted when a panel is next built.
        Global.merchant_type_first_curPosition = -1;
        Global.merchant_type_second_curPosition = -1;
        Global.merchant_type_curPosition = -1;
        Global.merchant_sort_first_curPosition = -1;
        Global.merchant_sort_second_curPosition = -1;
        Global.merchant_sort_curPosition = -1;
        Global.merchant_filter_curPosition = -1;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Global.isShopList is a one-shot signal. It is cleared here, and Global.title, if not
        // empty, becomes the category header text.
        if (Global.isShopList) {
            Global.isShopList = false;
            if (!Utils.isEmpty(Global.title)) {
                mTypeTv.setText(Global.title);
            }
        }
        // Every resume reloads categories and page 1 of shops with the current filters, in place of
        // what was shown. This runs together with the loads started in initData.
        pageNum = 1;
        // isRefresh must be true so the page-1 reply replaces the list instead of being added
        // after older pages.
        isRefresh = true;
        requestCate("client/v2/shop/cate");
        requestItem("client/v2/shop/discover", 1);
    }

    /**
     * Builds one JSON object holding lat, lng, the non-empty filters and the page, sends it as the
     * "data" form field, and shows the loading HUD. Only the discover handlers in
     * onSuccesOperation and onFailureOperation dismiss that HUD. The parameter pageNum hides the
     * field of the same name.
     */
    private void requestItem(String url, int pageNum) {
        ProgressHUD.showLoadingMessage(getActivity(), "正在载入...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Latitude and longitude are turned into strings by concatenation, and Global.point
            // must already be set when this runs.
            obj.put("lat", "" + Global.point.getLatitude());
            obj.put("lng", "" + Global.point.getLongitude());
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
                // The order value "dateline" is sent as an empty string, while any other non-empty
                // order is sent as it is.
                if (order.equals("dateline")) {
                    obj.put("order", "");
                } else {
                    obj.put("order", order);
                }
            }

            // page is stored as a JSON number, unlike the string-valued fields above it.
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(url, params, this);
    }

    /**
     * Posts an empty JSON object as "data" to the given URL. No HUD is shown, so the cate reply
     * branch does not dismiss one.
     */
    private void requestCate(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    @Override
    public void onClick(View v) {
        // The three filter cases set their flags so that only the clicked panel's flag is true.
        // The search case only starts SearchActivity.
        switch (v.getId()) {
            case R.id.home_type:
                isChooseType = true;
                isChooseSort = false;
                isChooseFilter = false;
                expandPopView();
                break;
            case R.id.home_sort:
                isChooseType = false;
                isChooseSort = true;
                isChooseFilter = false;
                expandPopView2();
                break;
            case R.id.home_screen:
                isChooseType = false;
                isChooseSort = false;
                isChooseFilter = true;
                expandPopView3();
                break;
            case R.id.title_right_search:
                Intent intent = new Intent();
                intent.setClass(getActivity(), SearchActivity.class);
                startActivity(intent);
                break;
        }

    }

    /**
     * Creates the category window on first use at full screen width and half screen height. If the
     * window is hidden, it builds and shows the panel. If it is showing, it dismisses it and
     * builds it again from a one-time dismiss listener.
     */
    private void expandPopView() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(getActivity());
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setHeight((ScreenUtils.getScreenH(getActivity())) / 2);
            popupWindow.setWidth(ScreenUtils.getScreenW(getActivity()));
            // The first dismiss listener hides the overlay when the panel closes, for example by a
            // touch outside, since the window is outside-touchable.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkView.setVisibility(View.GONE);
                }
            });
        }

        if (isChooseType) {
            if (!popupWindow.isShowing()) {
                showTypePopView(popupWindow);
                darkView.setVisibility(View.VISIBLE);
            } else {
                // The window is rebuilt only after its dismissal finishes. The replacement
                // listener then removes itself, so from that point the window has no dismiss
                // listener, and the one that hid darkView is not put back.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showTypePopView(popupWindow);

                        popupWindow.setOnDismissListener(null);
                    }
                });
                popupWindow.dismiss();
            }
        } else {

            // Runs only when isChooseType is false.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Same pattern as expandPopView, for the area panel.
     */
    private void expandPopView2() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(getActivity());
            mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setHeight(ScreenUtils.getScreenH(getActivity()) / 2);
            mPopupWindow.setWidth(ScreenUtils.getScreenW(getActivity()));
            // This second setWidth, from the default display width, replaces the value set just
            // before it.
            mPopupWindow.setWidth(getActivity().getWindowManager()
                    .getDefaultDisplay().getWidth());
            mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkView.setVisibility(View.GONE);
                }
            });
        }


        if (isChooseSort) {
            if (!mPopupWindow.isShowing()) {
                showSortPopView(mPopupWindow);
                darkView.setVisibility(View.VISIBLE);
            } else {
                // Same one-time rebuild as in expandPopView. After it the window has no dismiss
                // listener.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showSortPopView(mPopupWindow);

                        mPopupWindow.setOnDismissListener(null);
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
     * Same pattern again, for the ordering panel. Its height wraps its content instead of taking
     * half the screen.
     */
    private void expandPopView3() {
        if (mFilterPW == null) {
            mFilterPW = new PopupWindow(getActivity());
            mFilterPW.setAnimationStyle(R.style.PopupWindowAnimation);
            mFilterPW.setFocusable(true);
            mFilterPW.setOutsideTouchable(true);
            mFilterPW.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

            mFilterPW.setWidth(getActivity().getWindowManager()
                    .getDefaultDisplay().getWidth());
            mFilterPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    darkView.setVisibility(View.GONE);
                }
            });
        }


        if (isChooseFilter) {
            if (!mFilterPW.isShowing()) {
                showFilterPopView(mFilterPW);
                darkView.setVisibility(View.VISIBLE);
            } else {
                // Same one-time rebuild as the other two windows.
                mFilterPW.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showFilterPopView(mFilterPW);

                        mFilterPW.setOnDismissListener(null);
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
     * Reuses the two-column popup layout but hides the left column and the background picture, so
     * only the ordering options in the right column are shown.
     */
    private void showFilterPopView(final PopupWindow mPopupWindow) {
        LayoutInflater layoutInflaterFilter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view1 = layoutInflaterFilter
                .inflate(R.layout.popup_layout, null);
        mPopupWindow.setContentView(view1);

        mLeftLv = (ListView) view1.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view1.findViewById(R.id.pop_listview_right);

        mBgPicIv = (ImageView) view1.findViewById(R.id.bg_pic);
        mBgPicIv.setVisibility(View.GONE);
        LinearLayout mLeftLl = (LinearLayout) view1.findViewById(R.id.left_ll);
        mLeftLl.setVisibility(View.GONE);

        final SecondClassAdapter secondAdapter = new SecondClassAdapter(getActivity());
        secondAdapter.setType(5);
        secondAdapter.setCate(sortItems);
        // The adapter highlights the ordering chosen last time, or nothing when the position is
        // -1.
        secondAdapter.curPosition = Global.merchant_filter_curPosition;
        mRightLv.setAdapter(secondAdapter);
        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                // Only order changes. The category and area filters stay as they are, and the list
                // reloads from page 1.
                order = sortItems.get(position).cate_id;
                mScreenTv.setText(sortItems.get(position).title);
                mScreenTv.setTextColor(getResources()
                        .getColor(R.color.themecolor));
                Global.merchant_filter_curPosition = position;
                pageNum = 1;
                isRefresh = true;
                requestItem("client/v2/shop/discover", pageNum);
                mPopupWindow.dismiss();
            }
        });
        // The list's height is set from its rows before the window is shown, because the window's
        // height wraps its content.
        Utils.setListViewHeightBasedOnChildren(mRightLv);
        ColorDrawable color = new ColorDrawable(0xffffffff);
        mPopupWindow.setBackgroundDrawable(color);
        // The panel opens just below the divider under the filter headers.
        mPopupWindow.showAsDropDown(mDivLine);
    }

    /**
     * Two-column panel: areas on the left and the business districts of the chosen area on the
     * right. A district is picked either by tapping an area that has none, or by tapping an area
     * and then one of its districts.
     */
    private void showSortPopView(final PopupWindow mPopupWindow) {

        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(
                R.layout.popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);

        mBgPicIv = (ImageView) view.findViewById(R.id.bg_pic);
        mBgPicIv.setVisibility(View.GONE);

        final FirstClassAdapter firstAdapter = new FirstClassAdapter(getActivity(), mNearItems);
        firstAdapter.setType(3);
        firstAdapter.curPosition = Global.merchant_sort_curPosition;
        mLeftLv.setAdapter(firstAdapter);

        final SecondClassAdapter secondAdapter = new SecondClassAdapter(getActivity());

        // The right column is filled at build time only when an area was chosen before; otherwise
        // it starts empty.
        if (Global.merchant_sort_curPosition > -1) {
            secondAdapter.setProducts(mNearItems.get(Global.merchant_sort_curPosition).business);
        }
        secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
        secondAdapter.setType(3);
        mRightLv.setAdapter(secondAdapter);

        firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(FirstClassAdapter adapter, int position) {
                // An area with no districts is chosen at once. business_id is cleared and the
                // district position is set to -1.
                if (mNearItems.get(position).business.size() == 0) {
                    area_id = mNearItems.get(position).area_id;
                    pageNum = 1;
                    isRefresh = true;
                    business_id = "";
                    Global.merchant_sort_curPosition = position;
                    Global.merchant_sort_second_curPosition = -1;

                    mSortTv.setText(mNearItems.get(position).area_name);
                    mSortTv.setTextColor(getResources()
                            .getColor(R.color.themecolor));

                    requestItem("client/v2/shop/discover", pageNum);
                    mPopupWindow.dismiss();

                } else {
                    // Choosing an area with districts only fills the right column and sends no
                    // request. A district stays highlighted only when the area is the one chosen
                    // before.
                    if (Global.merchant_sort_curPosition == position) {
                        secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
                    } else {
                        secondAdapter.curPosition = -1;
                    }
                    // The left highlight moves now, but Global.merchant_sort_curPosition changes
                    // only once a district is chosen, so closing the panel here keeps the earlier
                    // choice.
                    firstAdapter.curPosition = position;
                    firstAdapter.notifyDataSetChanged();
                    secondAdapter.setProducts(mNearItems.get(position).business);
                    secondAdapter.notifyDataSetChanged();

                }

            }
        });

        secondAdapter
                .setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(SecondClassAdapter adapter,
                                            int position) {
                        pageNum = 1;

                        range = "";
                        // firstAdapter.curPosition gives the area index. It is either the area
                        // just tapped or the one restored from Global when the panel was built.
                        area_id = mNearItems.get(firstAdapter.curPosition).area_id;
                        // business_id is turned into a string by concatenation before it is
                        // stored.
                        business_id = "" + mNearItems.get(firstAdapter.curPosition).business.get(position).business_id;

                        mSortTv.setText(mNearItems.get(firstAdapter.curPosition).business.get(position).business_name);
                        mSortTv.setTextColor(getResources()
                                .getColor(R.color.themecolor));

                        Global.merchant_sort_second_curPosition = position;
                        // Both indexes are saved so that the next build of this panel highlights
                        // this area and district.
                        Global.merchant_sort_curPosition = firstAdapter.curPosition;

                        isRefresh = true;
                        requestItem("client/v2/shop/discover", pageNum);

                        mPopupWindow.dismiss();


                    }
                });

        mPopupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(0xffffffff);
        mPopupWindow.setBackgroundDrawable(color);
        mPopupWindow.showAsDropDown(mDivLine);
    }

    /**
     * Category panel. Index 0 of mCateItems means "all" and clears cate_id. An entry with children
     * shows them in the right column. An entry without children is chosen at once.
     */
    public void showTypePopView(final PopupWindow popupWindow) {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(
                R.layout.popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);

        final FirstClassAdapter firstAdapter = new FirstClassAdapter(getActivity(), mCateItems);
        firstAdapter.curPosition = Global.merchant_type_first_curPosition;
        mLeftLv.setAdapter(firstAdapter);

        final SecondClassAdapter secondAdapter = new SecondClassAdapter(getActivity());
        // One-slot array so the anonymous listeners can both read and change the parent index. It
        // starts at 0 to match the children shown first.
        final int[] shownParent = {0};

        // Before any tap, the right column shows the children of entry 0, and setType(1) is
        // applied only when categories have loaded.
        if (mCateItems.size() > 0) {
            secondAdapter.setProducts(mCateItems.get(0).childrens);
            secondAdapter.setType(1);
            // A child is highlighted at build time only when the earlier choice was a child of
            // entry 0.
            if (Global.merchant_type_curPosition == 0) {
                secondAdapter.curPosition = Global.merchant_type_second_curPosition;
            }
        }

        mRightLv.setAdapter(secondAdapter);

        firstAdapter
                .setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(FirstClassAdapter adapter,
                                            int position) {
                        // Picking "all" clears cate_id and Global.title, shows "全部" on the header
                        // and reloads from page 1.
                        if (position == 0) {
                            cate_id = "";
                            pageNum = 1;
                            isRefresh = true;
                            Global.merchant_type_curPosition = 0;
                            Global.merchant_type_first_curPosition = 0;
                            Global.merchant_type_second_curPosition = -1;
                            requestItem("client/v2/shop/discover", pageNum);
                            mTypeTv.setText("全部");
                            Global.title = "";

                            mTypeTv.setTextColor(getResources()
                                    .getColor(R.color.themecolor));
                            popupWindow.dismiss();
                        } else {
                            // An entry with children only changes the right column and sends no
                            // request. A child stays highlighted only when this parent is the one
                            // chosen before.
                            if (mCateItems.get(position).childrens.size() != 0) {
                                if (Global.merchant_type_curPosition == position) {
                                    secondAdapter.curPosition = Global.merchant_type_second_curPosition;
                                } else {
                                    secondAdapter.curPosition = -1;
                                }
                                secondAdapter.setProducts(mCateItems.get(position).childrens);
                                shownParent[0] = position;
                                secondAdapter.notifyDataSetChanged();

                            } else {
                                // An entry without children is chosen like a child. Its own
                                // cate_id becomes the filter.
                                pageNum = 1;
                                isRefresh = true;

                                Global.title = "";
                                cate_id = mCateItems.get(position).cate_id;
                                Global.merchant_type_curPosition = position;
                                Global.merchant_type_first_curPosition = position;
                                Global.merchant_type_second_curPosition = -1;
                                requestItem("client/v2/shop/discover", pageNum);
                                mTypeTv.setText(mCateItems.get(position).title);
                                mTypeTv.setTextColor(getResources()
                                        .getColor(R.color.themecolor));
                                popupWindow.dismiss();
                            }
                            // Runs for either kind of entry other than 0, so the left highlight
                            // follows the tapped row even when the window has just been dismissed.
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

                        // Child selection uses shownParent[0] as the parent index. It holds the
                        // entry whose children are shown in the right column.
                        cate_id = "" + mCateItems.get(shownParent[0]).childrens.get(position).cate_id;
                        // Choosing a child sets merchant_type_curPosition but not
                        // merchant_type_first_curPosition, which sets the left highlight when the
                        // panel is built again.
                        pageNum = 1;
                        isRefresh = true;

                        Global.title = "";
                        // Together these two positions let the next build highlight this child,
                        // once the same parent's children are shown.
                        Global.merchant_type_curPosition = shownParent[0];
                        Global.merchant_type_second_curPosition = position;

                        mTypeTv.setText(mCateItems.get(shownParent[0]).childrens.get(position).title);
                        mTypeTv.setTextColor(getResources()
                                .getColor(R.color.themecolor));

                        requestItem("client/v2/shop/discover", pageNum);
                        popupWindow.dismiss();


                    }
                });

        // The content is set only after both adapters and listeners are in place, just before the
        // window is shown.
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(0xffffffff);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.showAsDropDown(mDivLine);
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        // Replies are matched by the URL string that was passed to HttpUtil.post, so these case
        // labels must match the request URLs exactly.
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/v2/shop/discover":

                try {
                    // An error string of "0" means success. Any other value shows the server
                    // message. Exceptions in this handler do not call
                    // onRefreshComplete here.
                    if (apiResponse.error.equals("0")) {
                        ProgressHUD.dismiss();
                        // itemCount is the number of shops on this page. For example, 10 shops
                        // keeps mode BOTH and 7 shops sets PULL_FROM_START, so pull-up stays off
                        // until a pull-down sets BOTH again.
                        itemCount = apiResponse.data.shop_items.size();

                        // On refresh the old rows are cleared first. On a pull-up the new page
                        // goes after the rows already in items.
                        if (isRefresh) {
                            items.clear();

                        }
                        for (int i = 0; i < itemCount; i++) {
                            items.add(apiResponse.data.shop_items.get(i));
                        }

                        // a page shorter than 10 items means there is nothing more to load
                        if (itemCount != 10) {
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }

                        // groupAdapter is given the same items list each time, and
                        // notifyDataSetChanged redraws it.
                        groupAdapter.setDatas(items);
                        groupAdapter.notifyDataSetChanged();

                        // Ends the pull animation after the list is updated, whether or not a pull
                        // started this load.
                        listView.onRefreshComplete();

                    } else {
                        // A non-"0" error still ends the loading state before the server message
                        // is shown.
                        ProgressHUD.dismiss();
                        listView.onRefreshComplete();
                        Utils.tipDialog(getActivity(), apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(getActivity(), R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/v2/shop/cate":
                try {
                    if (apiResponse.error.equals("0")) {

                        // Each reply holds every category and area, so it replaces the lists.
                        mCateItems.clear();
                        mNearItems.clear();
                        sortItems.clear();
                        // The category list object stays the same, so a type panel built later
                        // uses the new entries.
                        mCateItems.addAll(apiResponse.data.items);

                        // Each category gets arrow_exist "1" when it has children and "0" when it
                        // has none.
                        for (int i = 0; i < mCateItems.size(); i++) {
                            if (mCateItems.get(i).childrens.size() != 0) {
                                mCateItems.get(i).arrow_exist = "1";
                            } else {
                                mCateItems.get(i).arrow_exist = "0";
                            }
                        }
                        // Areas are copied one by one into the same list object that the sort
                        // panel's adapter is built on.
                        for (int j = 0; j < apiResponse.data.citys.size(); j++){
                            mNearItems.add(apiResponse.data.citys.get(j));
                        }
                        // The same marking for areas: "1" when an area has business districts, "0"
                        // when it has none.
                        for (int i = 0; i < mNearItems.size(); i++) {
                            if (mNearItems.get(i).business.size() != 0) {
                                mNearItems.get(i).arrow_exist = "1";
                            } else {
                                mNearItems.get(i).arrow_exist = "0";
                            }
                        }
                        // Unlike the two lists above, sortItems is replaced by the reply's list,
                        // and the cleared list is dropped.
                        sortItems = apiResponse.data._order;
                    } else {
                        // A cate error shows the server message, and the panel lists stay cleared.
                        Utils.tipDialog(getActivity(), apiResponse.message);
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
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        Log.e("+++++++++++", "msg==" + msg);
        Log.e("+++++++++++", "code==" + code);
        // Only discover failures end the loading HUD and the pull animation, since only
        // requestItem shows the HUD. A failed cate request is only logged and leaves the panel
        // lists unchanged.
        if ("client/v2/shop/discover".equals(url)) {
            ProgressHUD.dismiss();
            listView.onRefreshComplete();
        }
    }
}
