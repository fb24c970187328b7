/*
 * Shows a paged list of shops near Global.point and lets the user narrow it through three
 * drop-down popups: a two-level category list, areas with their districts, and order choices. Each
 * popup choice writes some of the query fields cate_id, area_id, business_id, range and order,
 * saves the chosen row indexes in Global, resets pageNum to 1 and calls requestItem, which packs
 * every set field into one JSON form part. requestCate fetches the source lists for the popups.
 * onSuccesOperation handles replies by api path: it fills items, or the three popup lists, and
 * sets how far the list can be pulled. pageNum and isRefresh are shared by the refresh listener,
 * the popup handlers and the reply handler, and they decide whether a reply replaces the list or
 * extends it.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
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
 * The activity is itself the click listener for the three filter bars; the isChoose flags record
 * which bar was tapped, so each expand method knows whether to open, reopen or close its own
 * popup.
 */
public class MerchantActivity extends BaseActivity implements OnClickListener {
    /**
     * Dim overlay shown under whichever popup is open; the popups' dismiss listeners hide it
     * again.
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
     * Header rows shift its click positions, and its mode switches between BOTH and
     * PULL_FROM_START after each shop page arrives.
     */
    private PullToRefreshListView listView;
    /**
     * Page sent with the next discover request: pull-down and every popup choice reset it to 1,
     * pull-up increments it, and a failed pull-up takes it back.
     */
    int pageNum = 1;
    /**
     * True when the next discover reply should replace items rather than append to them; it also
     * decides whether a category reply clears the popup lists first.
     */
    boolean isRefresh=true;
    ImageView mScreenIv;
    TextView mScreenTv,mTitleName,mTitleRightTv,mTitleTv,mTypeTv,mSortTv;
    ImageView mTitleBack;
    LinearLayout mSortLl,mScreenLl;
    ImageView mTypeIv,mSortIv,mBgPicIv;
    LinearLayout mTypeLl;
    List<Data> mCateItems  = new ArrayList<Data>();//分类
    /**
     * Shops currently listed; a tapped row indexes into it once the header rows are subtracted.
     */
    List<Data> items = new ArrayList<Data>();
    /**
     * The top level feeds the area column, and each entry's business list feeds the district
     * column.
     */
    List<Data> mNearItems = new ArrayList<Data>();//区域/商圈

    /**
     * Category, area and order popups, in that order; each is created on its first tap and reused
     * afterwards.
     */
    private PopupWindow popupWindow,mPopupWindow,mFilterPW;
    /**
     * Reassigned each time a popup's content is inflated, so they point at the lists of the popup
     * built most recently.
     */
    private ListView mLeftLv, mRightLv;
    private List<FirstClassItem> firstList;
    private List<SecondClassItem> secondList;
    /**
     * Order choices from the category reply; a row's cate_id becomes the order query value.
     */
    List<PointItems> sortItems = new ArrayList<PointItems>();//排序方式
    GroupListAdapter groupAdapter;
    /**
     * Exactly one of these is set true by onClick before the matching expand method runs.
     */
    boolean isChooseType,isChooseSort,isChooseFilter;
    String[] infos = {"智能排序", "离我最近", "好评优先",
            "人均最低"};

