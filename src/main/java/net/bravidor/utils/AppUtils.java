/*
 * Static helpers used across the app: resource strings, launcher badge counts, locale and
 * configuration updates, toasts, main-thread dispatch, guarded activity starts, home-screen
 * shortcuts, contact insertion, SDK-level checks, build strings and list dividers. Many use the
 * application context from XPhoneApp.getContext() rather than a passed-in one. applyConfiguration
 * chains ScreenUtils, setLocale and ThemeManager in that order. showAddContactDialog feeds
 * addContact, which goes through tryStartActivity. The class keeps no state of its own; clearBadge
 * writes the stored call count to Preferences.
 */
package net.bravidor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.pm.ShortcutInfoCompat;
import android.support.v4.content.pm.ShortcutManagerCompat;
import android.support.v4.graphics.drawable.IconCompat;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import java.util.Locale;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.ui.DividerItemDecoration;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.settings.Settings2;
import me.leolin.shortcutbadger.ShortcutBadger;
import net.bravidor.widget.ItemSpacingDecoration;
import com.dalneno.common.prefs.Preferences;

public class AppUtils {

    /**
     * Resource id 0 short-circuits to an empty string instead of a lookup for id 0.
     */
    public static String getResString(int resId) {
        return resId == 0 ? "" : XPhoneApp.getContext().getString(resId);
    }

