package com.elbera.communityclient.model;

/**
 * Comment counts of a master: a good, b middling, c bad, i all.
 */
public class Count {

    public String a;
    public String b;
    public String c;
    /**
     * All counts are strings; parse them before adding them or showing shares.
     */
    public String i;
}
