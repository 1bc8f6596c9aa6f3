/*
 * Marker interface adding nothing to ViewPager's page change listener.
 */
package net.bravidor.module.assistant.Flipper;

import android.support.v4.view.ViewPager;

public interface AdPageChangeListener extends ViewPager.OnPageChangeListener {
}
