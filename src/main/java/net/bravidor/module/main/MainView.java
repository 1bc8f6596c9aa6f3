/*
 * Callbacks for a full rebuild refresh and a saved ringtone.
 */
package net.bravidor.module.main;

import net.bravidor.base.IView;

public interface MainView extends IView {
    void refresh();
    void onRingtoneSaved();
}
