/*
 * Serializable order record made only of public string fields, with no behaviour. Every field is a
 * String, so Java serialization of the object works as is; adding a field of a non-serializable
 * type would make serialization throw NotSerializableException.
 */
package com.elbera.communityclient.model;

import java.io.Serializable;

public class RunOrder implements Serializable {


    public String icon;
    public String tuan_title;
    public String tuan_number;
    public String tuan_photo;
    public String tuan_price;
    public String order_id;
    public String time;
    public String cate_title;
    public String cate_icon;
    public String addr;
    public String product_number;
    public String mobile;
    public String o_house;
    public String o_time;
    public String o_addr;
    public String o_contact;
    public String o_mobile;
    public String house;
    public String jiesuan_price;
    public String type;
    public String paotui_amount;
    public String danbao_amount;
    public String jiesuan_amount;
}
