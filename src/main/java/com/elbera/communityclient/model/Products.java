/*
 * Plain data holder for a product record, with public mutable fields and no behaviour. Most values
 * are strings, while price and package_price are floats and orderby, orders, parent_id and cate_id
 * are ints. Through child it holds further Products, and through specs it holds SpecialInfos
 * entries, so one record can head a tree.
 */
package com.elbera.communityclient.model;

import java.util.List;

public class Products {

    public String product_id;
    public String shop_id;
    public String business_id;
    public String order_id;
    public String city_id;
    public String area_id;
    public String closed;
    public String dateline;
    public String product_name;
    public String product_number;
    public String is_spec;
    public String spec_id;
    public String product_price;
    /**
     * price is a float while product_price is text; nothing here derives one from the other, so
     * the two can disagree.
     */
    public float price;
    public String sales;
    public int orderby;
    public int orders;
    public int parent_id;
    public String info;
    public String amount;
    public String business_name;
    public String product_photo;
    public String sale_sku;
    public String sale_type;
    public String sale_count;
    public String intro;
    public String photo;
    /**
     * Children have this same type, so the tree can nest to any depth; the list is null unless
     * assigned, so check it before iterating.
     */
    public List<Products> child;
    public String pid;
    public String icon;
    public String title;
    public int cate_id;
    public List<SpecialInfos> specs;
    public String type;
    public float package_price;
    public String spec;
    public String start;
    public String unit;


}
