/*
 * One menu item: mostly strings, with price and package_price as floats, number as an int that
 * starts at 0, and an optional list of SpecialInfos.
 */
package com.elbera.communityclient.model;

import java.util.List;

public class ShopMenuInfos {



    public String product_id;
    public String shop_id;
    public String title;
    public float price;
    public String sales;
    public String photo;
    public String cate_id;
    public String min_amount;
    public String is_spec;
    public int number;
    public String skus;
    public List<SpecialInfos> specs;
    public String spec_id;
    public String sale_type;
    public String type;
    public float package_price;
}
