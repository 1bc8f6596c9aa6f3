package net.bravidor.module.contacts.contact.library;

/**
 * Builds the swipe menus of one row. SwipeMenuRecyclerView calls it once per row view type; the
 * left menu shows when a row is swiped to the right, the right menu when it is swiped to the left.
 * A menu left empty means the row cannot be swiped that way.
 */
public abstract class ContactRenderer {

    public abstract void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType);
}
