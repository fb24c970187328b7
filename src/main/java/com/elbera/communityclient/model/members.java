/*
 * An int uid defaulting to 0 plus two strings defaulting to null.
 */
package com.elbera.communityclient.model;

public class members  {

    public int uid;
    public String nickname;
    public String face;
}
