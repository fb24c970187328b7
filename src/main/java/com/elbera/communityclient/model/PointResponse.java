package com.elbera.communityclient.model;

import java.util.List;

/**
 * Server reply of the points mall, read by HttpUtil.postPoint. error is "0" on success, message
 * says why otherwise.
 */
public class PointResponse {

    /**
     * A string: test it against "0", not the number 0, and read data only then.
     */
    public String error;
    public String message;
    public PointData data;

    /**
     * The data of a points-mall reply. Which fields are filled depends on the request.
     */
    public static class PointData {
        public List<banners> banner_list;
        public List<Services> nav_list;
        public List<PointItems> items;
        public PointItems order;
        public Detail detail;
        public String trade_no;
        public String amount;
    }
}
