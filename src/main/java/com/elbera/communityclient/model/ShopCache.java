/*
 * Groups ShopMenu lists with a shop_id and running totals; StorageInfo persists it and Storage
 * lists it.
 */
package com.elbera.communityclient.model;

import java.util.List;

public class ShopCache {


    public List<ShopMenu> shopMenus;
    public List<Integer> enableList;
    public String shop_id;
    public int number;
    public float package_price;
    public String min_amount;
    public float totalprice;
}
