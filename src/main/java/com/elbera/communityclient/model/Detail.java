package com.elbera.communityclient.model;

import java.util.List;

/**
 * Detail of a shop, a product, a group buy, a points-mall product or a master. A shop's detail
 * nests the detail of its takeaway, group buys, coupons and pay-the-bill offer. Which fields are
 * filled depends on the reply. Most values are strings; score, comments and verify_name are
 * numbers.
 */
public class Detail {

    public String shop_id;
    public String product_id;
    public String tuan_id;
    public String cate_id;
    public String title;
    public String name;
    public String face;
    public String logo;
    public String banner;
    public String photo;
    /**
     * The gallery list, apart from the single photo above; photo_count is a string to parse.
     */
    public List<String> photos;
    public String photo_count;
    public String desc;
    public String info;
    public String intro;
    public String notice;
    public String addr;
    public String lat;
    public String lng;
    public String phone;
    public String mobile;
    public String juli_label;
    public String from;
    public String tmpl_type;
    public String weidian_link;
    public String tuwen_url;

    public String price;
    public String market_price;
    public String package_price;
    public String jifen;
    public String sku;
    public String sales;
    public String total_sales;
    public String orders;
    public String is_spec;
    public List<SpecialInfos> specs;
    public String sale_type;
    public String sale_sku;
    public String max_buy;
    public String stock_num;
    public String stock_type;
    public String stime;
    public String ltime;
    public String tuan_status;

    /**
     * Plain ints, unlike the strings around them: an absent value reads 0, not null, so 0 cannot
     * tell missing from zero.
     */
    public int score;
    public int comments;
    public String avg_score;
    public String avg_amount;
    public String comment_counts;
    public List<ShopComment> comment_detail;
    public List<Data> comment_list;
    public List<Data> other;
    /**
     * Also an int, with the same 0 default.
     */
    public int verify_name;

    public String have_waimai;
    public String have_tuan;
    public String have_quan;
    public String have_maidan;
    public String have_paidui;
    public String have_diancan;
    public String have_dingzuo;
    /**
     * Nested details of the same class; each is null unless the reply fills it, so check before
     * reading.
     */
    public Detail waimai_detail;
    public Detail tuan_detail;
    public Detail quan_detail;
    public Detail maidan_detail;
    public List<DetialChildrens> childrens;

    public String min_amount;
    public String first_amount;
    public String freight_price;
    public String youhui_title;
    public String online_pay;
    public String is_daofu;
    public String pei_time;
    public String pei_distance;
    public String yy_stime;
    public String yy_ltime;
    public String yy_status;
    public String yysj_status;
}
