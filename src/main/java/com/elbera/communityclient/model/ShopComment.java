/*
 * Serializable comment record of public strings plus a list of CommentPhoto entries. Serializing
 * it succeeds only if both the list and each CommentPhoto in it are serializable, since they are
 * written with the other fields.
 */
package com.elbera.communityclient.model;

import java.io.Serializable;
import java.util.List;

public class ShopComment implements  Serializable{


    public String face;
    public String nickname;
    public String comment_id;
    public String dateline;
    public String content;
    public String score;
    public String score_kouwei;
    public String score_fuwu;
    public String reply;
    public String reply_time;
    public List<CommentPhoto> photo;
    public String uid;
}
