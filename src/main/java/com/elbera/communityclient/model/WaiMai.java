/*
 * Seven public string fields with no logic; each stays null until set.
 */
package com.elbera.communityclient.model;

public class WaiMai {

    public String shop_id;
    public String title;
    public String dateline;
    public String logo;
    public String addr;
    public String tmpl_type;
    public String pei_time;
}
