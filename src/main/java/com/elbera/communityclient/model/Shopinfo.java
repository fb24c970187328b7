/*
 * Shop record that ShopIdInfos saves to Hawk; its two string lists start as empty ArrayLists, so
 * they are non-null on a new instance, while the other strings start null.
 */
package com.elbera.communityclient.model;

import java.util.ArrayList;
import java.util.List;

public class Shopinfo {

    public String shop_id;
    public String title;
    public String lat;
    public String lng;
    public String phone;
    public String contact;
    public String mobile;
    public String tixian_percent;
    public String zhuohao_id;
    public String zhuohao_cate_title;
    public List<String> waimai_shopid = new ArrayList<>();
    public List<String> market_shopid = new ArrayList<>();
}
