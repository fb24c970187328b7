package com.elbera.communityclient.activity;

/**
 * Plain holder that pairs a day label with its year-month-day date string.
 */
public class DaySet {
    public String day;//今天
    public String date;//年月日
}
