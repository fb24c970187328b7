package com.elbera.communityclient.model;

import java.util.List;

/**
 * An order's progress page: its state, amounts, the shop or staff handling it and the log of
 * steps. Every value is a string.
 */
public class DataLog {

    public String order_id;
    public String order_status;
    public String order_status_label;
    public String order_status_warning;
    public String pay_status;
    public String comment_status;
    public String online_pay;
    public String pei_type;
    public String paotui_type;
    public String dateline;
    public String amount;
    public String order_youhui;
    public String first_youhui;
    public String hongbao;
    public String danbao_amount;
    public String jiesuan_price;
    public String jiesuan_amount;
    public String jifen_total;
    public String spend_number;
    public String lat;
    public String lng;
    /**
     * Either may be null, depending on who handles the order.
     */
    public Shop shop;
    public Staff staff;
    /**
     * The steps as the reply lists them; null when the reply has none.
     */
    public List<Logs> log;
}
