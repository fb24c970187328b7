/*
 * Holds one entry of a list reply as public fields with no logic of its own, grouped by the kind
 * of record that uses them. A reply fills its own group and some of the shared ones, and the rest
 * keep Java's default of null. Entries nest other types, such as a Shop, a Shopinfo, a RunOrder,
 * members and lists of Products, so one Data can carry a shop with its activities or an order with
 * its lines. AdInfo saves and loads a whole Data through Hawk, so the advert list kept in it
 * survives restarts.
 */
package com.elbera.communityclient.model;

import com.elbera.communityclient.activity.DaySet;

import java.io.Serializable;
import java.util.List;

/**
 * One item of a list reply, the shape most screens read: a shop, an order, an address, a
 * category, a message, a news item, a neighbourhood post, a repair master, a coupon, a red packet,
 * a balance or points record, and so on. Which fields are filled depends on the reply. Nearly all
 * values are strings, including amounts, flags and times, which callers parse.
 */
public class Data implements Serializable {

    // 通用
    public String title;
    public String titleString;
    public String type;
    public String status;
    public String from;
    public String from_title;
    public String intro;
    public String content;
    public String desc;
    public String link;
    public String icon;
    public String logo;
    public String face;
    public String photo;
    public String name;
    public String nickname;
    public String phone;
    public String mobile;
    public String contact;
    public String dateline;
    public String dateline_label;
    public String ltime;
    public String views;
    public String count;
    public String number;
    public String price;
    public String market_price;
    public String amount;
    public String jifen;
    public String sales;
    public String sale_count;
    public String sku;
    public String product_id;
    /**
     * Pictures come in three shapes: thumbs as plain strings, photos as CommentPhoto objects, and
     * _photos further down as a String array. Read the one the reply fills.
     */
    public List<String> tags;
    public List<String> thumbs;
    public List<CommentPhoto> photos;
    public String pinyin;

    // 分类与筛选
    public String cate_id;
    /**
     * Both cate_id and cat_id exist, and a reply may fill either, so check the one that reply
     * sends.
     */
    public String cat_id;
    public String cate_title;
    public String area_id;
    public String area_name;
    public String city_name;
    public String business_name;
    /**
     * "1" when the entry has sub-entries to open, "0" otherwise. Set by the screens.
     */
    public String arrow_exist;
    /**
     * business, childrens and products all share the Products type.
     */
    public List<Products> business;
    public List<Products> childrens;
    public List<Products> products;
    public List<Attr> attr;

    // 商家
    public String shop_id;
    public String shop_title;
    public String shop_logo;
    public String shop_cate_title;
    public String tmpl_type;
    public String addr;
    public String lat;
    public String lng;
    public String juli;
    public String juli_label;
    public String score;
    public String comments;
    public String orders;
    public String avg_amount;
    public String min_amount;
    public String freight_price;
    public String pei_type;
    public String pei_time;
    public String pei_time_lable;
    public String online_pay;
    public String online_pay_title;
    public String is_daofu;
    public String is_ziti;
    public String first_amount_title;
    public String youhui_title;
    public String have_waimai;
    public String have_tuan;
    public String have_quan;
    public String have_maidan;
    public String yy_stime;
    public String yy_ltime;
    public String yy_status;
    public String yysj_status;
    public String yuyue_day;
    public TimeSet yy_peitime;
    /**
     * DaySet comes from the activity package, so this model class depends on a class there.
     */
    public List<DaySet> day_dates;
    public List<ShopItemsHD> activity_list;
    public List<ShopItemsHD> subtitle;
    public Shop shop;
    public Shopinfo shop_detail;
    public WaiMai waimai_title;
    public WaiMai waimai_logo;
    /**
     * This is a list of AdInfos, which is Serializable like Data itself.
     */
    public List<AdInfos> advert_items;

    // 订单
    public String order_id;
    public String order_status;
    public String order_status_label;
    public String pay_status;
    public String comment_status;
    public String order_youhui;
    public String first_youhui;
    public String hongbao;
    public String hongbao_id;
    public String tuan_id;
    public String detail_title;
    public String detail_price;
    public String dingzuo_id;
    public String paidui_id;
    public String yuyue_number;
    public String yuyue_time;
    public String wait_time;
    public String zhuo_wait_nums;
    public Shopinfo zhuohao_detail;
    /**
     * This is the same RunOrder type that AllOrder uses for an order's kind-specific part.
     */
    public RunOrder order;
    public List<Product> product_list;

    // 地址与小区
    public String addr_id;
    public String house;
    public String xiaoqu_id;
    public String xiaoqu_title;
    public String yezhu_id;
    public String audit;
    public String house_louhao;
    public String house_danyuan;
    public String house_huhao;

    // 师傅与便民服务
    public String staff_id;
    public String bianmin_id;
    public String baoxiu_id;
    public String report_id;

    // 评价
    public String reply;
    public String reply_time;
    public List<CommentPhoto> comment_photos;

    // 邻里帖子与回复
    public String tieba_id;
    public String reply_id;
    public String replys;
    public String likes;
    public String at_uid;
    public String[] _photos;
    public members member;
    public members at_member;

    // 消息
    public String message_id;
    /**
     * is_read is a string flag like the other flags here, so callers parse it themselves.
     */
    public String is_read;

    // 物业账单
    public String bill_id;
    public String bill_title;
    public String total_price;

    // 充值档位
    public String chong;
    public String song;

    /**
     * This is the one accessor in the class, and every other field is read directly. It returns
     * the field as stored, which is null when no reply or caller set it.
     */
    public String getPinyin() {
        return pinyin;
    }
}
