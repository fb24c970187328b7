package com.elbera.communityclient.model;

/**
 * The type-specific part of an order: group-buy line, delivery, errand (type "buy", "song",
 * "paidui", ... with its o_ pick-up address) or repair amounts. Amounts are strings that callers
 * parse.
 */
public class Details {

    /**
     * Decides which fields below are filled, e.g. "buy", "song" or "paidui"; o_time to o_house
     * belong to the errand's pick-up side.
     */
    public String type;
    public String tuan_id;
    public String tuan_number;
    public String tuan_price;
    public String ltime;
    public String spend_number;
    public String pei_time;
    public String freight;
    public String package_price;
    public String fuwu_time;
    public String time;
    public String contact;
    public String mobile;
    public String addr;
    public String o_time;
    public String o_contact;
    public String o_addr;
    public String o_house;
    public String paotui_amount;
    public String danbao_amount;
    public String jiesuan_price;
    public String jiesuan_amount;
}
