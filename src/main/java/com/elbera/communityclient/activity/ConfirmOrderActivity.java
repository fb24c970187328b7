/*
 * Builds the order confirmation screen for one shop's cart, computes the payable amount and
 * submits the order. onCreate reads the cart type, shop id and shop name from the intent, and
 * initView wires the views and adapters. initData turns the shared cart in Global into
 * mShopCarList and the products string, then posts the preinfo request. onSuccesOperation applies
 * that reply (shop info, payment options, address, freight, coupon, first-order and tiered
 * reductions) and calls getTotalPrice. The user can switch between delivery and pickup, pick a
 * time in a bottom sheet, add a note, choose an address or coupon, and then post the create
 * request. Much of the state is held in static Global fields that other screens also read and
 * reset.
 */
package com.elbera.communityclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.finalteam.okhttpfinal.RequestParams;

import com.flipboard.bottomsheet.BottomSheetLayout;
import com.elbera.communityclient.BaseActivity;
import com.elbera.communityclient.R;
import com.elbera.communityclient.adapter.CommonAdapter;
import com.elbera.communityclient.adapter.PaywayAdapter;
import com.elbera.communityclient.adapter.ServerTimeLeftAdapter;
import com.elbera.communityclient.adapter.ServerTimeRightAdapter;
import com.elbera.communityclient.model.Data;
import com.elbera.communityclient.model.MarketNumberCache;
import com.elbera.communityclient.model.ShopMenuCaches;
import com.elbera.communityclient.model.ShopMenuInfos;
import com.elbera.communityclient.model.StorageInfo;
import com.elbera.communityclient.model.TimeSet;
import com.elbera.communityclient.utils.ApiResponse;
import com.elbera.communityclient.utils.Global;
import com.elbera.communityclient.utils.HttpUtil;
import com.elbera.communityclient.utils.Utils;
import com.elbera.communityclient.widget.ListViewForScrollView;
import com.elbera.communityclient.widget.ProgressHUD;

import java.util.ArrayList;
import java.util.List;

