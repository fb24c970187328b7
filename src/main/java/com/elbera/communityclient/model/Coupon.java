package com.elbera.communityclient.model;

/**
 * Group-buy ticket: its code, how many it is worth and its status ("0" unused, "-1" expired).
 */
public class Coupon {

    public String number;
    public String count;
    /**
     * status is text; compare it with "0" and "-1" as strings, not as numbers.
     */
    public String status;
}
