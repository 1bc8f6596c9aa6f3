/*
 * Callback that takes inserted text and reports the current selection start.
 */
package net.bravidor.module.calllogs.dialpad;

public interface T9Listener {
    void insertText(String str, int i);

    int getSelectionStart();
}
