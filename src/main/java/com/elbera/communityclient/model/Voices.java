/*
 * Five public string fields, null by default, with no behaviour.
 */
package com.elbera.communityclient.model;

public class Voices {

    public String order_id;
    public String voice_id;
    public String voice;
    public String dateline;
    public String voice_time;
}
