package com.elbera.communityclient.model;

import java.io.Serializable;

/**
 * One photo of a comment, as a path under Api.IMAGE_ADDRESS.
 */
public class CommentPhoto implements Serializable {

    /**
     * A relative path; it is loaded from Api.IMAGE_ADDRESS + photo.
     */
    public String photo;
}
