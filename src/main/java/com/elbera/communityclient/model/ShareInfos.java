/*
 * Holds four public strings with no logic; share_url alone defaults to an empty string instead of
 * null.
 */
package com.elbera.communityclient.model;

public class ShareInfos {

    public String share_title;
    public String share_content;
    public String share_photo;
    public String share_url = "";

}
