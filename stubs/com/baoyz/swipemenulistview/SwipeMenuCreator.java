/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
 * serves. Not the library's code: a small working swipe-menu list with only the members this app
 * calls.
 */
package com.baoyz.swipemenulistview;

/**
 * Fills the menu of a row when the list creates that row.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