import me.xdj.view.MultiStateView;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity implements View.OnClickListener, MultiStateView.OnInflateListener {
    private static final String TAG = "ConfirmOrderActivity";
    private BottomSheetLayout bottomsheet;
    private MultiStateView mMultiStateView;
    TextView mShopNameTv;
    ListViewForScrollView mTipsLv;
    ToggleButton mPickUpTb;
    LinearLayout mPickUpLl;
    TextView mPickTimeTv;
    TextView mPickAddrTv;
    LinearLayout mPickLl;  //自提
    ListViewForScrollView mPayWayLv;
    ListViewForScrollView mOrderListLv;
    TextView mPayPrice;
    TextView mTitleTv;
    TextView mAddressTv;
    LinearLayout mAddressLl;
    LinearLayout mHongBaoLl;  //优惠券
    LinearLayout mYouhuiLl;   //优惠
    LinearLayout mFrightLl;    //配送费
    LinearLayout mPackagePriceLl;   //打包费
    LinearLayout mFristLl;
    TextView mYouhuiTv;
    TextView mDicoutDescTv;
    TextView mFirstTv;
    TextView mFrithTv;
    TextView mPackagePriceTv;
    TextView mHongBaoNum;
    private Button mFirmOrder;
    RelativeLayout no_network;
    LinearLayout mBottomLl;
    LinearLayout mTopLl;
    TextView fresh;
    private ImageView mBackIv;
    LinearLayout mPickAddrLl;

    private ImageView ivServerTimeClose;
    CommonAdapter mTipAdapter;
    CommonAdapter mListAdapter;
    /**
     * Labels for the two rows of mTipsLv. Slot 0 is replaced by the chosen time in setSelectedTime
     * and slot 1 by the note text in onResume.
     */
    String[] tips = {"选择时间", "添加备注"};
    List<ShopMenuInfos> mShopCarList;
    int number = 0;
    private String title;
    private String shop_id, type;
    /**
     * The cart as sent to the server: comma-separated entries, "product_id:number" for plain items
     * and "product_id:spec_id:number" for items with specs, built at the end of getShopOrder.
     */
    private String products = "";
    float price, payPrice;
    private String hongbao_id;
    /**
     * Parallel lists filled by getTotalPrice from the youhui string: thresholds in totalprices and
     * the matching reductions at the same index in prices.
     */
    List<String> totalprices = new ArrayList<>();
    List<String> prices = new ArrayList<>();
    float totalprice = 0.0f;
    /**
     * Amounts taken from the preinfo reply or the coupon screen. Each is subtracted in
     * getTotalPrice; min_amount is the total the coupon needs before it applies.
     */
    float hongbaoPrice, mFill, min_amount, first_amount, discountPrice;
    float discount, youHui;
    String youhui;
    PaywayAdapter paywayAdapter;
    private String shopName;
    /**
     * Request code that links the AddressActivity launch in onClick to the check in
     * onActivityResult.
     */
    private int REQUEST_ADDRESS_CODE = 180;
    Data shopInfo;
    /**
     * True once the user has picked an address. requstInfos then sends addr_id, and the default
     * address in the preinfo reply no longer overwrites the chosen one.
     */
    boolean isAddress;
    Double lat, lng, myRange;
    /**
     * pei_time is "0" for the first entry of the first day; otherwise it holds the result of
     * Utils.convertTime on the chosen date and time.
     */
    private String addr_id, key, note, pei_time, key1;
    boolean isPickup = false;    //是否自提
    float requstPrice, packagePrice;
    /**
     * Freight kept as a string; getTotalPrice parses it and adds it only for delivery orders. It
     * is set to "0" when the reply carries no freight.
     */
    private String frightPrice;

    private View serviceTimeView;
    private ListView leftList, rightList;
    private List<String> leftTime;
    private List<String> rightTime;
    private ServerTimeLeftAdapter leftAdapter;
    private ServerTimeRightAdapter rightAdapter;
    /**
     * Current selections in the time sheet's day and time lists. They persist between openings
     * because the sheet view is built only once.
     */
    private int leftPosition = 0;
    private int rightPosition = 0;

    /**
     * Day entries from the preinfo reply; the index into this list matches leftPosition, and its
     * date is used to build pei_time.
     */
    private List<DaySet> mDay_dates;
    private TimeSet mYy_peitime;
    private String mYuyueDay;

    private String mProducts;

    public int storage_pos;
    public boolean isExist;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order);
        mShopCarList = new ArrayList<>();
        Intent i = getIntent();
        // The extras must be present, since getExtras is dereferenced at once; type chooses which
        // Global cart getShopOrder reads.
        type = i.getExtras().getString("type");
        shop_id = i.getExtras().getString("shop_id");
        shopName = i.getExtras().getString("shopName");
        initView();
        onCrash();
    }

    @Override
    protected void initView() {
        bottomsheet = (BottomSheetLayout) findViewById(R.id.bottomsheet);
        mMultiStateView = (MultiStateView) findViewById(R.id.multi_state_view);
        mMultiStateView.setOnInflateListener(this);
        mBackIv = (ImageView) findViewById(R.id.title_back);
        mShopNameTv = (TextView) findViewById(R.id.title_shop_name);
        mTipsLv = (ListViewForScrollView) findViewById(R.id.order_tip);
        mPickUpTb = (ToggleButton) findViewById(R.id.confirm_pickup);
        mPickUpLl = (LinearLayout) findViewById(R.id.confirm_pickup_ll);
        mPickTimeTv = (TextView) findViewById(R.id.confirm_pick_time);
        mPickAddrTv = (TextView) findViewById(R.id.confirm_pick_addr);
        mPickLl = (LinearLayout) findViewById(R.id.order_ziti_ll);
        mPayWayLv = (ListViewForScrollView) findViewById(R.id.order_pay_way);
        mOrderListLv = (ListViewForScrollView) findViewById(R.id.order_orderlist);
        mHongBaoNum = (TextView) findViewById(R.id.common_number);
        mPayPrice = (TextView) findViewById(R.id.order_pay_price);
        mHongBaoLl = (LinearLayout) findViewById(R.id.order_hongbao);
        mTitleTv = (TextView) findViewById(R.id.title);
        mAddressTv = (TextView) findViewById(R.id.address);
        mAddressLl = (LinearLayout) findViewById(R.id.confirm_order_address);
        mFrightLl = (LinearLayout) findViewById(R.id.ll_fright);
        mPackagePriceLl = (LinearLayout) findViewById(R.id.ll_packageprice);
        mFristLl = (LinearLayout) findViewById(R.id.ll_first);
        mYouhuiLl = (LinearLayout) findViewById(R.id.ll_youhui);
        mDicoutDescTv = (TextView) findViewById(R.id.tv_discount_desc);
        mYouhuiTv = (TextView) findViewById(R.id.tv_youhui);
        mFirstTv = (TextView) findViewById(R.id.tv_first);
        mFrithTv = (TextView) findViewById(R.id.tv_fright);
        mPackagePriceTv = (TextView) findViewById(R.id.tv_packageprice);
        mFirmOrder = (Button) findViewById(R.id.btn_firm_order);
        no_network = (RelativeLayout) findViewById(R.id.no_network);
        mBottomLl = (LinearLayout) findViewById(R.id.bottom);
        mTopLl = (LinearLayout) findViewById(R.id.top);
        fresh = (TextView) findViewById(R.id.fresh);
        mPickAddrLl = (LinearLayout) findViewById(R.id.confirm_pick_addr_ll);
        no_network.setVisibility(View.GONE);
        mShopNameTv.setText(shopName);
        // Resets the shared payment choice to 0 (online payment, per getTotalPrice), so online
        // payment is preselected.
        Global.position = 0;
        mBackIv.setOnClickListener(this);
        fresh.setOnClickListener(this);
        mFirmOrder.setOnClickListener(this);
        mAddressLl.setOnClickListener(this);
        mPickTimeTv.setOnClickListener(this);
        mPickAddrLl.setOnClickListener(this);
        note = "";
        // Choosing a payment way stores its index in Global.position and recomputes the total,
        // because the tiered reduction and the coupon count only for position 0.
        paywayAdapter = new PaywayAdapter(this, new PaywayAdapter.OnOrderListener() {
            @Override
            public void orderTips(int position) {
                Global.position = position;
                paywayAdapter.notifyDataSetChanged();
                getTotalPrice();
            }
        });
        mPayWayLv.setAdapter(paywayAdapter);
        mTipAdapter = new CommonAdapter(this, 1);
        mTipAdapter.setTips(tips);
        mTipsLv.setAdapter(mTipAdapter);
        mListAdapter = new CommonAdapter(this, 2);
        mListAdapter.setShopCarList(mShopCarList);
        mOrderListLv.setAdapter(mListAdapter);
        // Defaults before any reply arrives: no picked address, immediate time, and the pickup
        // label on the pickup time row.
        isAddress = false;
        pei_time = "0";
        mPickTimeTv.setText("立即自提");
    }

    @Override
    public void initData() {
        // The cart is built before requstInfos so products is ready; requstInfos itself sends only
        // Global.totalprice.
        getShopOrder();
        mTipsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 is the time row and opens the time sheet. The other row opens
                // NoteActivity, whose text comes back through Global.note and Global.isBack in
                // onResume.
                if (position == 0) {
                    showServiceTime();
                } else {
                    Intent intent = new Intent(ConfirmOrderActivity.this, NoteActivity.class);
                    startActivity(intent);
                }
            }
        });
        mPickUpTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching mode resets pei_time to immediate and relabels the first-day entry.
                // The right list is refreshed only while the first day is selected, because only
                // that day's first entry differs between pickup and delivery.
                if (isChecked) {
                    isPickup = true;
                    pei_time = "0";
                    setSelectedTime("立即自提");
                    if (leftPosition == 0 && rightAdapter != null) {
                        rightAdapter.setData(getRightTime(leftPosition));
                    }
                    mAddressLl.setVisibility(View.GONE);
                    mPickUpLl.setVisibility(View.VISIBLE);
                    mTipAdapter.setIsShow(true);
                    mTipAdapter.notifyDataSetChanged();
                    // Uses shopInfo from the preinfo reply to show the shop address as the pickup
                    // place.
                    mPickAddrTv.setText(shopInfo.addr);
                    // Hides the freight row; getTotalPrice also leaves freight out while isPickup
                    // is true.
                    mFrightLl.setVisibility(View.GONE);
                    getTotalPrice();
                } else {
                    isPickup = false;
                    pei_time = "0";
                    setSelectedTime("尽快送达");
                    if (leftPosition == 0 && rightAdapter != null) {
                        rightAdapter.setData(getRightTime(leftPosition));
                    }
                    mAddressLl.setVisibility(View.VISIBLE);
                    mPickUpLl.setVisibility(View.GONE);
                    mTipAdapter.setIsShow(false);
                    mFrightLl.setVisibility(View.VISIBLE);
                    mTipAdapter.notifyDataSetChanged();
                    getTotalPrice();
                }
            }
        });
        requstInfos();
    }

    private void requstInfos() {
        // The whole request is one JSON object sent as a single form field named "data";
        // requstCommit uses the same format.
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            // addr_id is sent only after the user has picked an address, so the server can work
            // out the amounts for that address.
            if (isAddress) {
                obj.put("addr_id", addr_id);
            }
            // The cart total is sent as text; for example 25.5f becomes "25.5".
            obj.put("amount", Global.totalprice + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        // Sets the state 10002 before the post; the reply later sets 10001 on success or 10004 on
        // error.
        mMultiStateView.setViewState(10002);
        HttpUtil.post("client/waimai/order/preinfo", params, this);
    }

    private void getShopOrder() {
        // Three cart sources: "waimai" reads the grouped Global.waimaiList, "show" copies
        // Global.showGoodsList, and any other type reads counts from Global.maps for the items in
        // Global.menuList.
        if (type.equals("waimai")) {
            mShopCarList.clear();
            for (int k = 0; k < Global.waimaiList.size(); k++) {
                for (int j = 0; j < Global.waimaiList.get(k).menuList.size(); j++) {
                    if (Global.waimaiList.get(k).menuList.get(j).number != 0) {
                        // An item with specs is expanded into one entry for each spec with a
                        // nonzero count, titled "Title(spec name)", and it carries that spec's
                        // price and spec_id.
                        if (Global.waimaiList.get(k).menuList.get(j).is_spec.equals("1")) {
                            title = Global.waimaiList.get(k).menuList.get(j).title;
                            for (int m = 0; m < Global.waimaiList.get(k).menuList.get(j).specs.size(); m++) {
                                if (Global.waimaiList.get(k).menuList.get(j).specs.get(m).number != 0) {
                                    ShopMenuInfos menuInfos = new ShopMenuInfos();
                                    menuInfos.title = title + "(" + Global.waimaiList.get(k).menuList.get(j).specs.get(m).spec_name + ")";
                                    menuInfos.price = Global.waimaiList.get(k).menuList.get(j).specs.get(m).price;
                                    menuInfos.number = Global.waimaiList.get(k).menuList.get(j).specs.get(m).number;
                                    menuInfos.is_spec = Global.waimaiList.get(k).menuList.get(j).is_spec;
                                    menuInfos.specs = Global.waimaiList.get(k).menuList.get(j).specs;
                                    menuInfos.product_id = Global.waimaiList.get(k).menuList.get(j).product_id;
                                    menuInfos.spec_id = Global.waimaiList.get(k).menuList.get(j).specs.get(m).spec_id;
                                    mShopCarList.add(menuInfos);
                                }
                            }
                        } else {
                            // A plain item is added as the shared object itself, with its own
                            // number.
                            mShopCarList.add(Global.waimaiList.get(k).menuList.get(j));
                        }
                    }
                }
            }
        } else if (type.equals("show")) {
            mShopCarList.clear();
            for (int k = 0; k < Global.showGoodsList.size(); k++) {
                ShopMenuInfos menuInfos = new ShopMenuInfos();
                menuInfos.title = Global.showGoodsList.get(k).title;
                menuInfos.price = Global.showGoodsList.get(k).price;
                menuInfos.product_id = Global.showGoodsList.get(k).product_id;
                menuInfos.is_spec = Global.showGoodsList.get(k).is_spec;
                menuInfos.number = Global.showGoodsList.get(k).number;
                menuInfos.spec_id = Global.showGoodsList.get(k).spec_id;
                mShopCarList.add(menuInfos);
            }
        } else {
            mShopCarList.clear();
            for (int i = 0; i < Global.menuList.size(); i++) {
                if (Global.menuList.get(i).is_spec.equals("1")) {
                    for (int j = 0; j < Global.menuList.get(i).specs.size(); j++) {
                        // Global.maps keys a spec by "product_id_spec_id" and a plain item by
                        // product_id alone; the value is the count in the cart.
                        if (Global.maps.get(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id) > 0) {
                            ShopMenuInfos menuInfos = new ShopMenuInfos();
                            menuInfos.title = Global.menuList.get(i).title + "(" + Global.menuList.get(i).specs.get(j).spec_name + ")";
                            menuInfos.price = Global.menuList.get(i).specs.get(j).price;
                            menuInfos.product_id = Global.menuList.get(i).product_id;
                            menuInfos.is_spec = "1";
                            menuInfos.number = Global.maps.get(Global.menuList.get(i).product_id + "_" + Global.menuList.get(i).specs.get(j).spec_id);
                            menuInfos.spec_id = Global.menuList.get(i).specs.get(j).spec_id;
                            mShopCarList.add(menuInfos);
                        }
                    }
                } else {
                    if (Global.maps.get(Global.menuList.get(i).product_id) != 0) {
                        // Copies the count from the map into the shared menu item before adding
                        // it, so the list adapter shows it.
                        Global.menuList.get(i).number = Global.maps.get(Global.menuList.get(i).product_id);
                        mShopCarList.add(Global.menuList.get(i));
                    }
                }
            }
        }
        products = "";
        // All entries but the last get a trailing comma; the last is written after the loop
        // without one. For example, plain item 5 with count 2 and item 8 with spec 3 and count 1
        // give "5:2,8:3:1".
        for (int i = 0; i < mShopCarList.size() - 1; i++) {
            if (mShopCarList.get(i).is_spec.equals("0")) {
                products += mShopCarList.get(i).product_id + ":" + mShopCarList.get(i).number + ",";
            } else {
                products += mShopCarList.get(i).product_id + ":" + mShopCarList.get(i).spec_id + ":" + mShopCarList.get(i).number + ",";
            }
        }
        int size = mShopCarList.size() - 1;
        if (mShopCarList.get(size).is_spec.equals("0")) {
            products += mShopCarList.get(size).product_id + ":" + mShopCarList.get(size).number;
        } else {
            products += mShopCarList.get(size).product_id + ":" + mShopCarList.get(size).spec_id + ":" + mShopCarList.get(size).number;
        }
    }


    @Override
    public void onClick(View v) {
        // One intent is shared by the cases that start another screen.
        Intent i = new Intent();
        switch (v.getId()) {
            case R.id.title_back:
                finish();
                break;
            case R.id.confirm_pick_time:
                showServiceTime();
                break;
            case R.id.btn_firm_order:
                // The button is disabled at once so repeated taps cannot start a second create
                // request. It is enabled again when the address check fails and when the server
                // answers, and also when the request itself fails.
                mFirmOrder.setEnabled(false);
                // The address is required only for delivery; a pickup order sends none.
                if (!isPickup && Utils.isEmpty(addr_id)) {
                    Toast.makeText(this, "请先选择地址!", Toast.LENGTH_SHORT).show();
                    mFirmOrder.setEnabled(true);
                } else {
                    requstCommit();
                }
                break;
            case R.id.confirm_order_address:
                i.setClass(this, AddressActivity.class);
                i.putExtra("type", "order");
                // Opens the address list for a result; the chosen address comes back in
                // onActivityResult.
                startActivityForResult(i, REQUEST_ADDRESS_CODE);
                break;
            case R.id.confirm_pick_addr_ll:    //商家地址
                i.setClass(this, ShopMapActivity.class);
                i.putExtra("title", "商家地址");
                // Shows the shop's position from the preinfo reply on a map screen.
                i.putExtra("lat", shopInfo.lat);
                i.putExtra("lng", shopInfo.lng);
                startActivity(i);
                break;
        }
    }

    //外卖订单提交
    private void requstCommit() {
        RequestParams params = new RequestParams(this);
        JSONObject obj = new JSONObject();
        try {
            obj.put("shop_id", shop_id);
            // Pickup orders send pei_type "3" and no addr_id; delivery orders send the address
            // instead.
            if (isPickup) {
                obj.put("pei_type", "3");  //3:自提
            } else {
                obj.put("addr_id", addr_id);
            }
            // Either the default coupon from the preinfo reply or the one picked on the coupon
            // screen and taken in onResume.
            obj.put("hongbao_id", hongbao_id);
            obj.put("pei_time", pei_time);
            // When the shop allows only one way of payment, that way is forced and Global.position
            // is set to match. Only when both are allowed does the user's choice decide. The
            // create reply handler later reads Global.position to choose the next screen.
            if (shopInfo.online_pay.equals("1") && shopInfo.is_daofu.equals("0")) {
                obj.put("online_pay", "1");  //在线支付 0：否 1：是
                Global.position = 0;
            } else if (shopInfo.online_pay.equals("0") && shopInfo.is_daofu.equals("1")) {
                obj.put("online_pay", "0");
                Global.position = 1;
            } else {
                if (Global.position == 0) {
                    obj.put("online_pay", "1");
                } else {
                    obj.put("online_pay", "0");
                }
            }
            // The note is empty unless one came back from NoteActivity.
            obj.put("note", note);
            // The delivery label is replaced by an empty string. The second put under "pei_time"
            // replaces the value written earlier in this method.
            if (pei_time.equals("尽快送达")) {
                pei_time = "";
            }
            obj.put("pei_time", pei_time);
            obj.put("products", products);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String data = obj.toString();
        params.addFormDataPart("data", data);
        ProgressHUD.showLoadingMessage(this, "请稍等...", false);
        HttpUtil.post("client/waimai/order/create", params, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // NoteActivity reports a note through Global.isBack and Global.note. The flag is cleared
        // after use so the same note is not applied on a later resume.
        if (Global.isBack) {
            tips[1] = Global.note;
            note = Global.note;
            mTipAdapter.setTips(tips);
            mTipAdapter.notifyDataSetChanged();
            Global.isBack = false;
        }
        // A coupon picked on another screen arrives in the Global fields; Global.amount must be a
        // number string, since it is parsed here and the total is then recomputed.
        if (Global.isHongBao) {
            Global.isHongBao = false;
            hongbao_id = Global.hongbao_id;
            hongbaoPrice = Float.parseFloat(Global.amount);
            mHongBaoNum.setText("-¥" + Global.amount);
            getTotalPrice();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADDRESS_CODE && resultCode == RESULT_OK) {
            // The picked address comes back as the "address" extra. After it is shown and stored,
            // preinfo is requested again so freight and the other amounts match the new address.
            Data items = (Data) data.getSerializableExtra("address");
            mAddressTv.setVisibility(View.VISIBLE);
            mTitleTv.setText(items.contact + "  " + items.mobile);
            mAddressTv.setText(items.addr + items.house);
            isAddress = true;
            addr_id = items.addr_id;
            requstInfos();
        }
    }

    @Override
    public void onSuccesOperation(String url, ApiResponse apiResponse) {
        super.onSuccesOperation(url, apiResponse);
        // Both network replies arrive here and are told apart by their url.
        switch (url) {
            case "client/waimai/order/preinfo":
                try {
                    // An error code of "0" means success; any other code shows the server message
                    // and sets state 10004.
                    if (apiResponse.error.equals("0")) {
                        shopInfo = apiResponse.data.shopinfo;
                        // Copies the shop's reservation start and end times into Global.
                        Global.startTime = shopInfo.yy_stime;
                        Global.overTime = shopInfo.yy_ltime;
                        if (shopInfo != null) {
                            // Builds the day list and the shown time label from the shop's day
                            // dates.
                            if (!TextUtils.isEmpty(shopInfo.day_dates.toString())) {
                                mDay_dates = shopInfo.day_dates;
                                initTime(mDay_dates);
                            }
                            // The time settings and booking day are kept for getRightTime and the
                            // time sheet.
                            mYy_peitime = shopInfo.yy_peitime;
                            mYuyueDay = shopInfo.yuyue_day;
                        } else {
                            Log.e(TAG, "onSuccesOperation: -------------没有从接口中获取到时间设置-------------");
                        }
                        youhui = apiResponse.data.youhui;
                        // The payment list offers online payment and cash on delivery only as the
                        // shop's flags allow.
                        if (shopInfo.online_pay.equals("1")) {
                            paywayAdapter.setIsOnLine(true);
                        } else {
                            paywayAdapter.setIsOnLine(false);
                        }
                        Log.e("**********","111111111");
                        if (shopInfo.is_daofu.equals("1")) {
                            paywayAdapter.setIsPay(true);
                        } else {
                            paywayAdapter.setIsPay(false);
                        }
                        paywayAdapter.notifyDataSetChanged();
                        Log.e("**********","111111111");
                        // The delivery or pickup switch is shown only when the shop allows pickup.
                        if (shopInfo.is_ziti.equals("1")) {
                            mPickLl.setVisibility(View.VISIBLE);
                        } else {
                            mPickLl.setVisibility(View.GONE);
                        }
                        Log.e("**********","111111111");
                        // The default address from the reply is used only if the user has not
                        // picked one. Without one, the row prompts for an address and addr_id
                        // stays empty, which blocks submitting a delivery order.
                        if (!isAddress) {
                            if (apiResponse.data.addr != null) {
                                mTitleTv.setText(apiResponse.data.addr.contact + "  " + apiResponse.data.addr.mobile);
                                mAddressTv.setVisibility(View.VISIBLE);
                                addr_id = apiResponse.data.addr_id;
                                mAddressTv.setText(apiResponse.data.addr.addr + apiResponse.data.addr.house);
                            } else {
                                mTitleTv.setText("请选择收货地址");
                                mAddressTv.setVisibility(View.GONE);
                            }
                        }
                        Log.e("**********","22222222");
                        frightPrice = "0";
                        // A freight of "3.5" parses to 3.5, which is above 0, so the row is shown;
                        // a freight of "0" hides it and keeps frightPrice at "0".
                        if (Float.parseFloat(apiResponse.data.freight_stage) > 0) {  //配送费的金额
                            mFrightLl.setVisibility(View.VISIBLE);
                            frightPrice = apiResponse.data.freight_stage;
                            mFrithTv.setText("¥" + frightPrice);
                        } else {
                            frightPrice = "0";
                            mFrightLl.setVisibility(View.GONE);
                        }
                        Log.e("**********","33333333");
                        hongbao_id = apiResponse.data.hongbao_id;
                        // The coupon row is hidden and its amount zeroed when the count or the id
                        // is "0". Otherwise the amount and its minimum come from the reply's
                        // coupon.
                        if (apiResponse.data.hongbao_count.equals("0") || apiResponse.data.hongbao_id.equals("0")) {
                            mHongBaoLl.setVisibility(View.GONE);
                            hongbaoPrice = 0;
                        } else {
                            mHongBaoLl.setVisibility(View.VISIBLE);
                            hongbaoPrice = Float.parseFloat(apiResponse.data.hongbao.amount);
                            min_amount = Float.parseFloat(apiResponse.data.hongbao.min_amount);
                            mHongBaoNum.setText("-¥" + apiResponse.data.hongbao.amount);
                        }
                        // The packing fee is not in this reply; it comes from the cart state in
                        // Global.
                        if (Global.package_price == 0) {
                            mPackagePriceLl.setVisibility(View.GONE);
                        } else {
                            mPackagePriceLl.setVisibility(View.VISIBLE);
                            mPackagePriceTv.setText("¥" + Global.package_price);
                        }
                        // A nonzero first-order amount is shown and kept in first_amount. A zero
                        // amount only hides the row and leaves the field unchanged.
                        if (Float.parseFloat(apiResponse.data.first_amount) == 0) {
                            mFristLl.setVisibility(View.GONE);
                        } else {
                            mFristLl.setVisibility(View.VISIBLE);
                            first_amount = Float.parseFloat(apiResponse.data.first_amount);
                            mFirstTv.setText("-¥" + apiResponse.data.first_amount);
                        }
                        // Runs after freight, coupon and first-order amounts are set, since
                        // getTotalPrice reads all of them.
                        getTotalPrice();
                        mShopNameTv.setText(apiResponse.data.shopinfo.titleString);
                        // State 10001 is set after every view has been filled.
                        mMultiStateView.setViewState(10001);
                    } else {
                        // State 10004 is the one whose view onInflate wires to retry requstInfos.
                        mMultiStateView.setViewState(10004);
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    // Any exception while applying the reply shows a short toast and is saved to a
                    // file through Utils.
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
            case "client/waimai/order/create":
                // The progress dialog from requstCommit is dismissed before the reply is checked.
                ProgressHUD.dismiss();
                try {
                    if (apiResponse.error.equals("0")) {
                        mFirmOrder.setEnabled(true);
                        // Global.Tag may be null, so it is set to "" before the equals check.
                        if (Global.Tag == null) {
                            Global.Tag = "";
                        }
                        Log.e("++++++++++", " Global.Tag=" + Global.Tag);
                        // A repeat order ("Again") clears only the shared count map and the tag;
                        // the stored carts are left as they are.
                        if (Global.Tag.equals("Again")) {  //再来一单
                            Global.Tag = "";
                            Global.maps.clear();
                        } else {
                            Log.e("++++++++++", "type=" + type);
                            // After a normal order the stored cart for this shop is cleared:
                            // "waimai_" plus the shop id for takeaway, and both the menu cache and
                            // the count cache plus Global.maps for "market". Other types clear no
                            // stored cart here.
                            if (type.equals("waimai")) {
                                key = "waimai_" + shop_id;
                                if (StorageInfo.getInstance().isExist(key)) {
                                    StorageInfo.getInstance().clearAccount(key);
                                }
                            } else if (type.equals("market")) {
                                key = "market_" + shop_id;
                                key1 = "number_" + shop_id;
                                Log.e("++++++++", "key1=" + key1);
                                Log.e("++++++++", "isExist=" + MarketNumberCache.getInstance().isExist(key1));
                                Global.maps.clear();
                                if (ShopMenuCaches.getInstance().isExist(key)) {
                                    ShopMenuCaches.getInstance().clearAccount(key);
                                }
                                if (MarketNumberCache.getInstance().isExist(key1)) {
                                    MarketNumberCache.getInstance().clearAccount(key1);
                                }
                            }
                        }
                        // Resets the shared cart totals so the next cart starts from zero.
                        Global.number = 0;
                        Global.package_price = 0;
                        Global.totalprice = 0;
                        // Online payment (position 0) goes to the pay screen with the server
                        // amount and the discount from getTotalPrice; cash on delivery goes
                        // straight to the order details.
                        if (Global.position == 0) {
                            Intent i = new Intent(this, OrderPayActivity.class);
                            i.putExtra("pay", "one");
                            i.putExtra("type", "waimai");
                            i.putExtra("order_id", apiResponse.data.order_id);
                            i.putExtra("amount", apiResponse.data.amount + "");
                            i.putExtra("you_hui", discount + "");
                            startActivity(i);
                        } else {
                            Intent intent = new Intent();
                            intent.setClass(this, MarketOrderDetails.class);
                            intent.putExtra("order_id", apiResponse.data.order_id);
                            startActivity(intent);
                        }
                        // Closes this screen so going back does not return to a submitted order.
                        finish();
                    } else {
                        mFirmOrder.setEnabled(true);
                        Utils.tipDialog(this, apiResponse.message);
                    }
                } catch (Exception e) {
                    Toast.makeText(this, R.string.程序出现了异常, 0).show();
                    Utils.saveCrashInfo2File(e);
                }
                break;
        }
    }

    private void getTotalPrice() {
        // Starts from the cart total less the first-order amount, clamped at 0.
        totalprice = Global.totalprice;
        totalprice = totalprice - first_amount;
        if (totalprice < 0) {
            totalprice = 0;
        }
        youHui = 0;
        // youhui lists tiers as "threshold:reduction" pairs joined by commas. The tier chosen is
        // the largest threshold the total meets or exceeds, whether the list runs from high to low
        // (scanned from the start) or from low to high (scanned from the end).
        if (!Utils.isEmpty(youhui)) {
            String[] split = youhui.split(",");
            for (int i = 0; i < split.length; i++) {
                String[] pair = split[i].split(":");
                totalprices.add(pair[0]);
                prices.add(pair[1]);
            }
            // Compares the first and last thresholds to tell which way the list is sorted.
            if (Float.parseFloat(totalprices.get(0)) > Float.parseFloat(totalprices.get(totalprices.size() - 1))) {
                for (int i = 0; i < totalprices.size(); i++) {
                    Log.e("+++++++", "totalprices1111=" + totalprices.get(i));
                    Log.e("+++++++", "totalprice=" + totalprice);
                    if ((totalprice > Float.parseFloat(totalprices.get(i))) || (totalprice == Float.parseFloat(totalprices.get(i)))) {
                        mYouhuiLl.setVisibility(View.VISIBLE);
                        mDicoutDescTv.setText("满" + totalprices.get(i));
                        Log.e("+++++++", "totalprices22222=" + totalprices.get(i));
                        youHui = Float.parseFloat(prices.get(i));
                        mYouhuiTv.setText("-¥" + prices.get(i));
                        break;
                    } else {
                        Log.e("+++++++", "totalprices33333");
                        youHui = 0;
                        mYouhuiLl.setVisibility(View.GONE);
                    }
                }
            } else {
                for (int i = totalprices.size() - 1; i > -1; i--) {
                    if ((totalprice > Float.parseFloat(totalprices.get(i))) || (totalprice == Float.parseFloat(totalprices.get(i)))) {
                        mYouhuiLl.setVisibility(View.VISIBLE);
                        mDicoutDescTv.setText("满" + totalprices.get(i));
                        youHui = Float.parseFloat(prices.get(i));
                        mYouhuiTv.setText("-¥" + prices.get(i));
                        break;
                    } else {
                        youHui = 0;
                        mYouhuiLl.setVisibility(View.GONE);
                    }
                }
            }
        } else {
            youHui = 0;
            mYouhuiLl.setVisibility(View.GONE);
        }
        // The tier reduction is applied only for online payment; with cash on delivery its row is
        // hidden and the total keeps the amount.
        if (Global.position == 0) {    //0 在线支付 1：货到付款
            if (youHui == 0) {
                mYouhuiLl.setVisibility(View.GONE);
            } else {
                mYouhuiLl.setVisibility(View.VISIBLE);
            }
            totalprice = totalprice - youHui;
        } else {
            mYouhuiLl.setVisibility(View.GONE);
        }
        if (totalprice < 0) {
            totalprice = 0;
        }
        // The coupon applies only for online payment and only when the total so far is strictly
        // above min_amount.
        if (Global.position == 0) {
            if (hongbaoPrice > 0) {
                mHongBaoLl.setVisibility(View.VISIBLE);
                if (totalprice > min_amount) {
                    totalprice = totalprice - hongbaoPrice;
                    if (totalprice < 0) {
                        totalprice = 0;
                    }
                }
            }
        } else {
            mHongBaoLl.setVisibility(View.GONE);
        }
        // Worked example: youhui "20:3,50:10", cart total 60 and first order 5 give 55. The 50
        // tier takes 10, leaving 45. A coupon of 4 with minimum 30 leaves 41. Freight "3" and
        // packing 2 make 46, shown as "¥46", and discount becomes 10+5+4=19.
        discount = youHui + first_amount + hongbaoPrice;
        // Pickup adds only the packing fee; delivery adds the freight as well.
        if (isPickup) {
            totalprice = totalprice + Global.package_price;
        } else {
            totalprice = totalprice + Float.parseFloat(frightPrice) + Global.package_price;
        }
        // The total is formatted with pattern "#.##" through Utils before it is shown.
        mPayPrice.setText("¥" + Utils.setFormat("#.##", totalprice + ""));  //应付总额
    }


    @Override
    public void onFailureOperation(String url, String msg, int code) {
        super.onFailureOperation(url, msg, code);
        // A failed create only closes the progress dialog and enables the button again; any other
        // failed request sets the state 10004, which shows the retry view.
        if ("client/waimai/order/create".equals(url)) {
            ProgressHUD.dismiss();
            mFirmOrder.setEnabled(true);
        } else {
            mMultiStateView.setViewState(10004);
        }
    }

    @Override
    public void onInflate(int state, View view) {
        // The view for state 10004 is inflated only when that state is first shown, so its retry
        // listener is attached here and not in initView.
        if (state == 10004) {
            view.findViewById(R.id.fresh).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requstInfos();
                }
            });
        }
    }


    private View createServiceTimeView() {
        // The decor view is passed as parent only for layout params and is not attached (false);
        // the sheet attaches the view when it is shown.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_bottom_srvice_time_sheet, (ViewGroup) ConfirmOrderActivity.this.getWindow().getDecorView(), false);
        ivServerTimeClose = (ImageView) view.findViewById(R.id.iv_close);
        leftList = (ListView) view.findViewById(R.id.left_list);
        rightList = (ListView) view.findViewById(R.id.right_list);

        ivServerTimeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeBottomsheet();
            }
        });

        leftAdapter = new ServerTimeLeftAdapter(this);
        rightAdapter = new ServerTimeRightAdapter(this);

        leftList.setAdapter(leftAdapter);
        // The day list shows leftTime from initTime, and the time list shows the times for the
        // currently selected day, so reopening the sheet keeps the last choice.
        leftAdapter.setData(leftTime);
        leftAdapter.setPosition(leftPosition);

        rightList.setAdapter(rightAdapter);
        rightAdapter.setData(getRightTime(leftPosition));
        rightAdapter.setPosition(rightPosition);

        leftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking a day resets the time choice to the first entry, loads that day's times
                // and scrolls the time list to the top.
                rightPosition = 0;
                rightAdapter.setPosition(rightPosition);
                leftPosition = position;
                leftAdapter.setPosition(leftPosition);
                rightAdapter.setData(getRightTime(position));
                rightList.setSelection(0);
            }
        });

        rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Picking a time records it and closes the sheet; the hide listener added in
                // showServiceTime then turns the selection into the label and pei_time.
                rightPosition = position;
                rightAdapter.setPosition(rightPosition);
                closeBottomsheet();
            }
        });
        return view;
    }

    //处理外送时间数据
    private void initTime(List<DaySet> day_dates) {
        // leftTime holds the day labels in the same order as day_dates, so leftPosition indexes
        // both.
        leftTime = new ArrayList<>();
        for (int i = 0; i < day_dates.size(); i++) {
            leftTime.add(day_dates.get(i).day);
        }
        // On the first day the label is the time entry alone; on later days the day label is put
        // in front of the time.
        if (leftPosition == 0) {
            setSelectedTime(getRightTime(leftPosition).get(rightPosition));
        } else {
            setSelectedTime(leftTime.get(leftPosition) + getRightTime(leftPosition).get(rightPosition));
        }
    }

    //右侧的时间列表
    public List<String> getRightTime(int leftPosition) {
        // The list is rebuilt on each call and also kept in the rightTime field.
        rightTime = new ArrayList<>();
        Log.e("==========", "leftPosition: " + leftPosition);
        // The first day lists the "as soon as possible" label and its times; later days list the
        // shop's set times.
        if (leftPosition == 0) {
            if (mYy_peitime != null && mYy_peitime.nomal_time != null && mYy_peitime.nomal_time.size() > 0) {
                // Starting at -1 puts the label first. With nomal_time ["11:30","12:00"] and
                // delivery, the list is ["尽快送达","11:30","12:00"], so position 0 of the first day
                // always means "as soon as possible" or "pick up now".
                for (int i = -1; i < mYy_peitime.nomal_time.size(); i++) {
                    if (i == -1) {
                        if (isPickup) {
                            rightTime.add("立即自提");
                        } else {
                            rightTime.add("尽快送达");
                        }
                    } else {
                        rightTime.add(mYy_peitime.nomal_time.get(i));
                    }
                }
            } else {
                // With no normal times, the first day lists only the label.
                if (isPickup) {
                    rightTime.add("立即自提");
                } else {
                    rightTime.add("尽快送达");
                }
            }
        } else if (mYy_peitime != null && mYy_peitime.set_time != null) {
            // Later days list the shop's set times; if there are none, the list stays empty.
            rightTime.addAll(mYy_peitime.set_time);
        }

        return rightTime;
    }

    /**
     * 关闭Bottomsheet
     */
    public void closeBottomsheet() {
        // Dismisses only when the sheet exists and is showing.
        if (bottomsheet != null)
            if (bottomsheet.isSheetShowing())
                bottomsheet.dismissSheet();
    }

    /**
     * 显示Bottomsheet
     */
    private void showServiceTime() {
        // The sheet view is built once and reused, so its adapters and selections last for the
        // life of this screen.
        if (serviceTimeView == null) {
            serviceTimeView = createServiceTimeView();
        }
        // Calling this while the sheet is showing closes it, so the time row works as a toggle.
        if (bottomsheet.isSheetShowing()) {
            bottomsheet.setInterceptContentTouch(true);
            bottomsheet.dismissSheet();
        } else {
            bottomsheet.showWithSheetView(serviceTimeView);
            bottomsheet.addOnSheetStateChangeListener(new BottomSheetLayout.OnSheetStateChangeListener() {
                @Override
                public void onSheetStateChanged(BottomSheetLayout.State state) {
                    // States are matched by their enum name. On HIDDEN, the label is shown from
                    // the current selection.
                    if (state.toString().equals("HIDDEN")) {
                        if (leftPosition == 0) {
                            setSelectedTime(getRightTime(leftPosition).get(rightPosition));
                        } else {
                            setSelectedTime(leftTime.get(leftPosition) + getRightTime(leftPosition).get(rightPosition));
                        }
                        // The first entry of the first day gives "0" (immediate). Any other choice
                        // joins that day's date and the time, for example "2000-01-01 12:30", and
                        // Utils.convertTime converts it using the pattern "yyyy-MM-dd HH:mm".
                        if (leftPosition == 0 && rightPosition == 0) {
                            pei_time = "0";
                        } else {
                            Log.e("DDDDDDDDDDDDD", "pei_time-----: " + mDay_dates.get(leftPosition).date + " " + getRightTime(leftPosition).get(rightPosition));
                            pei_time = Utils.convertTime(mDay_dates.get(leftPosition).date + " " + getRightTime(leftPosition).get(rightPosition), "yyyy-MM-dd HH:mm");
                            Log.e("DDDDDDDDDDDDD", "pei_time: " + pei_time);
                        }
                    } else if (state.toString().equals("PEEKED")) {
                    }
                }
            });
        }
    }

    //配送方式   自提或配送
    private void setSelectedTime(String time) {
        // In pickup mode the time goes on the pickup time row; in delivery mode it replaces the
        // first tip row's text.
        if (isPickup) {   //自提
            mPickTimeTv.setText(time);
        } else {
            tips[0] = time;
            mTipAdapter.setTips(tips);
            mTipAdapter.notifyDataSetChanged();
        }
    }
}
