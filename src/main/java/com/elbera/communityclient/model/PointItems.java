package com.elbera.communityclient.model;

import java.util.List;

/**
 * A points-mall product (price, points, stock in sku, chosen number), a points-mall order (status,
 * payment, address, product_list) or a sort/filter option (cate_id, title, icon). Which fields are
 * filled depends on the reply.
 */
public class PointItems {

    public String product_id;
    public String cate_id;
    public String title;
    public String icon;
    public String photo;
    public String info;
    /**
     * Numbers, unlike the other values: an absent one reads 0, so options and orders show 0 here.
     */
    public float jifen;
    public float price;
    public String sales;
    public String sku;
    public String orderby;
    public String freight;
    /**
     * How many of this product are in the points cart.
     */
    public int number;

    public String order_id;
    public String order_status;
    public String pay_status;
    public String pay_code;
    public String total_price;
    public String dateline;
    public String contact;
    public String addr;
    public String house;
    /**
     * Set on order entries; expect null on products and options.
     */
    public List<Product> product_list;
}
