/*
 * One group of ShopMenuInfos items with shop-level totals; ShopMenuCaches persists it and
 * ShopCache holds lists of it.
 */
package com.elbera.communityclient.model;

import java.util.List;

public class ShopMenu {


    public List<ShopMenuInfos> menuList;
    public float package_price;
    public String min_amount;
    public int number;
    public String title;
    public int cate_id;
    public String shop_id;
    public String type;
    public float totalprice;
}
