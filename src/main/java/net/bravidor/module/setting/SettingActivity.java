package net.bravidor.module.setting;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.base.BasePresenter;

/**
 * Settings screen for one category, given by the extra setting_type (0, the root list, when
 * missing; the other values are SettingPresenter's categories). For now it reads the category and
 * holds the members SettingItemHelper and SettingPresenter call; the rows and the dialogs come
 * with the settings screen later, so those members do nothing yet.
 */
public class SettingActivity extends BaseActivity<BasePresenter> {
    /**
     * Which screen a launcher shortcut opens.
     */
    public enum LaunchTarget {
        PHONE,
        CONTACTS,
        FAVORITES
    }

    private int settingType;

    @Override
    protected int getLayoutId() {
        return R.layout.setting_layout;
    }

    @Override
    protected void init() {
        settingType = getIntent().getIntExtra("setting_type", 0);
    }

    /**
     * Called by the restore task once the restored preferences are loaded. The screen is built
     * anew, so it shows the restored values and theme.
     */
    public void onRestoreFinished() {
        recreate();
    }

    public void showOptionDialog(int item, Enum<?> current) {
    }

    public void showCallConfirmDialog() {
    }

    public void showSearchFieldsDialog() {
    }

    public void createShortcut(LaunchTarget target) {
    }

    public void backupSettings() {
    }

    public void restoreSettings() {
    }

    public void showOpenSourceLicenses() {
    }
}
