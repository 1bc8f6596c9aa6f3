/*
 * Tests the theme screen reached from settings, against a LocalServer started for each test. The
 * list joins the default theme, installed theme packages and the server's themes. A palette
 * switches the app to a dark theme that survives a save and load, the list follows package add and
 * remove broadcasts, and a theme icon opens a preview pager that closes on a tap. Screens started
 * through start are kept in opened and destroyed in tearDown before the server stops. Theme
 * packages are faked in Robolectric's package manager with a receiver carrying the app-prefixed
 * meta-data flag and action.
 */
package net.bravidor.module.setting.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import example.appservice.LocalServer;

import net.bravidor.R;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.module.setting.SettingsFromLauncher;
import net.bravidor.netcommon.request.ServerBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class ThemeScreensTest {

    private static final String SUNSET = "net.bravidor.theme.sunset";
    private static final String OCEAN = "net.bravidor.theme.ocean";

    private LocalServer server;
    /**
     * Controllers of every screen started through start, so tearDown can take each one through
     * pause, stop and destroy.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The tests expect the server started on this directory to list Ocean, Forest and Night,
        // with Forest priced 0.99.
        server = LocalServer.start(new File(LocalServer.DEFAULT_DATA_DIR));
        // Set before any screen opens, the property points the server requests at this local
        // server; tearDown clears it.
        System.setProperty(ServerBase.PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Screens are destroyed before the server stops, so no screen outlives the server it
            // was pointed at.
            controller.pause().stop().destroy();
        }
        server.stop();
        System.clearProperty(ServerBase.PROPERTY);
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 250 rounds of idling plus a 20 ms sleep, about five seconds, give the server's
        // answer time to arrive and its posted work time to run. On timeout it returns quietly and
        // the caller's asserts fail.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** A theme package as a theme maker ships it: a receiver answering the app's theme action. */
    private static void installThemePackage(String packageName) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // The receiver's meta-data flag is the app's package name followed by ".theme", and its
        // filter action is the app's package name followed by ".THEME"; both take the app's own
        // package as prefix.
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName receiverName = new ComponentName(packageName, packageName + ".ThemeReceiver");
        ActivityInfo receiver = shadowOf(app.getPackageManager()).addReceiverIfNotPresent(receiverName);
        receiver.metaData = new Bundle();
        receiver.metaData.putBoolean(app.getPackageName() + ".theme", true);
        shadowOf(app.getPackageManager()).addOrUpdateReceiver(receiver);
        shadowOf(app.getPackageManager()).addIntentFilterForReceiver(receiverName,
                new IntentFilter(app.getPackageName() + ".THEME"));
    }

    private static void uninstallThemePackage(String packageName) {
        ComponentName receiverName = new ComponentName(packageName, packageName + ".ThemeReceiver");
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        // Removed in reverse order of installation: the filter, the receiver, then the package.
        packages.clearIntentFilterForReceiver(receiverName);
        packages.removeReceiver(receiverName);
        packages.removePackage(packageName);
    }

    private static void sendPackageBroadcast(String action, String packageName) {
        // The URI has scheme package and the package name as its part, as the system's package
        // broadcasts carry. Idling delivers it to the screen's receiver before the asserts run.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(action, Uri.fromParts("package", packageName, null)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private <A extends android.app.Activity> A start(Class<A> type, Intent intent) {
        // setup runs create, start, post-create, resume and visible, so the returned screen is
        // ready to tap.
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * From the app's start: the settings' root row 2 opens the display settings, whose row 202
     * starts the theme screen; it waits for the theme server's list.
     */
    private SettingThemeActivity openThemes() throws Exception {
        SettingActivity setting = SettingsFromLauncher.openCategory(SettingsFromLauncher.startMain(), 2, 2);
        // clickRow returns the intent that row 202 started, and the theme screen is built from it.
        Intent started = SettingsFromLauncher.clickRow(setting, 202);
        final SettingThemeActivity themes = start(SettingThemeActivity.class, started);
        // The test treats a null progressDialog as the server's list having arrived.
        idleUntil(() -> themes.progressDialog == null);
        layout(themes);
        return themes;
    }

    private static void layout(android.app.Activity activity) {
        View root = activity.getWindow().getDecorView();
        // 480 by 3000 exactly is tall enough for every row to be laid out as a child, so a child
        // index equals a row's position in the list.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 3000);
    }

    private static List<String> rowNames(SettingThemeActivity themes) {
        // Laid out again each time, since a broadcast or a click may have changed the rows since
        // the last pass.
        layout(themes);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < themes.mlist.getChildCount(); i++) {
            names.add(((TextView) themes.mlist.getChildAt(i).findViewById(R.id.theme_name)).getText().toString());
        }
        return names;
    }

    private static View row(SettingThemeActivity themes, String name) {
        int index = rowNames(themes).indexOf(name);
        // The message lists the names present, so a failure shows what the list held.
        assertTrue(name + " in " + rowNames(themes), index >= 0);
        return themes.mlist.getChildAt(index);
    }

    /** An installed row offers its palettes; a row of the server's themes offers its price instead. */
    private static boolean isInstalledRow(View row) {
        return row.findViewById(R.id.theme_palettes).getVisibility() == View.VISIBLE
                && row.findViewById(R.id.theme_price).getVisibility() == View.GONE;
    }

    @Test
    public void theListShowsTheDefaultTheInstalledAndTheServersThemes() throws Exception {
        // Installed before the screen opens, so it must be in the first list.
        installThemePackage(SUNSET);

        SettingThemeActivity themes = openThemes();

        String defaultName = themes.getString(R.string.theme_name);
        // Expected order: the default theme, the installed package shown under its package name,
        // then the server's themes; Ocean, Forest and Night are not installed here.
        assertEquals("[" + defaultName + ", " + SUNSET + ", Ocean, Forest, Night]", rowNames(themes).toString());
        assertTrue(isInstalledRow(row(themes, defaultName)) && isInstalledRow(row(themes, SUNSET)));
        assertFalse(isInstalledRow(row(themes, "Forest")));
        assertEquals("0.99", ((TextView) row(themes, "Forest").findViewById(R.id.theme_price)).getText().toString());
        // Drawn once: the section headers and the palette swatches paint themselves.
        themes.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 3000, Bitmap.Config.ARGB_8888)));
        // The message prints every request the server saw, so a failure shows which paths were
        // asked instead of the theme list.
        assertTrue(server.getRequests().toString(),
                server.getRequests().stream().anyMatch(r -> r.startsWith("/theme.appservice.example/api/theme/list")));
    }

    @Test
    public void aPaletteAppliesItsThemeToTheNextScreensAndOutlivesARestart() throws Exception {
        SettingThemeActivity themes = openThemes();
        assertFalse(ThemeManager.isDarkTheme());
        ViewGroup palettes = (ViewGroup) row(themes, themes.getString(R.string.theme_name)).findViewById(R.id.theme_palettes);
        // The default theme offers two palettes; index 1 is the dark one tapped below.
        assertEquals(2, palettes.getChildCount());

        palettes.getChildAt(1).performClick();
        // Idles a second of main-looper time so delayed work after the tap also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertTrue(ThemeManager.isDarkTheme());
        assertEquals(1, ThemeManager.getPaletteIndex());
        assertTrue(XPhoneActivity.finishPending);
        View firstRow = row(themes, themes.getString(R.string.theme_name));
        // 0xFF202020 is an opaque dark grey, the background the row gets once the dark palette
        // applies.
        assertEquals(0xFF202020, ((ColorDrawable) firstRow.getBackground()).getColor());

        // Saved as every screen saves them in onStop, then loaded as a fresh start loads them.
        DataPreferencesManager.save();
        // Putting the default package with palette 0 back makes the memory light, so only load can
        // restore the dark palette 1.
        ThemeManager.applyPackage(ThemeManager.getDefaultPackage(), 0);
        assertFalse(ThemeManager.isDarkTheme());
        DataPreferencesManager.load();
        assertTrue(ThemeManager.isDarkTheme());
        assertEquals(1, ThemeManager.getPaletteIndex());

        SettingThemeActivity next = openThemes();
        TypedValue light = new TypedValue();
        // isLightTheme resolves to 0, false, on the next screen, so screens opened after the
        // change start dark.
        next.getTheme().resolveAttribute(android.support.v7.appcompat.R.attr.isLightTheme, light, true);
        assertEquals(0, light.data);
    }

    @Test
    public void theListFollowsThemePackagesAddedAndRemoved() throws Exception {
        SettingThemeActivity themes = openThemes();
        // Ocean first appears as a server theme with a price, not as installed.
        assertFalse(isInstalledRow(row(themes, "Ocean")));

        installThemePackage(OCEAN);
        // Both steps are needed: the package manager must know the package, and the broadcast is
        // what the open screen reacts to.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_ADDED, OCEAN);
        assertTrue(isInstalledRow(row(themes, "Ocean")));

        uninstallThemePackage(OCEAN);
        // After removal, Ocean falls back to its server row with a price.
        sendPackageBroadcast(Intent.ACTION_PACKAGE_REMOVED, OCEAN);
        assertFalse(isInstalledRow(row(themes, "Ocean")));
    }

    @Test
    public void aThemesIconOpensItsPreviewPagerAndATapClosesIt() throws Exception {
        SettingThemeActivity themes = openThemes();

        row(themes, "Forest").findViewById(R.id.theme_icon).performClick();
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // Forest's preview carries three image URLs from the server.
        assertEquals(3, preview.getStringArrayListExtra("preview_url_list").size());

        ThemePreviewActivity pager = start(ThemePreviewActivity.class, preview);
        layout(pager);
        // The modulo accepts any start item that is a multiple of three, so the pager may begin
        // away from 0 as long as it shows the first preview.
        assertEquals(0, pager.mPager.getCurrentItem() % 3);
        assertTrue(pager.mPager.getChildCount() > 0);

        pager.mPager.getChildAt(0).performClick();
        assertTrue(pager.isFinishing());
    }
}
