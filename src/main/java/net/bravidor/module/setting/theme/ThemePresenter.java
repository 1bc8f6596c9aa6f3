/*
 * Merges themes loaded through ThemeBusiness with the theme packages ThemeManager reports as
 * installed, and pushes the result to the settings view. init shows a loading message, starts the
 * load and registers a package broadcast receiver, and release2 unregisters that receiver, so the
 * two calls must be paired. Each refresh rebuilds displayedThemes and removedThemes and hands both
 * to the view. displayedThemes holds the built-in default followed by one entry per installed
 * theme, and removedThemes holds remote entries with no installed match. applyTheme applies a
 * package on a delayed main-thread run and ignores new calls while one is still pending.
 */
package net.bravidor.module.setting.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.dalneno.common.task.TaskCallback;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.bravidor.R;
import net.bravidor.base.BasePresenter;
import net.bravidor.engine.theme.ThemeItem;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.engine.theme.ThemeManager.ThemePackage;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.utils.AppUtils;

public class ThemePresenter extends BasePresenter<ThemeView> {

    private List<ThemeItem> remoteThemes = new ArrayList<ThemeItem>();
    /**
     * Static, so every presenter instance shares the list from the latest refresh; findTheme
     * searches it.
     */
    private static ArrayList<ThemePackage> installedThemes = new ArrayList<ThemePackage>();
    private PackageChangeReceiver packageReceiver = new PackageChangeReceiver();
    private ArrayList<ThemeItem> displayedThemes = new ArrayList<ThemeItem>();
    /**
     * Remote themes whose package is not installed; rebuilt from scratch on each refresh.
     */
    private ArrayList<ThemeItem> removedThemes = new ArrayList<ThemeItem>();
    private ThemeBusiness themeBusiness;

    public ThemePresenter(Context context, ThemeView view) {
        super(context, view);
        themeBusiness = ThemeBusiness.getInstance();
    }

    /**
     * The empty packageName marks the built-in theme; findTheme maps an empty name to
     * ThemeManager.getDefaultPackage.
     */
    private ThemeItem createDefaultTheme() {

        ThemeItem themeItem = new ThemeItem();
        themeItem.packageName = "";
        themeItem.themeName = mContext.getString(R.string.theme_name);
        themeItem.author = mContext.getString(R.string.theme_developer_bravidor);
        return themeItem;
    }

    private class PackageChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs for any package added, changed, replaced or removed, not only theme packages,
            // so every such event triggers a full rebuild.
            refreshThemes();
            iView.showThemes(displayedThemes, removedThemes);
        }
    }

    private void refreshThemes() {
        installedThemes = ThemeManager.getInstalledThemes();

        // Work on a copy so matched remote items can be removed without touching remoteThemes;
        // what is left afterwards is the not-installed set.
        List<ThemeItem> tempThemes = new ArrayList<ThemeItem>();
        tempThemes.addAll(remoteThemes);

        displayedThemes.clear();
        removedThemes.clear();

        displayedThemes.add(createDefaultTheme());

        for (ThemePackage installedTheme : installedThemes) {
            boolean isInCloudTheme = false;
            ThemeItem cloudtheme = null;
            Iterator iterator = tempThemes.iterator();
            while (iterator.hasNext()) {
                ThemeItem cloudItem = (ThemeItem) iterator.next();
                // TextUtils.equals also counts two null package names as a match.
                if (TextUtils.equals(installedTheme.getPackageName(), cloudItem.packageName)) {
                    cloudtheme = cloudItem;
                    isInCloudTheme = true;
                    break;
                }
            }
            // e.g. remote {A,B} and installed {B,C} give displayed [default, remote B, C built
            // from its package] and removed {A}.
            if (isInCloudTheme) {
                // Removing the match lets each remote item pair with at most one installed
                // package.
                tempThemes.remove(cloudtheme);
                displayedThemes.add(cloudtheme);
            } else {
                ThemeItem themeItem = new ThemeItem();
                themeItem.themeName = installedTheme.getName();
                themeItem.packageName = installedTheme.getPackageName();
                themeItem.author = installedTheme.getDeveloper();
                themeItem.iconDrawable = installedTheme.getPreview();
                displayedThemes.add(themeItem);
            }
        }

        // Remote themes that are not installed
        for (ThemeItem cloudtheme : tempThemes) {
            removedThemes.add(cloudtheme);
        }
    }

    @Override
    public void init() {
        super.init();

        iView.showMessage(mContext.getString(R.string.net_loading));
        themeBusiness.loadThemes(new TaskCallback<List<ThemeItem>>() {
            @Override
            public void onSuccess(List<ThemeItem> themes) {

                // The callback's list replaces the remote list, and the merge with installed
                // packages runs before the view is updated.
                remoteThemes = themes;
                refreshThemes();
                iView.showThemes(displayedThemes, removedThemes);
                iView.hideLoading();
            }

            @Override
            public void onFailed(Exception e) {
                // On failure the screen still shows the default and the installed themes, with
                // nothing in the removed list.
                remoteThemes.clear();
                refreshThemes();

                iView.showThemes(displayedThemes, removedThemes);
                iView.hideLoading();
            }
        });


        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as data, so without this scheme the filter would
        // match none of them.
        filter.addDataScheme("package");
        mContext.registerReceiver(packageReceiver, filter);
    }

    /**
     * Looks up the installed list from the last refresh; packageName must not be null. An empty
     * name with no match returns the default package; any other miss returns null.
     */
    public ThemePackage findTheme(String packageName) {
        for (ThemePackage tp : installedThemes) {
            if (packageName.equals(tp.getPackageName()))
                return tp;
        }

        ThemePackage themePackage = null;
        if (TextUtils.isEmpty(packageName)) {
            themePackage = ThemeManager.getDefaultPackage();
        }
        return themePackage;
    }

    public void release2() {
        mContext.unregisterReceiver(packageReceiver);
    }

    /**
     * Set while an apply is pending, so repeated calls before the runnable finishes are dropped.
     */
    boolean applying = false;

    public void applyTheme(final ThemePackage theme, final int paletteIndex) {
        if (applying)
            return;

        applying = true;
        iView.showMessage(mContext.getString(R.string.message_please_wait));
        // The work runs later through runOnMainThread with a 1000 delay argument, after the wait
        // message is shown; applying is cleared only at the end of the runnable.
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                ThemeManager.applyPackage(theme, paletteIndex);
                iView.onThemeApplied();
                // Raises the static finishPending flag on XPhoneActivity once the package is
                // applied.
                XPhoneActivity.finishPending = true;
                iView.hideLoading();
                applying = false;
            }
        }, 1000);
    }
}
