/*
 * Holds the data part of any server reply in one class: typed lists first, then home-page content,
 * single nested records and shared scalar fields. After those come groups for the user, orders,
 * property bills, app versions and payment parameters. A caller must read only the fields its own
 * request fills, and the rest stay null. Many lists and single records reuse Data for their
 * entries, so one entry type serves many replies.
 */
package com.elbera.communityclient.model;

import java.util.List;
import java.util.Set;

/**
 * The data of a server reply (ApiResponse.data). Lists come in items and the other named lists;
 * single records, settings and payment parameters come as the other fields. Which fields are filled
 * depends on the request. Nearly all values are strings, which callers parse.
 */
public class DataInfos {

    // 列表
    public List<Data> items;
    /**
     * This is the count that goes with items, as a string the caller parses.
     */
    public String total_count;
    public List<Data> shop_items;
    public List<Data> citys;
    public List<Data> toutiao;
    public List<Data> news;
    public List<Products> products;
    public List<AllOrder> orders;
    /**
     * Points-mall orders come as PointItems, the type PointResponse also uses for products and
     * orders.
     */
    public List<PointItems> _order;
    public List<Discount> youhuis;
    public List<Attr> attr;
    public String[] _items;
    public String[] hotwaimai;

    // 首页与广告
    public List<Services> index_cate;
    public List<Services> tools;
    public List<Services> advs;
    /**
     * Banner content comes in three shapes: banners and adv_list are arrays, and banner_list is a
     * List. Each reply fills only its own one.
     */
    public banners[] banners;
    public advs[] adv_list;
    public List<bannerslist> banner_list;
    public List<AdInfos> advert_items;
    public String qiandao_url;
    public String qianghb_url;

    // 记录与详情
    public Detail detail;
    public Detail waimai_detail;
    public Order order;
    public DataLog log;
    public Comment comment;
    public Count count;
    public Shop shop;
    public Shopinfo shop_detail;
    public Shopinfo zhuohao_detail;
    /**
     * Single records such as shopinfo, tieba, xiaoqu, addr and hongbao reuse the Data entry type.
     */
    public Data shopinfo;
    public Data tieba;
    public Data xiaoqu;
    public Data addr;
    public Data hongbao;
    public RunInfo config;
    public ShareInfos share;

    // 通用字段
    public String title;
    public String intro;
    public String icon;
    public String type;
    public String phone;
    public String mobile;
    public String contact;
    public String lat;
    public String lng;
    /**
     * _addr is a string, unlike addr above, which is a whole Data record.
     */
    public String _addr;
    public String views;
    public String likes;
    public String dateline;
    public String price;
    public String unit;
    public String start;
    public String amount;
    public String money;
    public String jifen;
    public String city_id;
    public String addr_id;
    public String collect_status;

    // 用户
    public String uid;
    public String token;
    public String nickname;
    public String face;
    public String code;
    /**
     * tags is a Set here, while Data.tags is a List, so equal tags collapse into one.
     */
    public Set<String> tags;
    public String wx_openid;
    public String wx_unionid;
    public String hongbao_count;
    public String my_qianghb;
    public String msg_new_count;
    public String go_pay_count;
    public String tuan_ticket_count;
    public String no_comment_count;

    // 订单
    public String order_id;
    public String trade_no;
    public String order_status;
    public String order_status_label;
    public String pay_status;
    public String dingzuo_id;
    public String paidui_id;
    public String yuyue_number;
    public String yuyue_time;
    public String wait_time;
    public String zhuo_wait_nums;
    public String first_amount;
    public String freight_stage;
    public String hongbao_id;
    public String youhui;
    public String discount;
    public String max_youhui;

    // 物业账单
    public String bill_title;
    public String yezhu_name;
    public String yezhu_house;
    public String wuye_name;
    public String wuye_price;
    public String shui_price;
    public String dian_price;
    public String ranqi_price;
    public String chewei_price;
    public String total_price;

    // 版本
    public String apk_client_version;
    public String apk_client_intro;
    public String apk_client_download;
    public String apk_client_force_update;
    public String waimai_version;
    public String waimai_intro;
    public String waimai_download;

    // 支付宝与微信支付参数
    public String partner;
    public String seller_id;
    public String out_trade_no;
    public String subject;
    public String body;
    public String total_fee;
    public String notify_url;
    public String service;
    public String payment_type;
    public String _input_charset;
    public String sign;
    public String appid;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    /**
     * The field is named wxpackage because package is a Java keyword and cannot name a field.
     */
    public String wxpackage;
    /**
     * timestamp is a boxed Long, so it can be null, and unboxing a null timestamp throws
     * NullPointerException.
     */
    public Long timestamp;
}
