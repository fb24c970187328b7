package com.elbera.communityclient.model;

/**
 * One photo of an order or a comment, as a path under Api.IMAGE_ADDRESS.
 */
public class Photos {

    /**
     * A path only; prefix Api.IMAGE_ADDRESS before loading it.
     */
    public String photo;
}
