package com.elbera.communityclient.model;

/**
 * One line of the scrolling notice board on the home page: its position, its text and the page
 * it opens.
 */
public class News {

    private int id;
    private String title;
    /**
     * Null until setLink; the constructor sets only id and title.
     */
    private String link;

    public News(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
