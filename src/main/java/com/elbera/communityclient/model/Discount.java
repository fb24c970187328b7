package com.elbera.communityclient.model;

/**
 * One "spend m, save d" rule of a shop's pay-the-bill discount. Both are amounts as strings.
 */
public class Discount {

    /**
     * Example: m "100" and d "10" mean spend 100, save 10.
     */
    public String m;
    public String d;
}
