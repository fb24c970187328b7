/*
 * Shows a list of nearby service staff and lets the user filter it by category and reorder it
 * through two drop-down popups, for either the house service kind or, for any other "from" value,
 * the weixiu kind. Every request goes out through HttpUtil.post with this activity as the
 * callback, and onSuccesOperation routes each reply by its endpoint path: items replies fill the
 * staff list, and cate replies build the category tree behind the category popup. The current
 * query lives in the fields cate_id, orderby, pageNum and isRefresh. The per-kind Global position
 * fields record which popup rows are selected, so each popup shows its earlier choice when it
 * opens again. initData relies on bookAdapter and scrollview, which initView creates.
 */
package com.elbera.communityclient.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.finalteam.okhttpfinal.RequestParams;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.BookAdapter;
import com.elbera.communityclient.adapter.FirstClassAdapter;
import com.elbera.communityclient.adapter.SecondClassAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.FirstClassItem;
import com.elbera.communityclient.model.SecondClassItem;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.ScreenUtils;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows paged results for one service kind. Pull-down refresh, pull-up paging and the popup
 * choices all end in requestMaster with the current filter fields.
 */
public class RepairNearActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mBackIv;
    private TextView  mTitleTv;// 标题
    private TextView  mTypeTv;// 分类
    private TextView  mSortTv;// 排序
    private ImageView mTypeIv;
    private ImageView mSortIv;
    private ListView  mLeftLv;
    private ListView  mRightLv;
    private ImageView mPicBgIv;
    private List<FirstClassItem> firstList; //一级分类数据
    private List<SecondClassItem> secondList; //二级分类数据
	/**
	 * Every staff entry loaded so far, across pages. bookAdapter displays it, and the item click
	 * handler indexes it by row position.
	 */
	private List<Data> items = new ArrayList<Data>();
    /**
     * The category popup. expandPopView creates it on first use and reuses it afterwards, while
     * showTypePopView replaces its content each time it opens.
     */
    private PopupWindow popupWindow;

    // 服务人员列表
    ListViewForScrollView mMasterListView;
    PullToRefreshScrollView scrollview;
    /**
     * mBackgroudLl is the dimmed overlay that is visible while either popup is open.
     * hideBackground hides it again when a popup closes.
     */
    LinearLayout mTypeLl, mSortLl, mBackgroudLl;
    /** Hides the dimmed background when a popup closes. */
    private final PopupWindow.OnDismissListener hideBackground = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            mBackgroudLl.setVisibility(View.GONE);
        }
    };

    /**
     * onClick sets exactly one of these two flags to true before it calls the matching expand
     * method.
     */
    boolean isChooseType; //是否选择时候点击的是分类
    boolean isChooseSort; //是否选择时候点击的是排序

    private PopupWindow mPopupWindow; // 排序popupwindow

    /**
     * Size of the most recent items page. It is compared with Global.PAGESIZE to decide whether
     * pulling up to load more stays enabled.
     */
    int itemCount;
    BookAdapter bookAdapter;
    /**
     * The category tree. Index 0 is a local "全部" (all) entry with no products, and the server's
     * categories follow it. An entry whose products list is not empty has subcategories.
     */
    private List<Data> mCateItems = new ArrayList<Data>();
    /**
     * from chooses the endpoint family. An empty cate_id or orderby means no filter or no sort,
     * because requestMaster leaves out any key that Utils.isEmpty reports as empty.
     */
    String from, cate_id, orderby;

    /**
     * infos and images are parallel arrays for the four sort rows. The sort click handler maps
     * positions 0 to 3 onto the orderby values dateline, score, juli and order.
     */
    String[] infos = {"智能排序","好评优先","距离最近","销量最好"};
    int[] images = {R.mipmap.shop_zhineng_selected, R.mipmap.shop_comment_selected
            , R.mipmap.shop_juli_selected , R.mipmap.shop_xiaoliang_selected};
    /**
     * pageNum is the 1-based page that is sent as "page". While isRefresh is true, the next items
     * reply replaces the list instead of being appended to it.
     */
    int pageNum=1;
    boolean isRefresh = true;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_near);
        Intent i = getIntent();
        // The "from" extra is compared with "house" everywhere later on. Any other value selects
        // the client/weixiu endpoints.
        from	 			= i.getExtras().getString("from");

        initView();// 初始化控件
        onCrash();
    }

    @Override
    protected void initView() {
        mBackIv = (ImageView) this.findViewById(R.id.title_back);
        mTitleTv = (TextView) this.findViewById(R.id.title_name);
        mTypeLl = (LinearLayout) this.findViewById(R.id.choose_type_ll);
        mSortLl = (LinearLayout) this.findViewById(R.id.choose_sort_ll);
        mBackgroudLl = (LinearLayout) this.findViewById(R.id.repair_backgroud);
        mTypeTv = (TextView)this.findViewById(R.id.choose_type_txt);
        mSortTv = (TextView)this.findViewById(R.id.choose_sort_txt);
        scrollview = (PullToRefreshScrollView) this
                .findViewById(R.id.near_scrollView);
        mTypeIv = (ImageView)this.findViewById(R.id.choose_type_iv);
        mSortIv = (ImageView)this.findViewById(R.id.choose_sort_iv);

        mMasterListView = (ListViewForScrollView)this.findViewById(R.id.choose_listview);
        mMasterListView.setFocusable(false);
        bookAdapter = new BookAdapter(this);
        this.mMasterListView.setAdapter(bookAdapter);

        mTitleTv.setText("附近服务人员");

        mBackIv.setOnClickListener(this);
        mTypeLl.setOnClickListener(this);
        mSortLl.setOnClickListener(this);

        // Both filters start empty, so the first items request carries neither a category nor a
        // sort order.
        cate_id = "";
        orderby = "";
    }

    @Override
    public void initData() {
        // Fetches the first page of staff and the category tree in parallel. Only the items
        // request shows the progress HUD.
        if(from.equals("house")){
            requestMaster("client/house/items", cate_id, orderby, pageNum);
            requestCate("client/house/cate");
        }else{
            requestMaster("client/weixiu/items", cate_id, orderby, pageNum);
            requestCate("client/weixiu/cate");
        }

        // Opens the detail screen for the tapped row with staff_id converted to a string, plus
        // name, from and juli. Global.isHongBao is set before the screen starts, so further taps
        // are ignored while it stays true.
        bookAdapter.setOnItemClickListener(new BookAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BookAdapter adapter, int position) {
                if(Global.isHongBao == false) {
                    Global.isHongBao = true;
                    Intent i = new Intent();
                    i.setClass(RepairNearActivity.this, RepairMasterDetailActivity.class);
                    i.putExtra("staff_id", "" + items.get(position).staff_id);
                    i.putExtra("name",items.get(position).name);
                    i.putExtra("from", from);
                    i.putExtra("juli",items.get(position).juli);
                    startActivity(i);
                }
            }
        });

        // Clears every stored popup selection for both kinds. The category popup therefore opens
        // with nothing highlighted, and its right column falls back to the empty products of the
        // "全部" entry.
        Global.house_first_curPosition = -1;
        Global.house_second_curPosition = -1;
        Global.weixiu_first_curPosition = -1;
        Global.weixiu_second_curPosition = -1;
        Global.house_curPosition = -1;
        Global.weixiu_curPosition = -1;
        // OnRefreshListener2 gives the pull-down and pull-up gestures separate callbacks. Both
        // reissue the items request with the current cate_id and orderby fields.
        scrollview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                String label = DateUtils.formatDateTime(RepairNearActivity.this,
                        System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Goes back to page 1 and sets isRefresh, so the reply clears items rather than
                // adding to it. Setting the mode to BOTH turns pull-up back on if an earlier short
                // page had turned it off.
                pageNum=1;
                refreshView.setPullLabel("下拉刷新");// 刚下拉时，显示的提示
                refreshView.setRefreshingLabel("正在载入...");// 刷新时
                refreshView.setReleaseLabel("放开刷新");// 下来达到一定距离时，显示的提示
                isRefresh = true;
                scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                if(from.equals("house")){
                    requestMaster("client/house/items", cate_id, orderby, pageNum);
                }else{
                    requestMaster("client/weixiu/items", cate_id, orderby, pageNum);
                }
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Asks for the next page and appends it. For example, once page 1 has returned a
                // full page, one pull-up sends page 2 and the reply is added after the existing
                // rows.
                pageNum ++;
                refreshView.setPullLabel("上拉加载");// 刚上拉时，显示的提示
                refreshView.setRefreshingLabel("正在载入...");// 刷新时
                refreshView.setReleaseLabel("放开加载");// 上拉达到一定距离时，显示的提示
                isRefresh = false;
                if(from.equals("house")){
                    requestMaster("client/house/items", cate_id, orderby, pageNum);
                }else{
                    requestMaster("client/weixiu/items", cate_id, orderby, pageNum);
                }
            }
        });

    }


    /**
     * Sends an empty JSON object ("{}") as the data form field. The reply arrives in
     * onSuccesOperation under the same api path.
     */
    private void requestCate(String api) {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    /**
     * The cate_id and orderby parameters hide the fields of the same names, so a caller can send
     * "" to drop a filter without changing the stored field. The location comes from Global.lat
     * and Global.lng after conversion through Utils.google_bd_encrypt.
     */
    private void requestMaster(String api, String cate_id, String orderby, int pageNum) {
        // The progress HUD is dismissed by the items branches of onSuccesOperation and by
        // onFailureOperation for items requests.
        ProgressHUD.showLoadingMessage(this,"正在查找师傅...", false);
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        // If a put throws, the exception is printed and whatever was added to the object before
        // the throw is still sent.
        try {
            obj.put("lat", Utils.google_bd_encrypt(Global.lat,Global.lng).latitude);
            obj.put("lng",Utils.google_bd_encrypt(Global.lat,Global.lng).longitude);
            obj.put("page",pageNum);

            if(!Utils.isEmpty(cate_id)){
                obj.put("cate_id",cate_id);
            }
            if(!Utils.isEmpty(orderby)){
                obj.put("orderby",orderby);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        HttpUtil.post(api, params, this);
    }

    /**
     * Back closes the screen. Each of the two filter bars marks itself as the active choice and
     * then opens its own popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back:
                this.finish();
                break;
            case R.id.choose_type_ll:
                isChooseType = true;
                isChooseSort = false;
                expandPopView();
                break;
            case R.id.choose_sort_ll:
                isChooseType = false;
                isChooseSort = true;
                expandPopView2();
                break;
        }
    }

    /**
     * Creates the category popup on first use at full screen width and half screen height, and
     * closes it with focus or an outside touch. It then handles three cases: open it when it is
     * hidden, rebuild it when it is already open, or close it when the type choice is not active.
     */
    private void expandPopView() {
        if (popupWindow == null) {

            popupWindow = new PopupWindow(RepairNearActivity.this);
            popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setHeight(ScreenUtils.getScreenH(RepairNearActivity.this) / 2);
            popupWindow.setWidth(ScreenUtils.getScreenW(RepairNearActivity.this));
            popupWindow.setOnDismissListener(hideBackground);
        }
        if (isChooseType==true) {
            // Showing the popup also reveals the dimmed overlay. The overlay stays visible until
            // hideBackground runs on dismiss.
            if (!popupWindow.isShowing()) {
                showTypePopView(popupWindow);
                mBackgroudLl.setVisibility(View.VISIBLE);
            } else {
                // The popup is already showing, so this listener reopens it with fresh content
                // once the dismiss finishes, then puts back the listener that hides
                // mBackgroudLl.
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showTypePopView(popupWindow);
                        popupWindow.setOnDismissListener(hideBackground);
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
     * Works like expandPopView for the sort popup, except that the window height wraps its content
     * and the width comes from the default display.
     */
    private void expandPopView2() {
        if (mPopupWindow == null) {

            mPopupWindow = new PopupWindow(RepairNearActivity.this);
            mPopupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
            mPopupWindow.setOnDismissListener(hideBackground);
        }
        // Follows the same three cases as the category popup: open when hidden, rebuild when open,
        // close when sort is not the active choice.
        if (isChooseSort==true) {
            if (!mPopupWindow.isShowing()) {
                showSortPopView(mPopupWindow);
                mBackgroudLl.setVisibility(View.VISIBLE);
            } else {
                // This is the same reopen-on-dismiss sequence as the category popup.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        showSortPopView(mPopupWindow);
                        mPopupWindow.setOnDismissListener(hideBackground);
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
     * Inflates a new two-column layout on every call. The left adapter lists mCateItems, and the
     * right one lists the products of the remembered first-level row, or of index 0 when nothing
     * is remembered. When no categories have loaded yet, the right column gets no products.
     */
    public void showTypePopView(final PopupWindow popupWindow) {
        final SecondClassAdapter secondAdapter;
        final FirstClassAdapter firstAdapter;
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = mLayoutInflater.inflate(
                R.layout.waimai_popup_layout, null);

        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mPicBgIv = (ImageView) view.findViewById(R.id.bg_pic);
        mPicBgIv.setVisibility(View.GONE);
        firstAdapter = new FirstClassAdapter(this,mCateItems);
        // Restores the highlighted first-level row for the current kind, which is -1 when nothing
        // has been chosen.
        if(from.equals("house")){
            firstAdapter.curPosition = Global.house_curPosition;
        }else{
            firstAdapter.curPosition = Global.weixiu_curPosition;
        }
        firstAdapter.setType(2);
        mLeftLv.setAdapter(firstAdapter);

        secondAdapter = new SecondClassAdapter(this);
        // Only touches mCateItems when it has at least one entry, because the fallback reads index
        // 0.
        if(mCateItems.size()>0){
            secondAdapter.setType(1);

            if(from.equals("house")){
                if(Global.house_curPosition > -1){
                    secondAdapter.curPosition = Global.house_second_curPosition;
                    secondAdapter.setProducts(mCateItems.get(Global.house_curPosition).products);
                }else{
                    secondAdapter.curPosition = -1;
                    secondAdapter.setProducts(mCateItems.get(0).products);
                }

            }else{
                if(Global.weixiu_curPosition > -1){
                    secondAdapter.curPosition = Global.weixiu_second_curPosition;
                    secondAdapter.setProducts(mCateItems.get(Global.weixiu_curPosition).products);
                }else{
                    secondAdapter.curPosition = -1;
                    secondAdapter.setProducts(mCateItems.get(0).products);
                }

            }

        }
        mRightLv.setAdapter(secondAdapter);
        // Handles three cases on the left. Row 0 ("全部") clears the category and closes the popup.
        // A row with subcategories only refills the right column. A row without subcategories
        // becomes the filter itself and closes the popup.
        firstAdapter.setOnItemClickListener(new FirstClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(FirstClassAdapter adapter, int position) {

                if(position == 0){
                    cate_id = "";
                    pageNum = 1;
                    isRefresh = true;
                    if(from.equals("house")){
                        Global.house_curPosition = 0;
                        Global.house_second_curPosition = -1;
                        // Passes "" for both filters, so this request is sent with no sort even
                        // though the orderby field keeps its value for later pulls.
                        requestMaster("client/house/items", "", "", pageNum);
                    }else{
                        Global.weixiu_curPosition = 0;
                        Global.weixiu_second_curPosition = -1;
                        requestMaster("client/weixiu/items", "", "", pageNum);
                    }
                    mTypeTv.setText("全部");
                    mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
                    popupWindow.dismiss();
                }else{
                    // When the row has subcategories, no request is sent yet, and the user still
                    // has to pick a second-level row.
                    if(mCateItems.get(position).products.size()!=0){
                        if(from.equals("house")){
                            // Keeps the old second-level highlight only when the user comes back
                            // to the first-level row it belongs to. Any other first-level row
                            // starts with nothing highlighted.
                            if(Global.house_curPosition == position){
                                secondAdapter.curPosition = Global.house_second_curPosition;
                            }else{
                                secondAdapter.curPosition = -1;
                            }

                        }else{
                            if(Global.weixiu_curPosition == position){
                                secondAdapter.curPosition = Global.weixiu_second_curPosition;
                            }else{
                                secondAdapter.curPosition = -1;
                            }

                        }
                        secondAdapter.setProducts(mCateItems.get(position).products);
                        secondAdapter.notifyDataSetChanged();

                    }else{
                        // A category without subcategories is filtered by its own cate_id, and the
                        // current sort order is kept.
                        cate_id = mCateItems.get(position).cate_id;
                        pageNum = 1;
                        isRefresh = true;
                        if(from.equals("house")){
                            Global.house_curPosition = position;
                            Global.house_second_curPosition = -1;
                            requestMaster("client/house/items", cate_id, orderby, pageNum);
                        }else{
                            Global.weixiu_curPosition = position;
                            Global.weixiu_second_curPosition = -1;
                            requestMaster("client/weixiu/items", cate_id, orderby, pageNum);
                        }
                        popupWindow.dismiss();
                    }

                }

                // This step runs for every left-side click because the second-level handler reads
                // firstAdapter.curPosition to find the parent category.
                firstAdapter.curPosition = position;
                firstAdapter.notifyDataSetChanged();

            }

        });

        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {

                // Reads the subcategory under the current left row. For example, with left row 2
                // and right row 1, cate_id becomes mCateItems[2].products[1].cate_id.
                cate_id = mCateItems.get(firstAdapter.curPosition).products.get(position).cate_id + "";
                isRefresh = true;
                pageNum = 1;
                mTypeTv.setText(mCateItems.get(firstAdapter.curPosition).products.get(position).title);
                mTypeTv.setTextColor(getResources().getColor(R.color.themecolor));
                if(from.equals("house")){
                    // Records both positions for the current kind, so the popup highlights this
                    // subcategory when it opens again.
                    Global.house_curPosition = firstAdapter.curPosition;
                    Global.house_second_curPosition = position;
                    // Sends "" as orderby, so this request carries no sort while the orderby field
                    // stays unchanged.
                    requestMaster("client/house/items", cate_id, "", pageNum);
                }else{
                    Global.weixiu_curPosition = firstAdapter.curPosition;
                    Global.weixiu_second_curPosition = position;
                    requestMaster("client/weixiu/items", cate_id, "", pageNum);
                }

                popupWindow.dismiss();

            }

        });

        // The content is set only after both lists are wired up. The popup then opens below the
        // choose_partline view with a white background.
        popupWindow.setContentView(view);
        // 设置背景
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.showAsDropDown(findViewById(R.id.choose_partline));
    }


    /**
     * Reuses the two-column layout but hides the left column, and the right column lists the four
     * sort options. The highlighted row is read from Global.house_second_curPosition or
     * weixiu_second_curPosition, which the category popup also writes.
     */
    public void showSortPopView(final PopupWindow popupWindow) {
        LinearLayout mLeftLl;
        LayoutInflater mLayoutInflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = mLayoutInflater.inflate(
                R.layout.waimai_popup_layout, null);
        // Sets the content before the views are looked up. The window height wraps its content,
        // and the view heights are fixed further down before the popup is shown.
        popupWindow.setContentView(view);
        mLeftLv = (ListView) view.findViewById(R.id.pop_listview_left);
        mRightLv = (ListView) view.findViewById(R.id.pop_listview_right);
        mPicBgIv = (ImageView) view.findViewById(R.id.bg_pic);
        mPicBgIv.setVisibility(View.GONE);
        mLeftLl = (LinearLayout)view.findViewById(R.id.left_ll);
        mLeftLl.setVisibility(View.GONE);
        SecondClassAdapter secondAdapter = new SecondClassAdapter(this);
        secondAdapter.setType(2);
        secondAdapter.setInfos(infos);
        secondAdapter.setImages(images);
        if(from.equals("house")){
            secondAdapter.curPosition = Global.house_second_curPosition;
        }else{
            secondAdapter.curPosition = Global.weixiu_second_curPosition;
        }
        mRightLv.setAdapter(secondAdapter);

        secondAdapter.setOnItemClickListener(new SecondClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(SecondClassAdapter adapter, int position) {
                // Maps the chosen row to a server sort key and updates the bar label. Position 3,
                // or any higher position, falls into the last branch.
                if(position == 0){
                    orderby = "dateline";
                    mSortTv.setText("智能排序");
                    mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                }else if(position == 1){
                    orderby = "score";
                    mSortTv.setText("好评优先");
                    mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                }else if(position == 2){
                    orderby = "juli";
                    mSortTv.setText("距离最近");
                    mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                }else{
                    orderby = "order";
                    mSortTv.setText("销量最好");
                    mSortTv.setTextColor(getResources().getColor(R.color.themecolor));
                }

                // Stores the chosen sort row for the current kind, so it is highlighted the next
                // time the popup opens.
                if(from.equals("house")){
                    Global.house_second_curPosition = position;
                }else{
                    Global.weixiu_second_curPosition = position;
                }
                // A new sort order starts again from page 1 and replaces the whole list.
                isRefresh = true;
                pageNum = 1;
                if(from.equals("house")){
                    // A sort request sends the current cate_id, so changing the sort keeps the
                    // current category filter in the query.
                    requestMaster("client/house/items", cate_id, orderby, pageNum);
                }else{
                    requestMaster("client/weixiu/items", cate_id, orderby, pageNum);
                }

                popupWindow.dismiss();

            }

        });
        // Runs after the adapter is attached, so the list height can be measured from its rows
        // before the popup is shown.
        Utils.setListViewHeightBasedOnChildren(mRightLv);

        // 设置背景
        ColorDrawable color = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(color);
        popupWindow.showAsDropDown(findViewById(R.id.choose_partline));
    }

    /**
     * Routes each reply by its endpoint path. The two items branches share the same logic, and so
     * do the two cate branches. Only the items branches dismiss the HUD, because only
     * requestMaster shows it.
     */
    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        switch(url) {
            case "client/weixiu/items":
                ProgressHUD.dismiss();
                try {
                    // An error value of "0" means success. Any other value shows the server's
                    // message in a dialog and leaves the list unchanged.
                    if (apiResponse.error.equals("0")) {
                        itemCount = apiResponse.data.items.size();
                        // After a refresh or a new filter, old rows are cleared first. After a
                        // pull-up the new rows are appended.
                        if(isRefresh == true){
                            items.clear();
                        }
                        for (int i = 0; i < itemCount; i++) {
                            items.add(apiResponse.data.items.get(i));
                        }
                        // A page shorter than Global.PAGESIZE is treated as the last one. For
                        // example, with a page size of 10, a reply of 7 rows turns off pull-up,
                        // while a reply of 10 rows keeps both directions enabled.
                        if (itemCount != Global.PAGESIZE) {
                            scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        bookAdapter.setItems(items);
                        bookAdapter.notifyDataSetChanged();
                        // Ends the pull animation, and the list redraws from the updated items.
                        scrollview.onRefreshComplete();
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            // Puts a "全部" entry with an empty products list at the front of the tree. Its index 0
            // is what the category popup treats as clearing the filter.
            case "client/weixiu/cate":
                try {
                    if (apiResponse.error.equals("0")) {
                        Data data = new Data();
                        data.title = "全部";
                        data.products =  new ArrayList<>();

                        mCateItems.add(data);
                        mCateItems.addAll(apiResponse.data.items) ;

                        // Sets arrow_exist to "1" for each category that has subcategories and to
                        // "0" for every other one, the leading entry included.
                        for(int i = 0; i < mCateItems.size(); i++){
                            if(mCateItems.get(i).products.size()!=0){
                                mCateItems.get(i).arrow_exist = "1";
                            }else{
                                mCateItems.get(i).arrow_exist = "0";
                            }
                        }

                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            // Handles house items the same way as the weixiu items branch above.
            case "client/house/items":
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        itemCount = apiResponse.data.items.size();
                        if(isRefresh == true){
                            items.clear();
                        }
                        for (int i = 0; i < itemCount; i++) {
                            items.add(apiResponse.data.items.get(i));
                        }
                        if (itemCount != Global.PAGESIZE) {
                            scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            scrollview.setMode(PullToRefreshBase.Mode.BOTH);
                        }
                        bookAdapter.setItems(items);
                        bookAdapter.notifyDataSetChanged();
                        scrollview.onRefreshComplete();
                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

            // Handles house categories the same way as the weixiu cate branch above.
            case "client/house/cate":
                try {
                    if (apiResponse.error.equals("0")) {
                        Data data = new Data();
                        data.title = "全部";
                        data.products =  new ArrayList<>();

                        mCateItems.add(data);
                        mCateItems.addAll(apiResponse.data.items) ;
                        for(int i = 0; i < mCateItems.size(); i++){
                            if(mCateItems.get(i).products.size()!=0){
                                mCateItems.get(i).arrow_exist = "1";
                            }else{
                                mCateItems.get(i).arrow_exist = "0";
                            }
                        }

                    } else {
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, Toast.LENGTH_SHORT).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;

        }
    }

    /**
     * For items requests, this closes the HUD and stops the pull animation so the list can be
     * pulled again. Every failure, cate requests included, shows the network error dialog.
     */
    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        if (url.equals("client/house/items") || url.equals("client/weixiu/items")) {
            ProgressHUD.dismiss();
            scrollview.onRefreshComplete();
        }
        Utils.tipDialog(this, "网络异常请检查网网络");
    }
}
