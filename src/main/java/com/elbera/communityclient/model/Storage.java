/*
 * Wraps a single list of ShopCache objects; the list is null until assigned.
 */
package com.elbera.communityclient.model;

import java.util.List;

public class Storage {

    public List<ShopCache> shopCache ;
}
