package com.elbera.communityclient.model;

import java.util.List;

/**
 * An order as its detail page shows it. order_status, pay_status and online_pay are numbers; the
 * amounts are strings that callers parse.
 */
public class Order {

    public String order_id;
    /**
     * Ints here, though DataLog and PointItems carry these names as strings; an absent value reads
     * 0.
     */
    public int order_status;
    public String order_status_label;
    public String order_status_warning;
    public int pay_status;
    public String pay_code;
    public String pay_time;
    public int online_pay;
    public String comment_status;
    public String pei_type;
    public String dateline;
    public String intro;
    public String contact;
    public String mobile;
    public String addr;
    public String house;
    public String amount;
    public String order_youhui;
    public String first_youhui;
    public String hongbao;
    public String package_price;
    public String jifen;
    public String shop_title;
    public String shop_logo;
    public Shop shop;
    public Staff staff;
    public WaiMai waimai;
    /**
     * The type-specific part; Details.type tells which fields it fills.
     */
    public Details detail;
    public List<Product> products;
    public List<Photos> photos;
    public List<Voices> voice;
    public List<Coupon> quan;
}
