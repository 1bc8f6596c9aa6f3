package net.bravidor.module.contacts.contact.library;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one side's swipe menu, in the order they were added. The left menu's items are
 * laid out from the row's left edge, the right menu's end at the row's right edge.
 */
public class SwipeMenu {
    private final List<ContactDrawableBuilder> items = new ArrayList<>();

    public void addMenuItem(ContactDrawableBuilder item) {
        items.add(item);
    }

    List<ContactDrawableBuilder> getMenuItems() {
        return items;
    }

    /**
     * The sum of the item widths; 0 for an empty menu, which cannot be swiped open.
     */
    int getWidth() {
        int width = 0;
        for (ContactDrawableBuilder item : items) {
            width += item.getWidth();
        }
        return width;
    }
}
