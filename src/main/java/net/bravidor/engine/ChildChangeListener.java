package net.bravidor.engine;

/**
 * Implement this interface to handle changes in tasks hierarchy.
 */
public interface ChildChangeListener {

    /**
     * Called with the task just added to the hierarchy.
     */
    void onChildAdded(ListenableTask<?, ?, ?> child);

    /**
     * Called with the task just removed from the hierarchy.
     */
    void onChildRemoved(ListenableTask<?, ?, ?> child);

}
