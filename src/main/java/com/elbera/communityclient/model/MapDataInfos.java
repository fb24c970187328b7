package com.elbera.communityclient.model;

import java.util.List;

/**
 * The data of a map reply: the staff to mark on the map.
 */
public class MapDataInfos {

    /**
     * Null when the reply has no staff list; check before looping.
     */
    public List<Staff> items;
}
