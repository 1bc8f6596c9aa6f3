package net.bravidor.module.calllogs;

/**
 * Adapter of the call-log list, which mixes call groups and assistant items. Each row item tells
 * its own view type: a call group answers -1, an assistant item the type given by its card.
 */
public class CalllogAdapter {

    /**
     * A row of the call-log list that knows its view type.
     */
    public interface ViewTypeItem {
        int getViewType();
    }
}
