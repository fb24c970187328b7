/*
 * Public, mutable data holder whose thirty-six fields are all strings, including ones that look
 * numeric such as lat, lng, score and money. Nothing here parses or checks them, so readers must
 * convert the text themselves and handle null or non-numeric values.
 */
package com.elbera.communityclient.model;

public class Shop {

    public String shop_id;
    public String city_id;
    public String area_id;
    public String business_id;
    public String cate_id;
    public String closed;
    public String dateline;
    public String title;
    public String addr;
    /**
     * Coordinates stay strings, so a parse such as Double.parseDouble on a null lat throws
     * NullPointerException in the caller.
     */
    public String lat;
    public String lng;
    public String clientip;
    public String phone;
    public String contact;
    public String mobile;
    public String audit;
    public String score;
    public String photo;
    public String thumb;
    public String logo;
    public String banner;
    public String cate_title;
    public String cate_name;
    public String money;
    public String have_waimai;
    public String have_tuan;
    public String have_quan;
    public String have_maidan;
    public String total_money;
    public String tixian_money;
    public String tixian_percent;
    public String comments;
    public String avg_amount;
    public String city_name;
    public String passwd;
    public String juli;

}