    /**
     * Only positive counts reach ShortcutBadger; zero or negative counts leave the badge as it is,
     * so resetting goes through clearBadge.
     */
    public static void setBadgeCount(int count, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (count > 0)
                ShortcutBadger.with(context).count(count);
        }
    }

    /**
     * An interruption ends the sleep early and is swallowed, so callers can't tell a full sleep
     * from a cut one.
     */
    public static void sleepQuietly(long millionSeconds) {
        try {
            Thread.sleep(millionSeconds);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Zeroes the stored call count at once but resets the launcher badge 600 ms later, through a
     * Handler bound to the calling thread's Looper, so the caller's thread needs one.
     */
    public static void clearBadge(final Context context) {
        Preferences.putInt(context, "icon_call_num", 0);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ShortcutBadger.with(context).count(0);
            }
        }, 600);
    }

    /**
     * Turns an underscore-separated tag into a Locale: "zh_CN" gives language zh and country CN,
     * "a_b_c" adds variant c, and a tag with one part or more than three is passed whole as the
     * language. An empty or null tag falls back to the JVM default locale.
     */
    public static void setLocale(Context context, String languageTag) {
        Locale locale;
        if (TextUtils.isEmpty(languageTag)) {
            locale = Locale.getDefault();
        } else {
            String[] parts = languageTag.split("_");
            switch (parts.length) {
                case 2:
                    locale = new Locale(parts[0], parts[1]);
                    break;
                case 3:
                    locale = new Locale(parts[0], parts[1], parts[2]);
                    break;
                default:
                    locale = new Locale(languageTag);
                    break;
            }
        }
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        // Resources are updated only when the locale actually differs, and a copy of the
        // configuration is edited rather than the one returned by getConfiguration.
        if (!locale.equals(configuration.locale)) {
            Configuration newConfig = new Configuration(configuration);
            newConfig.locale = locale;
            resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
        }
    }

    /**
     * Reapplies app-wide state after a configuration change: screen metrics first, then the UI
     * language stored in Settings2, then the theme with the new configuration.
     */
    public static void applyConfiguration(Configuration newConfig) {
        ScreenUtils.init(XPhoneApp.getContext());
        setLocale(XPhoneApp.getContext(), Settings2.getUiLanguage());
        ThemeManager.onConfigurationChanged(newConfig);
    }

    /**
     * The flag only picks the duration: true shows LENGTH_LONG, false LENGTH_SHORT; no gravity is
     * set, and the application context is used.
     */
    public static void showToast(CharSequence message, boolean centerInScreen) {
        Context context = XPhoneApp.getContext();
        Toast toast = Toast.makeText(context, message, centerInScreen ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Runs inline only when already on the main thread and delayDuration is null. A non-zero delay
     * is posted to XPhoneApp's handler with that delay; a null delay off the main thread, or a
     * delay of 0 from any thread, is posted without delay. Example: called on the main thread with
     * 0, the action is queued, not run.
     */
    public static void runOnMainThread(Runnable action, Integer delayDuration) {
        if (isOnMainThread() && delayDuration == null) {
            action.run();
        } else if (delayDuration != null && delayDuration != 0) {
            XPhoneApp.getHandler().postDelayed(action, delayDuration);
        } else {
            XPhoneApp.getHandler().post(action);
        }
    }

    /**
     * Identity check against the thread XPhoneApp recorded as its main thread.
     */
    public static boolean isOnMainThread() {
        return XPhoneApp.getMainThread() == Thread.currentThread();
    }

    /**
     * Any exception from the start, such as no matching activity, is swallowed and reported as
     * false; true only means the request was handed to the activity.
     */
    public static boolean tryStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        boolean result = false;
        try {
            activity.startActivityForResult(intent, requestCode);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Same contract through Context.startActivity; from a non-Activity context Android throws
     * unless the intent carries FLAG_ACTIVITY_NEW_TASK, which here ends as false.
     */
    public static boolean tryStartActivity(Context context, Intent intent) {
        boolean result = false;
        try {
            context.startActivity(intent);
            result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Builds an intent for this app's own Launch* action chosen by target, PHONE also serving any
     * other target, and adds it under name. The icon comes from the Pair (package name, resource
     * id), an empty package meaning the caller's context, or else from bitmap; with neither, it
     * returns false before anything is sent.
     */
    public static boolean createShortcut(Context context, Pair<String, Integer> icon, String name, Bitmap bitmap, SettingActivity.LaunchTarget target) {
        Intent shortcutIntent;
        switch (target) {
            case PHONE:
                shortcutIntent = new Intent(XPhoneApp.getContext().getPackageName() + ".LaunchPhone").setPackage(XPhoneApp.getContext().getPackageName());
                break;
            case CONTACTS:
                shortcutIntent = new Intent(XPhoneApp.getContext().getPackageName() + ".LaunchContacts").setPackage(XPhoneApp.getContext().getPackageName());
                break;
            case FAVORITES:
                shortcutIntent = new Intent(XPhoneApp.getContext().getPackageName() + ".LaunchFavorites").setPackage(XPhoneApp.getContext().getPackageName());
                break;
            default:
                shortcutIntent = new Intent(XPhoneApp.getContext().getPackageName() + ".LaunchPhone").setPackage(XPhoneApp.getContext().getPackageName());
                break;
        }
        // NEW_TASK lets the launcher start the intent from outside this app's tasks; CLEAR_TOP
        // drops activities above an existing instance of the target.
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent addShortcutIntent = new Intent();
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        IconCompat pinIcon = null;
        if (icon == null) {
            if (bitmap == null) {
                return false;
            }
            // A failure while attaching the icon is ignored, leaving pinIcon null; the shortcut is
            // then still requested, without an icon.
            try {
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
                pinIcon = IconCompat.createWithBitmap(bitmap);
            } catch (Exception ignored) {
            }
        } else {
            try {
                Context iconContext;
                if (TextUtils.isEmpty(icon.first)) {
                    iconContext = context;
                } else {
                    // createPackageContext throws for a package that isn't installed, which lands
                    // in the catch below with no icon set.
                    iconContext = context.createPackageContext(icon.first, 0);
                }
                addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(iconContext, icon.second));
                pinIcon = IconCompat.createWithResource(iconContext, icon.second);
            } catch (Exception ignored) {
            }
        }
        // Returns true once the broadcast is sent or the pin requested; neither shows that a
        // launcher created the shortcut.
        addShortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // From Android 8 launchers ignore the broadcast; the shortcut is pinned through
                // ShortcutManager instead, one per target and name.
                ShortcutInfoCompat.Builder pinned = new ShortcutInfoCompat.Builder(context, shortcutIntent.getAction() + "." + name)
                        .setShortLabel(name)
                        .setIntent(shortcutIntent);
                if (pinIcon != null) {
                    pinned.setIcon(pinIcon);
                }
                // requestPinShortcut returns false when the launcher can't pin shortcuts, so no
                // success toast is shown.
                if (!ShortcutManagerCompat.requestPinShortcut(context, pinned.build(), null)) {
                    return false;
                }
            } else {
                XPhoneApp.getContext().sendBroadcast(addShortcutIntent);
            }
        } catch (Exception ignored) {
            return false;
        }
        // The success toast is shown only on this path, after the pin request or broadcast went
        // out without error.
        showToast(context.getString(R.string.shortcut_create_ok), false);
        return true;
    }

    /**
     * asNewContact opens the contacts editor on a blank contact with the number filled in;
     * otherwise the insert-or-edit picker lets the user choose an existing contact, and the
     * "finishActivityOnSaveCompleted" extra is passed along. The result tells only whether an
     * activity was started.
     */
    public static boolean addContact(Context context, String phoneNumber, boolean asNewContact) {
        boolean result;
        if (asNewContact) {
            Intent intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            result = tryStartActivity(context, intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
            intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
            intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
            intent.putExtra("finishActivityOnSaveCompleted", true);
            result = tryStartActivity(context, intent);
        }
        return result;
    }

    /**
     * Two-item list titled with the number: index 0 creates a new contact, any other index adds to
     * an existing one. Each choice logs an analytics event before calling addContact, whose result
     * is ignored.
     */
    public static void showAddContactDialog(final Context context, final String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(phoneNumber);
        builder.setItems(new String[]{context.getString(R.string.menu_contacts_contact_new), context.getString(R.string.menu_contacts_contact_add_exist)}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Analytics.getInstance().trackEvent("联系人详情页&通话历史页", "添加联系人-点击", "联系人详情页：顶部 - 保存为联系人 - 新建联系人 & 通话历史页：输入/黏贴号码 - 保存为联系人 - 新建联系人 & 通话历史页：任一通话历史 - 更多菜单 - 保存为联系人 - 新建联系人");
                    AppUtils.addContact(context, phoneNumber, true);
                } else {
                    Analytics.getInstance().trackEvent("联系人详情页&通话历史页", "添加联系人-点击", "联系人详情页：顶部 - 保存为联系人 - 添加到现有联系人 & 通话历史页：输入/黏贴号码 - 保存为联系人 - 添加到现有联系人 & 通话历史页：任一通话历史 - 更多菜单 - 保存为联系人 - 添加到现有联系人");
                    AppUtils.addContact(context, phoneNumber, false);
                }
            }
        });
        builder.show();
    }

    /**
     * Each version check compares the running SDK level with the named release and is true on that
     * release and every later one.
     */
    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    public static boolean hasJellyBeanMr2() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    public static boolean hasLollipop() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean hasLollipopMr1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * A null DISPLAY gives an empty string; otherwise the lowercased value is passed through
     * StringUtils.normalize.
     */
    public static String getBuildDisplay() {
        String display = Build.DISPLAY;
        return display == null ? "" : StringUtils.normalize(display.toLowerCase(), true);
    }

    public static String getManufacturer() {
        return StringUtils.normalize(Build.MANUFACTURER.toLowerCase(), true);
    }

    /**
     * Returns an ItemSpacingDecoration with 8 dp spacing and size, colored from the current theme;
     * createListDivider differs only in taking a fixed resource color, so it doesn't follow theme
     * changes.
     */
    public static DividerItemDecoration createCardDivider() {
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(DensityUtils.dip2px(8.0F), 1);
        decoration.setColor(ThemeManager.getThemeColor(R.color.card_divider));
        decoration.setSize(DensityUtils.dip2px(8.0F));
        return decoration;
    }

    public static DividerItemDecoration createListDivider() {
        ItemSpacingDecoration decoration = new ItemSpacingDecoration(DensityUtils.dip2px(8.0F), 1);
        decoration.setColor(XPhoneApp.getContext().getResources().getColor(R.color.list_line));
        decoration.setSize(DensityUtils.dip2px(8.0F));
        return decoration;
    }
}
