/*
 * Process-wide state shared through public static fields: user and session values, the chosen
 * community, location, cart and order totals, the last push message, and the selected positions of
 * drop-down lists. Any class may read or write these. Nothing here synchronises access or resets
 * values, so a value stays until code overwrites it or the process ends. The push receiver writes
 * Tag, with Group_Back, Order_Back or notice, before starting MainActivity. Tag is an empty string
 * otherwise.
 */
package com.elbera.communityclient.utils;

import com.amap.api.services.core.LatLonPoint;
import com.elbera.communityclient.R;
import com.elbera.communityclient.model.Attr;
import com.elbera.communityclient.model.Cate;
import com.elbera.communityclient.model.Count;
import com.elbera.communityclient.model.Detail;
import com.elbera.communityclient.model.PointItems;
import com.elbera.communityclient.model.Services;
import com.elbera.communityclient.model.ShareInfos;
import com.elbera.communityclient.model.ShopMenu;
import com.elbera.communityclient.model.ShopMenuInfos;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class Global {
    public static boolean isQRImage = false;
    public static List<String> selectedPhotos;
    public static boolean isAddress = false;
    public static String filePath;
    public static int position;
    //判断是从哪个界面进入到搜索界面的标签
    public static String MODULE_TAG;
    public static String WX_TAG;
    public static boolean isBack = false;
    /**
     * City id defaults to "1" until some code replaces it.
     */
    public static String city_id = "1";
    public static String CUSTOM = "CUSTOM";
    public static String ANDROID = "ANDROID";
    //每页可显示数据的条数
    public static int PAGESIZE = 10;
    public static boolean isManage = false;           //判断是否是管理员
    public static String yezhuID = "0";                //管理员的ID
    public static boolean choosename = false;
    //一级分类
    public static List<Cate> cateList;
    //二级分类
    public static List<Services> function;
    public static List<Services> function_fragment;
    /**
     * Null until assigned, like every object field here without an initialiser.
     */
    public static String uid;
    public static String title;

    public static ShareInfos share;
    public static List<Attr> attr;
    public static Detail detail;

    public static String usergent;
    public static String note;
    public static String type;
    public static String mobile;
    public static String amount;
    public static String min_amount;
    public static String name;
    public static String token;
    public static int number;

    public static List<PointItems> cate;
    /**
     * Starts as an empty list, unlike cate, which is null until set.
     */
    public static List<PointItems> productList = new ArrayList<PointItems>();
    public static List<ShopMenuInfos> showGoodsList;

    /**
     * Both maps start empty and are shared, so entries from an earlier screen remain until
     * removed.
     */
    public static HashMap<String, Integer> maps = new HashMap<String, Integer>();
    public static HashMap<String, Integer> found_maps = new HashMap<String, Integer>();
    /**
     * Both floats start at 0.0f, as do found_jifen and package_price.
     */
    public static float totalprice, found_totalprice;
    public static int found_number;

    public static Count count;
    public static String hongbao_id;
    public static List<Integer> enableList;
    public static String cate_id;

    public static String city_code;
    public static boolean isHongBao = false;

    // 判断微信登陆的参数
    public static String wx_type = "0";
    public static boolean isResume = false;
    public static String infos = "1";
    public static boolean isShopList = false;
    public static String cityName;
    public static String home_titles;
    public static float found_jifen;


    public static LatLonPoint point;
    /**
     * All four default to 0.0 until a location is stored.
     */
    public static double lat, lng, myLat, myLng;

    public static boolean isChoose = false;
    public static boolean isUse = true;
    public static boolean isXiaoQuWrong = false;

    public static int Position = 100;
    public static boolean isXQ = false;
    public static String jifen;
    public static float package_price;
    /**
     * Null until assigned; callers must set it before iterating.
     */
    public static Set<String> tags;
    public static String master_infos;
    public static String clientPhone;
    public static String wuyephone;
    //进入小区的返回对象
    public static String xiaoQuName;
    public static String xiaoQuID;

    public static String chooseXiaoName;
    public static String chooseXiaoQuID;

    public static String shop_lat;
    public static String shop_lng;
    public static List<ShopMenu> waimaiList;
    public static List<ShopMenuInfos> menuList;
    public static String bianmin_id;
    public static String staff_id;
    public static String shopName;

    //最近一次推送消息的链接标题、链接地址和内容
    public static String link_title;
    public static String link_url;
    /**
     * May hold null, because the push alert text can be absent.
     */
    public static String message;

    /**
     * Every list position field starts at -1 rather than 0.
     */
    public static int house_first_curPosition = -1;
    public static int house_second_curPosition = -1;
    public static int weixiu_first_curPosition = -1;
    public static int weixiu_second_curPosition = -1;
    public static int house_curPosition = -1;
    public static int weixiu_curPosition = -1;
    public static int waimai_type_first_curPosition = -1;
    public static int waimai_type_second_curPosition = -1;
    public static int waimai_type_curPosition = -1;
    public static int waimai_sort_first_curPosition = -1;
    public static int waimai_sort_second_curPosition = -1;
    public static int waimai_sort_curPosition = -1;
    public static int waimai_filter_curPosition = -1;

    public static int merchant_type_first_curPosition = -1;
    public static int merchant_type_second_curPosition = -1;
    public static int merchant_type_curPosition = -1;
    public static int merchant_sort_first_curPosition = -1;
    public static int merchant_sort_second_curPosition = -1;
    public static int merchant_sort_curPosition = -1;
    public static int merchant_filter_curPosition = -1;

    public static int market_curPosition = -1;

    public static int shop_position = -1;

    public static String startTime;
    public static String overTime;
    //推送通知被点击后进入主界面时的跳转标识
    public static String Tag = "";

    //下拉列表（DropListActivity）的一级分类、图标、二级分类，以及排序、筛选两组选项
    public static String[] LISTVIEWTXT = {"美食", "超市", "家政", "维修"};
    /**
     * Parallel to LISTVIEWTXT: index i pairs an icon with the category text at the same index, so
     * both arrays must keep four entries in the same order.
     */
    public static int[] LISTVIEWIMG = {R.mipmap.icon_home, R.mipmap.icon_found, R.mipmap.icon_order, R.mipmap.icon_mine};
    /**
     * Row i lists the subcategories of LISTVIEWTXT[i], each starting with the catch-all entry at
     * index 0; row lengths differ (4, 3, 3, 3).
     */
    public static String[][] MORELISTVIEWTXT = {
            {"全部", "快餐", "火锅", "甜点"},
            {"全部", "生鲜", "日用品"},
            {"全部", "保洁", "保姆"},
            {"全部", "水电", "家电"}};
    /**
     * Three rows for the category, sort and filter menus; index 0 of each row is its default
     * entry.
     */
    public static String[][] EXPANDABLE_MORELISTVIEW_TXT = {
            {"全部分类"},
            {"智能排序", "距离最近", "评分最高"},
            {"全部", "在线支付", "新店"}};
}
