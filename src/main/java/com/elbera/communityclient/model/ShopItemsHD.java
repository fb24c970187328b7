/*
 * Holds three public string fields with no logic; all start null.
 */
package com.elbera.communityclient.model;

public class ShopItemsHD {

    public String title;
    public String color;
    public String activity;
}
