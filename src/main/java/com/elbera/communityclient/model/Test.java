/*
 * Pairs two public strings, both set by the constructor and writable afterwards.
 */
package com.elbera.communityclient.model;

public class Test {

    public Test(String type, String num) {
        this.type = type;
        this.num = num;
    }

    public String type;
    public String num;
}
