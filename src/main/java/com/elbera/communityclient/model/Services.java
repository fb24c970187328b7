/*
 * Flat holder of fourteen public string fields with no methods; each stays null until a caller or
 * parser fills it.
 */
package com.elbera.communityclient.model;

public class Services {

    public String item_id;
    public String adv_id;
    public String thumb;
    public String link;
    public String title;
    public String cid;
    public String cate_name;
    public String color;
    public String cate_id;
    public String icon;
    public String activity;
    public String cate_type;
    public String cate_photo;
    public String cate_link;

}
