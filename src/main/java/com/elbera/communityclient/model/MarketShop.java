package com.elbera.communityclient.model;

import java.util.HashMap;

/**
 * Market cart of one shop: chosen count per product key.
 */
public class MarketShop {

    /**
     * Boxed counts: get on a missing key returns null, and unboxing that throws.
     */
    public HashMap<String, Integer> maps;
}
