/*
 * Four public string fields with no logic, all null until set.
 */
package com.elbera.communityclient.model;

public class bannerslist {

    public String banner_id ;
    public String photo ;
    public String title ;
    public String url ;
}
