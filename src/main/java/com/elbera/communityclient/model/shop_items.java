/*
 * Pairs an int count with items stored as one string, not a list; the count defaults to 0.
 */
package com.elbera.communityclient.model;

public class shop_items  {

    public int total_count;
    public String items;
}
