/*
 * Callback that BlackListStore invokes on the main thread after its block list changes.
 */
package net.bravidor.blacklist;

public interface BlackListListener {
    public void onBlackListChange();
}
