/*
 * One int id defaulting to 0 and three strings defaulting to null.
 */
package com.elbera.communityclient.model;

public class banners  {

    public int adv_id;
    public String thumb;
    public String link;
    public String title;
}
