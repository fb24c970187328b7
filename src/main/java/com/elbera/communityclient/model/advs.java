/*
 * Two int ids default to 0 and three strings to null; no logic.
 */
package com.elbera.communityclient.model;

public class advs  {

    public int adv_id;
    public int item_id;
    public String thumb;
    public String link;
    public String title;
}
