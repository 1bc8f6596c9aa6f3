/*
 * Screen side of the settings module, given the ordered row ids to display.
 */
package net.bravidor.module.setting;

import java.util.ArrayList;

import net.bravidor.base.IView;

/**
 * Implemented by the settings screen. It receives the row ids of its category, in display order.
 */
public interface SettingView extends IView {
    void showItems(ArrayList<Integer> items);
}
