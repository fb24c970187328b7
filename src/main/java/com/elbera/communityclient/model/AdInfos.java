package com.elbera.communityclient.model;

import java.io.Serializable;

/**
 * One splash-screen advert: its picture and the web page it links to.
 */
public class AdInfos implements Serializable {

    /**
     * Serializable so it can travel inside Data, which is stored and passed whole.
     */
    public String thumb;
    public String link;
}
