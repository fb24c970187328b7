package com.elbera.communityclient.model;

/**
 * One line of an order: product, spec, count, prices, points and picture. Every value is a string
 * that callers parse.
 */
public class Product {

    public String product_id;
    public String spec_id;
    public String product_name;
    public String product_photo;
    /**
     * Parse before multiplying, e.g. number "2" and price "3.5" give 7.
     */
    public String product_number;
    public String product_price;
    public String product_jifen;
    public String package_price;
}