    int[] images = {R.mipmap.shop_zhineng_selected,
            R.mipmap.shop_comment_selected,
            R.mipmap.shop_juli_selected,
            R.mipmap.shop_xiaoliang_selected};
    /**
     * Query filters read by requestItem; any that Utils.isEmpty reports as empty is left out of
     * the request, and all start out null.
     */
    String cate_id,area_id,business_id,range,order;
    TextView home_type_txt, home_sort_txt, home_screen_txt;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_merchant);
        initView();
        onCrash();
    }
    boolean isNear=true;
    @Override
    protected void initView() {
        Log.e("++++++++", "initView");
        mTitleBack = (ImageView) findViewById(R.id.title_back);
        mTitleBack.setVisibility(View.VISIBLE);
        mTitleBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleName = (TextView)findViewById(R.id.title_name);
        mTitleName.setText("商家");
        mTitleTv = (TextView)findViewById(R.id.home_title_tv);
        mTypeTv = (TextView)findViewById(R.id.home_type_txt);
        mSortTv = (TextView)findViewById(R.id.home_sort_txt);
        mScreenTv = (TextView)findViewById(R.id.home_screen_txt);
        mTypeIv = (ImageView)findViewById(R.id.home_type_pic);
        mSortIv = (ImageView)findViewById(R.id.home_sort_pic);
        mScreenIv = (ImageView)findViewById(R.id.home_screen_pic);
        mTypeLl = (LinearLayout)findViewById(R.id.home_type);
        mSortLl = (LinearLayout)findViewById(R.id.home_sort);
        mScreenLl = (LinearLayout)findViewById(R.id.home_screen);

        darkView = findViewById(R.id.main_darkview);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        groupAdapter =new GroupListAdapter(this);
        listView.setAdapter(groupAdapter);

        home_type_txt = (TextView) findViewById(R.id.home_type_txt);
        home_sort_txt = (TextView) findViewById(R.id.home_sort_txt);
        home_screen_txt = (TextView) findViewById(R.id.home_screen_txt);
        mTypeLl.setOnClickListener(this);
        mSortLl.setOnClickListener(this);
        mScreenLl.setOnClickListener(this);

    }

    @Override
    public void initData() {
        cate_id= Global.cate_id;
        listView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
             // Global.isHongBao works as a guard: the first tap sets it and opens the shop page,
             // and further taps are ignored while it stays true.
             if(!Global.isHongBao) {
                   Global.isHongBao=true;
                      Intent intent = new Intent();
                      intent.setClass(MerchantActivity.this, ShopDetailsActivity.class);
                      // The position counts the header rows the pull-to-refresh list adds, so they
                      // are subtracted before indexing into items.
                      int index = position - listView.getRefreshableView().getHeaderViewsCount();
                      // For example, with one header row a tap at position 3 opens items.get(2).
                      intent.putExtra("title",items.get(index).title);
                      intent.putExtra("shop_id",items.get(index).shop_id);
                      startActivity(intent);
             }
            }
        });
        listView.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 更新刷新时间
                String label = DateUtils.formatDateTime(MerchantActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // Pull-down restarts at page 1 and reloads both the category lists and the first
                // shop page.
                pageNum = 1;
                refreshView.setPullLabel("下拉刷新");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开刷新");
                isRefresh = true;
                // BOTH turns pull-up back on in case a short page had limited the list to
                // pull-down only.
                listView.setMode(PullToRefreshBase.Mode.BOTH);
                requestCate("client/v2/shop/cate");
                requestItem("client/v2/shop/discover", pageNum);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page, and setting isRefresh to false makes its reply
                // append to items.
                pageNum ++;
                refreshView.setPullLabel("上拉加载");
                refreshView.setRefreshingLabel("正在载入...");
                refreshView.setReleaseLabel("放开加载");
                isRefresh = false;
                requestItem("client/v2/shop/discover", pageNum);
            }
        });
        // The first load asks for page 1 directly; pageNum and isRefresh already hold 1 and true
        // from their initializers, so this reply replaces the empty list.
        requestCate("client/v2/shop/cate");
        requestItem("client/v2/shop/discover", 1);
        // -1 in these Global indexes means nothing chosen; the popup builders read them back each
        // time they build.
        Global.merchant_type_first_curPosition=-1;
        Global.merchant_type_second_curPosition=-1;
        Global.merchant_type_curPosition=-1;
        Global.merchant_sort_first_curPosition=-1;
        Global.merchant_sort_second_curPosition=-1;
        Global.merchant_sort_curPosition=-1;
        Global.merchant_filter_curPosition=-1;
        // A title left in Global labels the category bar; otherwise the bar shows the
        // all-categories label.
        if(!Utils.isEmpty(Global.title)){
            mTypeTv.setText(Global.title);
        }else{
            mTypeTv.setText("全部");
        }

    }
    /**
     * Size of the last shop page, compared with 10 to decide whether pull-up stays enabled.
     */
    int j;
    /**
     * Shows the loading HUD, then posts all the filters as one JSON string in a form part named
     * data; the HUD is dismissed in the discover branch of onSuccesOperation.
     */
    private void requestItem(String api,int pageNum){
        ProgressHUD.showLoadingMessage(this, "正在载入...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            // Coordinates are converted to strings before they are put into the JSON.
            obj.put("lat", Global.point.getLatitude()+"");
            obj.put("lng", Global.point.getLongitude()+"");
            // Each filter is added only when set, so a cleared filter drops out of the request
            // rather than being sent empty.
            if(!Utils.isEmpty(cate_id)) {
                obj.put("cate_id", cate_id);
                Log.d("requestItem","requestItemcate_id: "+cate_id);
            }
            if(!Utils.isEmpty(area_id))
                obj.put("area_id", area_id);
            if(!Utils.isEmpty(business_id))
                obj.put("business_id", business_id);
            if(!Utils.isEmpty(range))
                obj.put("range", range);
            if(!Utils.isEmpty(order)){
                // An order value of dateline is sent as an empty order; any other non-empty value
                // is sent as it is.
                if(order.equals("dateline")) {
                    obj.put("order", "");
                }else{
                    obj.put("order", order);
                }
            }
            // The page is added after the filters; a JSONException is printed and the object built
            // so far is still sent.
            obj.put("page", pageNum);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String  data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params,this);
    }
    /**
     * Asks for categories, areas and order choices with an empty JSON object as its data, and
     * shows no HUD.
     */
    private void requestCate(String api){
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        String  data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params,this);
    }

    @Override
    public void onClick(View v) {
        // The flags are set before the expand call because each expand method decides between
        // opening and closing from its own flag and its popup's isShowing state.
        switch (v.getId()){
            case R.id.home_type:
                isChooseType=true;
                isChooseSort=false;
                isChooseFilter=false;

                expandPopView();
                break;
            case R.id.home_sort:
                isChooseType=false;
                isChooseSort=true;
                isChooseFilter=false;

                expandPopView2();
                break;
            case R.id.home_screen:
                isChooseType=false;
                isChooseSort=false;
                isChooseFilter=true;

                expandPopView3();
                break;
            default:
                break;
        }
    }
    /**
     * Builds the category popup once, at half the screen height and full screen width. If the
     * popup is hidden it is filled and shown over the overlay; if it is showing, it is closed and
     * rebuilt through a temporary dismiss listener, so the overlay stays up during the reopen.
     */
    private void expandPopView() {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setHeight(ScreenUtils.getScreenH(this) / 2);
            popupWindow.setWidth(ScreenUtils.getScreenW(this));

            // 动态给PopupWindow设置一个关闭监听
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                // 关闭的时候,隐藏暗色的View
                public void onDismiss() {
                    darkView.setVisibility(View.GONE);
                }
            });
        }
                if (isChooseType) {
                    if (!popupWindow.isShowing()) {
                        // 显示dismiss的暗色View
                        showTypePopView(popupWindow);
                        darkView.setVisibility(View.VISIBLE);
                    }
                else {
                    // 正在显示时，先关闭再重新显示
                    popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            showTypePopView(popupWindow);
                            popupWindow.setOnDismissListener(hideDarkView);
                        }
                    });

                    popupWindow.dismiss();
                }
            }else {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    }
                }

        }


    /**
     * Same open, reopen or close logic as expandPopView, applied to the area popup, with
     * hideDarkView as its dismiss listener from the start.
     */
    private void expandPopView2() {
        if (mPopupWindow == null) {
            mPopupWindow = new PopupWindow(this);
            mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setHeight(ScreenUtils.getScreenH(this) / 2);
            mPopupWindow.setWidth(ScreenUtils.getScreenW(this));
            // This call overrides the width set just above with the default display width.
            mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
            mPopupWindow.setOnDismissListener(hideDarkView);

        }

        if (isChooseSort) {
            if (!mPopupWindow.isShowing()) {
                // 显示dismiss的暗色View
                showSortPopView(mPopupWindow);
                darkView.setVisibility(View.VISIBLE);
            } else {
                // 正在显示时，先关闭再重新显示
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
     * Order popup, built like the other two except that its height wraps its content;
     * showFilterPopView sizes the list before showing it.
     */
    private void expandPopView3() {
        if (mFilterPW == null) {
            mFilterPW = new PopupWindow(this);
            mFilterPW.setAnimationStyle(R.style.PopupWindowAnimation);
            mFilterPW.setFocusable(true);
            mFilterPW.setOutsideTouchable(true);
            mFilterPW.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            mFilterPW.setWidth(getWindowManager().getDefaultDisplay().getWidth());
            mFilterPW.setOnDismissListener(hideDarkView);
        }
        if (isChooseFilter) {
            if (!mFilterPW.isShowing()) {
                // 显示dismiss的暗色View
                showFilterPopView(mFilterPW);
                darkView.setVisibility(View.VISIBLE);
            } else {
                // 正在显示时，先关闭再重新显示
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
     * Builds the order list from sortItems, hiding the left column and the background picture.
     * Choosing a row stores that row's cate_id in order and restarts from page 1 in place of the
     * old rows.
     */
    private void showFilterPopView(final PopupWindow mPopupWindow) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 利用布局文件获得View
        View view = inflater.inflate(R.layout.popup_layout, null);
        mPopupWindow.setContentView(view);// 把View添加到PopupWindow中
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mBgPicIv = (ImageView)view.findViewById(R.id.bg_pic);
        mBgPicIv.setVisibility(View.GONE);
        LinearLayout mLeftLl = (LinearLayout)view.findViewById(R.id.left_ll);
        mLeftLl.setVisibility(View.GONE);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        secondAdapter.setType(5);
        secondAdapter.setCate(sortItems);

        // Every build makes a new adapter, so the last choice is kept in Global and copied back
        // here.
        secondAdapter.curPosition=Global.merchant_filter_curPosition;
        mRightLv.setAdapter(secondAdapter);
        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                order = sortItems.get(position).cate_id;
                mScreenTv.setText(sortItems.get(position).title);
                mScreenTv.setTextColor(getResources().getColor(R.color.themecolor));

                // Saved globally so the next build of this popup can restore the mark.
                Global.merchant_filter_curPosition = position;

                pageNum = 1;
                isRefresh = true;
                requestItem("client/v2/shop/discover", pageNum);
                mPopupWindow.dismiss();
            }
        });
        // With a wrap-content popup, the list is given an explicit height from its rows before it
        // is shown.
        Utils.setListViewHeightBasedOnChildren(mRightLv);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        mPopupWindow.setBackgroundDrawable(color);
        // Like the other popups, it drops down below main_div_line.
        mPopupWindow.showAsDropDown(findViewById(R.id.main_div_line));
    }

    /**
     * Builds the two-column area popup: areas from mNearItems on the left and the districts of the
     * chosen area on the right. Each call inflates a new view and new adapters, so a selection
     * survives between opens only through the Global sort indexes.
     */
    private void showSortPopView(final PopupWindow mPopupWindow){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 利用布局文件获得View
        View view = inflater.inflate(R.layout.popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mBgPicIv = (ImageView)view.findViewById(R.id.bg_pic);
        mBgPicIv.setVisibility(View.GONE);
        final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,mNearItems);
        firstAdapter.setType(3);
        firstAdapter.curPosition=Global.merchant_sort_curPosition;
        mLeftLv.setAdapter(firstAdapter);
        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        // Districts are preloaded only when an area was applied before; otherwise the right column
        // starts with no products set.
        if(Global.merchant_sort_curPosition>-1)
            secondAdapter.setProducts(mNearItems.get(Global.merchant_sort_curPosition).business);
        secondAdapter.curPosition=Global.merchant_sort_second_curPosition;
        secondAdapter.setType(3);
        mRightLv.setAdapter(secondAdapter);

        firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FirstClassAdapter adapter, int position) {
                // area_id is set only when an area is applied; opening the district list leaves
                // it alone. An area with no districts drops the business_id chosen earlier.
                if(mNearItems.get(position).business.size()==0) {
                    area_id = mNearItems.get(position).area_id;
                    pageNum = 1;
                    isRefresh = true;
                    business_id = "";
                    mSortTv.setText(mNearItems.get(position).area_name);
                    mSortTv.setTextColor(getResources().getColor(R.color.themecolor));

                    Global.merchant_sort_curPosition=position;
                    Global.merchant_sort_second_curPosition=-1;
                    requestItem("client/v2/shop/discover", pageNum);
                    mPopupWindow.dismiss();
                }else{
                    // Going back to the area applied before restores its district index; any other
                    // area resets it to -1, since the stored index refers to a different district
                    // list.
                    if(Global.merchant_sort_curPosition==position) {
                        secondAdapter.curPosition = Global.merchant_sort_second_curPosition;
                    }else{
                        secondAdapter.curPosition = -1;
                    }
                    // The left adapter's curPosition tracks the area being browsed, which the
                    // district handler reads; the Global index changes only when something is
                    // applied.
                    firstAdapter.curPosition=position;
                    firstAdapter.notifyDataSetChanged();
                    secondAdapter.setProducts(mNearItems.get(position).business);
                    secondAdapter.notifyDataSetChanged();
                }
            }
        });
        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {

                pageNum = 1;
                range = "";
                // A district applies its own area too. For example, if area row 2 is open and
                // district row 0 is tapped, area_id and business_id come from mNearItems.get(2)
                // and its business.get(0), range is cleared, and the Global indexes become 2 and
                // 0.
                area_id = mNearItems.get(firstAdapter.curPosition).area_id;
                business_id = mNearItems.get(firstAdapter.curPosition).business.get(position).business_id+"";
                mSortTv.setText(mNearItems.get(firstAdapter.curPosition).business.get(position).business_name);
                mSortTv.setTextColor(getResources().getColor(R.color.themecolor));

                Global.merchant_sort_second_curPosition=position;
                Global.merchant_sort_curPosition=firstAdapter.curPosition;
                isRefresh = true;
                requestItem("client/v2/shop/discover", pageNum);
                mPopupWindow.dismiss();

            }
        });
        // The content view is set after both adapters and listeners are ready, then the popup is
        // shown on a white background.
        mPopupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        mPopupWindow.setBackgroundDrawable(color);
        mPopupWindow. showAsDropDown(findViewById(R.id.main_div_line));
    }
    // 初始化popupwindow
    public void showTypePopView(final PopupWindow popupWindow) {
        // pop_listview布局设置给popupwindow
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Fills the category popup with mCateItems on the left and the children of one category on
        // the right.
        View view = inflater.inflate(R.layout.popup_layout, null);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        final FirstClassAdapter firstAdapter = new FirstClassAdapter(this,mCateItems);
        firstAdapter.curPosition=Global.merchant_type_curPosition;
        mLeftLv.setAdapter(firstAdapter);

        final SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        // With no categories loaded, the right adapter gets no products, type or index; otherwise
        // it shows the children of the remembered category, or of row 0 when none is remembered.
        if(mCateItems.size()>0) {
            if (Global.merchant_type_curPosition > -1) {
                secondAdapter.setProducts(mCateItems.get(Global.merchant_type_curPosition).childrens);
            } else {
                secondAdapter.setProducts(mCateItems.get(0).childrens);
            }
            secondAdapter.setType(1);
            secondAdapter.curPosition = Global.merchant_type_second_curPosition;
        }
        mRightLv.setAdapter(secondAdapter);

        firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FirstClassAdapter adapter, int position) {


                // Row 0 acts as the all-categories row: it empties cate_id so requestItem leaves
                // it out, clears the title in Global and records 0 as the chosen row.
                if(position==0){
                    cate_id = "";
                    pageNum = 1;
                    isRefresh = true;
                    Global.merchant_type_curPosition=0;
                    Global.merchant_type_first_curPosition=0;
                    Global.merchant_type_second_curPosition=-1;
                    requestItem("client/v2/shop/discover", pageNum);
                    mTypeTv.setText("全部");
                    Global.title="";
                    mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
                    popupWindow.dismiss();
                }else{
                    // A category with no children is applied at once; one with children only opens
                    // its child list and keeps the popup open.
                    if(mCateItems.get(position).childrens.size()==0) {
                        pageNum = 1;
                        isRefresh = true;
                        Global.title="";
                        cate_id = mCateItems.get(position).cate_id;
                        Global.merchant_type_curPosition = position;
                        Global.merchant_type_first_curPosition = position;
                        Global.merchant_type_second_curPosition = -1;
                        requestItem("client/v2/shop/discover", pageNum);
                        mTypeTv.setText(mCateItems.get(position).title);
                        mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
                        popupWindow.dismiss();
                    }else{
                        if(Global.merchant_type_curPosition==position) {
                            secondAdapter.curPosition = Global.merchant_type_second_curPosition;
                        }else{
                            secondAdapter.curPosition = -1;
                        }
                        secondAdapter.setProducts(mCateItems.get(position).childrens);
                        secondAdapter.notifyDataSetChanged();
                    }
                    // The left mark moves to the tapped row in both branches, so the child handler
                    // reads the category being browsed.
                    firstAdapter.curPosition=position;
                    firstAdapter.notifyDataSetChanged();

                }
            }
        });
        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                // Applies a child category. For example, browsing row 3 and tapping child 1 sets
                // cate_id to that child's cate_id and stores 3 and 1 in Global; Global.title is
                // cleared so initData no longer uses an older title.
                cate_id = mCateItems.get(firstAdapter.curPosition).childrens.get(position).cate_id+"";
                pageNum = 1;
                isRefresh = true;
                Global.title="";
                Global.merchant_type_curPosition=firstAdapter.curPosition;
                Global.merchant_type_second_curPosition=position;
                mTypeTv.setText(mCateItems.get(firstAdapter.curPosition).childrens.get(position).title);
                mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
                requestItem("client/v2/shop/discover", pageNum);
                popupWindow.dismiss();
            }
        });

        // As in the other popups, the content is set only after the adapters and listeners are
        // attached.
        popupWindow.setContentView(view);
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.showAsDropDown(findViewById(R.id.main_div_line));
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch (url) {
            case "client/v2/shop/discover"://商家信息
                try {
                    // An error code of 0 is the success case; any other code shows the reply's
                    // message in a dialog.
                    if (apiResponse.error.equals("0")) {
                        ProgressHUD.dismiss();
                        j = apiResponse.data.shop_items.size();
                        // For example, after a pull-up with 10 rows shown, a page of 4 rows keeps
                        // the old rows, grows items to 14 and leaves only pull-down.
                        if(isRefresh) {
                            items.clear();
                        }
                        for(int i=0;i<j;i++){
                            items.add(apiResponse.data.shop_items.get(i));
                        }

                        // A page of exactly 10 rows is taken to mean more may follow, so pull-up
                        // stays on; any other size, including an empty page, allows only
                        // pull-down.
                        if(j!=10){
                            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }else {
                            listView.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        groupAdapter.setDatas(items);
                        groupAdapter.notifyDataSetChanged();
                        listView.onRefreshComplete();
                    } else {
                        // On a non-zero error code the refresh indicator is completed, and a
                        // failed pull-up gives back its page number.
                        ProgressHUD.dismiss();
                        if(!isRefresh) {
                            pageNum--;
                        }
                        listView.onRefreshComplete();

                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception raised while reading the reply shows a toast and is passed to
                    // Utils.saveCrashInfo2File.
                    Toast.makeText(this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/v2/shop/cate"://分类
                try {
                    if (apiResponse.error.equals("0")) {
                        // requestCate is sent only on first load and on pull-down, and both leave
                        // isRefresh true at the time of the request.
                        if(isRefresh) {
                            mCateItems.clear();
                            mNearItems.clear();
                            sortItems.clear();
                        }
                        mCateItems.addAll(apiResponse.data.items);
                        // arrow_exist is set to 1 for categories with children and 0 otherwise,
                        // matching the childrens.size() test the click handler uses.
                        for (int i=0;i<mCateItems.size();i++){
                            if(mCateItems.get(i).childrens.size()!=0){
                                mCateItems.get(i).arrow_exist="1";
                            }else{
                                mCateItems.get(i).arrow_exist="0";
                            }
                        }
                        for (int i=0;i<apiResponse.data.citys.size();i++){
                            mNearItems.add(apiResponse.data.citys.get(i));
                        }
                        // Areas are marked the same way from their business lists, matching the
                        // area click handler's size test.
                        for (int i=0;i<mNearItems.size();i++){
                            if(mNearItems.get(i).business.size()!=0){
                                mNearItems.get(i).arrow_exist="1";
                            }else{
                                mNearItems.get(i).arrow_exist="0";
                            }
                        }
                        // sortItems is set to the reply's own list object instead of being filled
                        // element by element.
                        sortItems = apiResponse.data._order;
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常,Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            default:
                break;
        }
    }

}
