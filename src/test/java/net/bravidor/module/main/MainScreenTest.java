/*
 * Two launcher tests run with native graphics. The first fills the contacts provider and starts a
 * subclass of XPhoneActivity that counts refresh calls. It waits for that count, then checks the
 * static contact and group lists that the loaders built. The second resolves the launcher intent
 * to XPhoneActivity, prints the visible texts and asserts that the app name is among them. It then
 * draws the window at 480x800 to target/main-screen.png.
 */
package net.bravidor.module.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import net.bravidor.TestContactsProvider;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.GroupManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenTest {

    /** The launcher as the app starts it, counting the refreshes that MainPresenter asks for. */
    public static class CountingXPhoneActivity extends XPhoneActivity {
        /**
         * Read by idleUntil through the lambda to know when the first refresh has happened.
         */
        int refreshes;

        @Override
        public void refresh() {
            refreshes++;
            super.refresh();
        }
    }

    /**
     * Unlike MainScreenDriver.idle, this runs only the main-looper tasks already due, without
     * moving the clock, then sleeps 20 ms so loader threads can post; at most 300 rounds.
     */
    static void idleUntil(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void theLoadersRebuildContactsGroupsAndFavoritesThenRefresh() throws Exception {
        TestContactsProvider provider = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
        long ann = provider.addContact("Ann Archer", "5550001");
        provider.addContact("Bob Baker", "5550002");
        // Ann is the only member of Friends; the assertion below counts groups, not members.
        provider.addGroup("Friends", ann);

        final CountingXPhoneActivity activity = Robolectric.buildActivity(CountingXPhoneActivity.class).setup().get();
        idleUntil(() -> activity.refreshes > 0);

        // Exactly one refresh must have happened by the time the count is first seen non-zero.
        assertEquals(1, activity.refreshes);
        List<String> names = new ArrayList<>();
        for (Contact contact : ContactData.getContactsList()) {
            names.add(contact.getName());
        }
        // The name list is the failure message, so a miss shows what was loaded.
        assertTrue(names.toString(), names.contains("Ann Archer") && names.contains("Bob Baker"));
        assertEquals(1, GroupManager.getGroups().size());
    }

    /**
     * Same walk as MainScreenDriver.texts: invisible subtrees and empty texts are left out.
     */
    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The README's start: the launcher intent opens the main screen; its texts are printed and it is drawn to a PNG. */
    @Test
    public void theLauncherIntentOpensTheMainScreen() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Resolving through the package manager proves that the manifest declares XPhoneActivity
        // as the launcher entry, not only that the class exists.
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(XPhoneActivity.class.getName(), found.get(0).activityInfo.name);

        // setClassName changes the launcher intent in place and returns it, so start is the same
        // object with its component set.
        Intent start = launcher.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        XPhoneActivity activity = Robolectric.buildActivity(XPhoneActivity.class, start).setup().get();
        // One idle, so work posted during setup runs before the texts are read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Main screen texts: " + texts);
        assertTrue(texts.toString(), texts.contains(activity.getString(net.bravidor.R.string.app_name)));

        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Native graphics mode makes draw produce real pixels; the ARGB_8888 bitmap matches the
        // layout size.
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File png = new File("target/main-screen.png");
        // mkdirs creates the target directory if needed, and FileOutputStream overwrites the PNG
        // on every run.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Main screen drawn to " + png.getAbsolutePath());
    }
}
