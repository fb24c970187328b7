/*
 * Carries the title, text, link and picture of one share in private fields with plain getters and
 * setters. Nothing is checked or defaulted, so a field never set reads back as null.
 */
package com.elbera.communityclient.model;

/**
 * What the share dialog hands to a share platform: title, text, link and picture.
 */
public class ShareModel {

    private String title;
    private String text;
    private String url;
    private String imageUrl;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
