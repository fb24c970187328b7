/*
 * Serializable record of nineteen public string fields with no behaviour. Because every field is a
 * String, Java serialization needs nothing more; values such as money or lat must be parsed by
 * whoever reads them.
 */
package com.elbera.communityclient.model;

import java.io.Serializable;

public class Staff implements Serializable{

    public String staff_id;
    public String name;
    public String face;
    public String mobile;
    public String time;
    public String updatetime;
    public String money;
    public String lng;
    public String lat;
    public String from;
    public String total_money;
    public String tixian_money;
    public String tixian_percent;
    public String city_id;
    public String orders;
    public String tuan_label;
    public String quan_label;
    public String maidan_label;
    public String danbao_amount;
}
