package com.elbera.communityclient.model;

import java.util.List;

/**
 * Bean-style holder for a shop listing: forty-three private fields, each with exactly one setter
 * and one getter that pass the value in or out with no checks or conversion. Forty-two fields are
 * strings and activity_list is a list of the nested ActivityListEntity type. Nothing validates or
 * defaults a value, so a getter returns null until its setter runs, and numeric-looking text must
 * be parsed by the caller.
 */
public class ShopItems {


    /**
     * Fields are private, so code outside this class reaches them only through the matching setX
     * and getX pair below.
     */
    private String shop_id;

    private String city_id;

    private String cate_id;

    private String title;

    private String banner;

    private String logo;

    private String addr;

    private String views;

    private String orders;

    private String comments;

    private String praise_num;

    /**
     * The three score fields are text; for example setScore("4.5") then
     * Float.parseFloat(getScore()) gives 4.5f, while null makes that parse throw
     * NullPointerException and an empty string throws NumberFormatException.
     */
    private String score;

    private String score_fuwu;

    private String score_kouwei;

    /**
     * Amount-style fields such as first_amount, min_amount, freight and pei_amount keep the exact
     * text given, so "5" and "5.00" stay different strings and compare unequal with equals.
     */
    private String first_amount;

    private String min_amount;

    private String freight;

    private String pei_amount;

    private String pei_distance;

    private String pei_type;

    private String pei_time;

    /**
     * yy_stime, yy_ltime and yy_xiuxi are plain strings; no code here parses or compares them, so
     * any format checks fall to the caller.
     */
    private String yy_stime;

    private String yy_ltime;

    private String yy_xiuxi;

    private String is_new;

    private String online_pay;

    private String info;

    private String delcare;

    private String verify_name;

    private String dateline;

    private String tmpl_type;

    private String phone;

    private String is_daofu;

    private String is_ziti;

    /**
     * lat and lng are separate strings; a caller needing coordinates must parse both, and setting
     * only one leaves the other null.
     */
    private String lat;

    private String lng;

    private String orderby;

    private String cate_title;

    private String freight_price;

    /**
     * The only non-string field; it stays null until setActivity_list runs, so callers iterating
     * it must check for null first.
     */
    private List<ActivityListEntity> activity_list;

    private String yysj_status;

    private String juli;

    private String juli_label;

