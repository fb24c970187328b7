package com.baoyz.swipemenulistview;

/**
 * Stand-in for baoyz's SwipeMenuCreator (SwipeMenuListView is not served on Maven Central): fills
 * the menu of each list row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
