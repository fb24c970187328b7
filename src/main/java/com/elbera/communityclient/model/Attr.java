package com.elbera.communityclient.model;

import java.io.Serializable;

/**
 * One service a repair or housekeeping master offers: its category, picture, price per unit and
 * starting fee.
 */
public class Attr implements Serializable {

    public String cate_id;
    public String cate_title;
    public String title;
    public String icon;
    public String photo;
    public String info;
    /**
     * price, unit and start are strings and have to be parsed before any sum.
     */
    public String price;
    public String unit;
    public String start;
}