    /**
     * Each setter is a single assignment: null, empty or duplicate values are stored as given and
     * replace whatever was there.
     */
    public void setShop_id(String shop_id) {
        this.shop_id = shop_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setPraise_num(String praise_num) {
        this.praise_num = praise_num;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setScore_fuwu(String score_fuwu) {
        this.score_fuwu = score_fuwu;
    }

    public void setScore_kouwei(String score_kouwei) {
        this.score_kouwei = score_kouwei;
    }

    public void setFirst_amount(String first_amount) {
        this.first_amount = first_amount;
    }

    /**
     * This min_amount is independent of the min_amount fields on ShopMenu and ShopMenuInfos; no
     * code in these classes copies one to another.
     */
    public void setMin_amount(String min_amount) {
        this.min_amount = min_amount;
    }

    public void setFreight(String freight) {
        this.freight = freight;
    }

    public void setPei_amount(String pei_amount) {
        this.pei_amount = pei_amount;
    }

    public void setPei_distance(String pei_distance) {
        this.pei_distance = pei_distance;
    }

    public void setPei_type(String pei_type) {
        this.pei_type = pei_type;
    }

    public void setPei_time(String pei_time) {
        this.pei_time = pei_time;
    }

    public void setYy_stime(String yy_stime) {
        this.yy_stime = yy_stime;
    }

    public void setYy_ltime(String yy_ltime) {
        this.yy_ltime = yy_ltime;
    }

    public void setYy_xiuxi(String yy_xiuxi) {
        this.yy_xiuxi = yy_xiuxi;
    }

    public void setIs_new(String is_new) {
        this.is_new = is_new;
    }

    public void setOnline_pay(String online_pay) {
        this.online_pay = online_pay;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setDelcare(String delcare) {
        this.delcare = delcare;
    }

    public void setVerify_name(String verify_name) {
        this.verify_name = verify_name;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public void setTmpl_type(String tmpl_type) {
        this.tmpl_type = tmpl_type;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setIs_daofu(String is_daofu) {
        this.is_daofu = is_daofu;
    }

    public void setIs_ziti(String is_ziti) {
        this.is_ziti = is_ziti;
    }

    /**
     * Setting lat does not touch lng; update both when a location changes so the pair stays
     * consistent.
     */
    public void setLat(String lat) {
        this.lat = lat;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public void setOrderby(String orderby) {
        this.orderby = orderby;
    }

    public void setCate_title(String cate_title) {
        this.cate_title = cate_title;
    }

    public void setFreight_price(String freight_price) {
        this.freight_price = freight_price;
    }

    public void setYysj_status(String yysj_status) {
        this.yysj_status = yysj_status;
    }

    public void setJuli(String juli) {
        this.juli = juli;
    }

    public void setJuli_label(String juli_label) {
        this.juli_label = juli_label;
    }

    /**
     * Stores the caller's list reference itself, so later adds or removes on that list by the
     * caller show up through getActivity_list.
     */
    public void setActivity_list(List<ActivityListEntity> activity_list) {
        this.activity_list = activity_list;
    }

    /**
     * Getters return the field directly; since strings are immutable, a returned string cannot
     * alter this object's state.
     */
    public String getShop_id() {
        return shop_id;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getCate_id() {
        return cate_id;
    }

    public String getTitle() {
        return title;
    }

    public String getBanner() {
        return banner;
    }

    public String getLogo() {
        return logo;
    }

    public String getAddr() {
        return addr;
    }

    public String getViews() {
        return views;
    }

    public String getOrders() {
        return orders;
    }

    public String getComments() {
        return comments;
    }

    public String getPraise_num() {
        return praise_num;
    }

    public String getScore() {
        return score;
    }

    public String getScore_fuwu() {
        return score_fuwu;
    }

    public String getScore_kouwei() {
        return score_kouwei;
    }

    public String getFirst_amount() {
        return first_amount;
    }

    public String getMin_amount() {
        return min_amount;
    }

    public String getFreight() {
        return freight;
    }

    public String getPei_amount() {
        return pei_amount;
    }

    public String getPei_distance() {
        return pei_distance;
    }

    public String getPei_type() {
        return pei_type;
    }

    public String getPei_time() {
        return pei_time;
    }

    public String getYy_stime() {
        return yy_stime;
    }

    public String getYy_ltime() {
        return yy_ltime;
    }

    public String getYy_xiuxi() {
        return yy_xiuxi;
    }

    public String getIs_new() {
        return is_new;
    }

    public String getOnline_pay() {
        return online_pay;
    }

    public String getInfo() {
        return info;
    }

    public String getDelcare() {
        return delcare;
    }

    public String getVerify_name() {
        return verify_name;
    }

    public String getDateline() {
        return dateline;
    }

    public String getTmpl_type() {
        return tmpl_type;
    }

    public String getPhone() {
        return phone;
    }

    public String getIs_daofu() {
        return is_daofu;
    }

    public String getIs_ziti() {
        return is_ziti;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public String getOrderby() {
        return orderby;
    }

    public String getCate_title() {
        return cate_title;
    }

    public String getFreight_price() {
        return freight_price;
    }

    public String getYysj_status() {
        return yysj_status;
    }

    public String getJuli() {
        return juli;
    }

    public String getJuli_label() {
        return juli_label;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through the result modify this
     * object's activity list.
     */
    public List<ActivityListEntity> getActivity_list() {
        return activity_list;
    }

    /**
     * Static nested type, so instances exist without an enclosing ShopItems; each carries only its
     * own first_amount string.
     */
    public static class ActivityListEntity {
        /**
         * Separate from the outer first_amount field: setting one never changes the other, so a
         * listing and each entry may hold different values.
         */
        private String first_amount;

        public void setFirst_amount(String first_amount) {
            this.first_amount = first_amount;
        }

        public String getFirst_amount() {
            return first_amount;
        }
    }



}
