/*
 * Callbacks that ThemePresenter drives while loading, refreshing and applying themes.
 */
package net.bravidor.module.setting.theme;

import java.util.ArrayList;

import net.bravidor.base.IView;
import net.bravidor.engine.theme.ThemeItem;

public interface ThemeView extends IView {

    /**
     * Receives the installed-or-default list and the remote-only list after every refresh.
     */
    public void showThemes(ArrayList<ThemeItem> displayedThemes, ArrayList<ThemeItem> removedThemes);

    public void showMessage(String message);

    public void hideLoading();

    public void onThemeApplied();
}
