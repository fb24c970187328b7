package com.elbera.communityclient.model;

/**
 * An order in the all-orders list. from names its kind ("waimai", "paotui", "tuan", "house", ...),
 * and order holds its kind-specific part. Every value is a string.
 */
public class AllOrder {

    public String order_id;
    public String from;
    /**
     * Statuses, flags and amounts are strings; compare them as text such as "0", or parse them
     * before arithmetic.
     */
    public String order_status;
    public String order_status_label;
    public String pay_status;
    public String comment_status;
    public String online_pay;
    public String dateline;
    public String intro;
    public String addr;
    public String amount;
    public String total_price;
    public String order_youhui;
    public String first_youhui;
    public String hongbao;
    public String jifen;
    public String shop_title;
    public String shop_logo;
    public Shop shop;
    public WaiMai waimai_title;
    public WaiMai waimai_logo;
    /**
     * Which fields are set here depends on from.
     */
    public RunOrder order;
}
