package com.elbera.communityclient.model;

import java.util.HashMap;

/**
 * Points-mall cart: chosen count per product id, and the running number, price and points.
 */
public class FoundGoods {

    public HashMap<String, Integer> maps;
    public int number;
    /**
     * Float sums drift: adding 0.1 ten times does not give exactly 1.
     */
    public float totalprice;
    public float jifen;
}
