package net.bravidor.module.contacts.contact.library;

import android.view.View;
import android.view.ViewConfiguration;

import net.bravidor.settings.Settings2.TapAction;

/**
 * A row's click listener that tells a tap from a double tap. While the row has a double-tap
 * action, a tap waits for the double-tap timeout and a second tap within it runs the double tap
 * instead; without one a tap runs at once.
 */
public abstract class DoubleTapListener implements View.OnClickListener {
    private Runnable pendingTap;

    /** The settings' action for a tap, or for a double tap. */
    protected abstract TapAction getAction(boolean doubleTap);

    protected abstract void onTap(TapAction action);

    @Override
    public void onClick(View v) {
        if (pendingTap != null) {
            v.removeCallbacks(pendingTap);
            pendingTap = null;
            onTap(getAction(true));
        } else if (getAction(true) == TapAction.NONE) {
            onTap(getAction(false));
        } else {
            pendingTap = new Runnable() {
                @Override
                public void run() {
                    pendingTap = null;
                    onTap(getAction(false));
                }
            };
            v.postDelayed(pendingTap, ViewConfiguration.getDoubleTapTimeout());
        }
    }
}
