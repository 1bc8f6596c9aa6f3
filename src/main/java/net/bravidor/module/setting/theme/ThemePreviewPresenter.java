/*
 * Passes its context and view to BasePresenter and adds no behaviour of its own.
 */
package net.bravidor.module.setting.theme;

import android.content.Context;

import net.bravidor.base.BasePresenter;
import net.bravidor.base.IView;

public class ThemePreviewPresenter extends BasePresenter {

    public ThemePreviewPresenter(Context context, IView view) {
        super(context, view);
    }
}
