package com.elbera.communityclient.model;

/**
 * A group buy or coupon listed under a shop's detail. Sales counts are strings that callers parse.
 */
public class DetialChildrens {

    public String tuan_id;
    public String title;
    public String photo;
    public String price;
    public String market_price;
    public String sales;
    /**
     * A separate count from sales; both are strings to parse.
     */
    public String virtual_sales;
}
