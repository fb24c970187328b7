package com.elbera.communityclient.model;

import java.util.List;

/**
 * A comment on an order, or a shop's comment summary (score total and count). Scores are strings
 * that callers parse.
 */
public class Comment {

    public String content;
    public String reply;
    /**
     * In a shop summary this is the score total; divide it by count for the average. For example,
     * "45" and "10" give 4.5.
     */
    public String score;
    public String score_fuwu;
    public String score_kouwei;
    public String count;
    public List<Photos> photo;
    public Shop shop;
    public Staff staff;
}
