package com.elbera.communityclient.model;

/**
 * One step of an order's progress: who did it (from: "shop", "staff", "payment", ...), what was
 * done and when.
 */
public class Logs {

    /**
     * Names the actor, e.g. "shop", "staff" or "payment".
     */
    public String from;
    public String log;
    public String mobile;
    public String dateline;
}
