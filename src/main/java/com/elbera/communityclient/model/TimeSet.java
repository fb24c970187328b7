/*
 * Holds two public string lists, both null until assigned; no logic.
 */
package com.elbera.communityclient.model;

import java.util.List;

public class TimeSet {

    public List<String> nomal_time ;
    public List<String> set_time ;
}
