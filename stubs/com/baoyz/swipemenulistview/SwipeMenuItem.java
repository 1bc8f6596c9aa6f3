/*
 * Stand-in for the SwipeMenuListView library (com.baoyz.swipemenulistview), which no registry
 * serves. Not the library's code: a small working swipe-menu list with only the members this app
 * calls.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One menu item: a width in pixels and an optional icon drawn centred. An item without an icon is
 * an empty, still clickable, gap.
 */
public class SwipeMenuItem {
    private final Context context;
    private int width;
    private Drawable icon;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    Context getContext() {
        return context;
    }

    int getWidth() {
        return width;
    }

    Drawable getIcon() {
        return icon;
    }
}
