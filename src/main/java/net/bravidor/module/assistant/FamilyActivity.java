/*
 * Displays a static about screen: the layout from getLayoutId with a themed toolbar background and
 * the about title.
 */
package net.bravidor.module.assistant;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.utils.TitleBarHelper;

/**
 * "About dorado" (click action 29): the maker and its family of apps, from the app's own texts.
 */
public class FamilyActivity extends BaseActivity {

    @Override
    protected void init() {
        // The layout from getLayoutId must contain R.id.Toolbar_main, or this lookup yields null.
        findViewById(R.id.Toolbar_main).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        TitleBarHelper.setTitle(this, R.string.about_dorado);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_family;
    }
}
