/*
 * Keeps one process-wide current theme, made of a theme package and a palette index, and resolves
 * app resources against it. init must run first: it stores the action, the palette range and the
 * context, and makes the app itself the default package. applyPackage records the palette and its
 * base chain as name suffixes, clears ResourceCache and notifies listeners and Settings2. After
 * that, each getTheme lookup asks ThemePackage.getResourceId for an override in the theme package
 * and falls back to the app's own resource. getInstalledThemes finds theme packages through
 * broadcast receivers, and onPackageChanged reapplies or drops the current theme when its package
 * is updated or removed.
 */
package net.bravidor.engine.theme;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.engine.ResourceCache;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.BitmapUtils;

public class ThemeManager {
    /**
     * Called in registration order on each successful theme switch; addListener keeps one entry
     * per listener.
     */
    private static final List<OnThemeChangeListener> listeners = new ArrayList<OnThemeChangeListener>();
    private static Context context;
    /**
     * Palette index in use; it is 0 until applyPackage runs, and while it is 0 getResourceId tries
     * no suffixed names.
     */
    private static int   currentPalette;
    /**
     * basePalette is the current palette's base and secondBasePalette is that base's own base,
     * both read from the theme package with 0 when undefined.
     */
    private static int   basePalette;
    private static int   secondBasePalette;
    /**
     * Suffixes such as "__3", set by applyPackage and appended to resource entry names in
     * getResourceId.
     */
    private static String paletteSuffix;
    private static String baseSuffix;
    private static String secondBaseSuffix;
    /**
     * Whether the current palette is flagged transparent or dark in the theme package; false when
     * the flag is missing.
     */
    private static boolean  transparent;
    private static boolean  dark;

    /** 默认主题包 */
    private static ThemePackage defaultPackage;

    /**
     * Package whose resources override the app's; it starts as defaultPackage in init and is never
     * set to null, since applyPackage replaces null with the default.
     */
    private static ThemePackage currentPackage;

    /** 通信匹配Action */
    private static String themeAction;
    private static String themeMeta;

    /** 资源ID */
    private static int paletteResourceId;
    /** 支持配色区间 */
    private static int minPalette;
    private static int maxPalette;

    /**
     * getResourceId returns the theme's own id for the same entry name, or 0, in which case the
     * app's color with the original id is used.
     */
    public static int getThemeColor(int id) {
        int colorRes = currentPackage.getResourceId(id, "color");
        return (colorRes != 0) ? currentPackage.context.getResources().getColor(colorRes) :
                XPhoneApp.getAppContext().getResources().getColor(id);
    }

    public static ThemePackage getCurrentPackage() {
        return currentPackage;
    }

    /**
     * An empty name gives the default package. Otherwise the package needs a context of its own,
     * and its palette-resource integer must lie in [minPalette, maxPalette]. With a range of 1..3,
     * a theme declaring 4 yields null, which applyPackage then treats as the default package.
     */
    private static ThemePackage loadThemePackage(String packageName) {
        ThemePackage themePackage = null;
        if (TextUtils.isEmpty(packageName)) {
            themePackage = defaultPackage;
        } else {
            ThemePackage candidate = new ThemePackage(packageName);
            if (candidate.isThemeValid()) {
                int paletteIndex = readInteger(candidate, paletteResourceId);
                if (paletteIndex >= minPalette && paletteIndex <= maxPalette) {
                    themePackage = candidate;
                }
            }
        }
        return themePackage;
    }

    /** 获取一个整形值 */
    private static int readInteger(ThemePackage themePackage, int id) {
        // Takes the theme's integer when it defines the entry (palette-suffixed variants
        // included), else the app's value, so a theme lacking the entry passes the range check
        // only if the app's own value lies in range.
        int res;
        if ((res = themePackage.getResourceId(id, "integer")) != 0) {
            return themePackage.context.getResources().getInteger(res);
        }
        return XPhoneApp.getAppContext().getResources().getInteger(id);
    }

    public static void init(Context context, String action, String meta, int minPaletteIndex,
            int maxPaletteIndex, int metaPaletteResourceID) {
        // Must run before any other call, because the getters read currentPackage and this
        // context.
        ThemeManager.context = context;
        // An empty name makes ThemePackage use the app context, so the default package resolves
        // every resource in the app itself.
        defaultPackage = new ThemePackage("");
        currentPackage = defaultPackage;
        themeAction = action;
        themeMeta = meta;
        minPalette = minPaletteIndex;
        maxPalette = maxPaletteIndex;
        paletteResourceId = metaPaletteResourceID;
    }

    public static void onPackageChanged(Intent intent) {
        String action = intent.getAction();
        if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REPLACED)
                || TextUtils.equals(action, Intent.ACTION_PACKAGE_CHANGED)) {
            String packageName = getPackageFromIntent(intent);
            if (TextUtils.equals(packageName, currentPackage.getPackageName())) {
                // loadThemePackage builds a new ThemePackage object, so applyPackage's identity
                // check sees a change even with the same palette, and the updated package's
                // resources are reloaded.
                applyPackageByName(packageName, currentPalette);
            }
        } else if (TextUtils.equals(action, Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = getPackageFromIntent(intent);
            if (TextUtils.equals(packageName, currentPackage.getPackageName())) {
                // A removal that is part of an update carries EXTRA_REPLACING true and is left to
                // the following replace broadcast.
                boolean isRemove = !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                if (isRemove) {
                    // Once the package is gone its context cannot be created, so loading yields
                    // null and applyPackage falls back to the default package; -1 selects that
                    // package's default palette.
                    applyPackageByName(packageName, -1);
                }
            }
        }
    }

    private static String getPackageFromIntent(Intent intent) {
        Uri uri = intent.getData();
        // Package broadcasts carry a package: URI whose scheme-specific part is the package name;
        // an intent without data gives an empty string.
        return uri != null ? uri.getSchemeSpecificPart() : "";
    }

    /** 配置变化时同步更新外部主题包的资源配置 */
    public static void onConfigurationChanged(Configuration newConfig) {
        // The default package shares the app's own context, so only an external theme package's
        // Resources are updated here.
        if (currentPackage != defaultPackage) {
            Resources res = currentPackage.context.getResources();
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
    }

    public static void addListener(OnThemeChangeListener listener) {
        // Removing first keeps one entry per listener and moves a re-added listener to the end of
        // the notification order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public static boolean applyPackageByName(String packageName, int paletteIndex) {
        return applyPackage(loadThemePackage(packageName), paletteIndex);
    }

    /**
     * Returns true only when the package object or the palette index differs from the current one;
     * then the whole state is rebuilt and everyone is notified, otherwise nothing changes.
     */
    public static boolean applyPackage(ThemePackage themePackage, int paletteIndex) {
        if (themePackage == null) {
            themePackage = defaultPackage;
        }
        if (currentPackage != themePackage || currentPalette != paletteIndex) {
            currentPackage = themePackage;
            // -1 or an index past the palette count picks the theme's default palette: with
            // theme_palettes 4, index 4 becomes theme_palette_default, or 0 when that is
            // undefined.
            if (paletteIndex == -1 || paletteIndex >= themePackage.getPaletteCount()) {
                paletteIndex = themePackage.getDefaultPalette();
            }
            currentPalette = paletteIndex;
            transparent = themePackage.isTransparentPalette(currentPalette);
            dark = themePackage.isDarkPalette(currentPalette);
            basePalette = themePackage.getBasePalette(currentPalette);
            // Base of the base, giving up to three suffixed lookups: palette 3 with base 1, whose
            // base is 0, yields the suffixes __3, __1 and __0.
            secondBasePalette = themePackage.getBasePalette(basePalette);

            paletteSuffix = "__" + currentPalette;
            baseSuffix = "__" + basePalette;
            secondBaseSuffix = "__" + secondBasePalette;
            // Cached resources were resolved against the old theme, so the cache is cleared before
            // listeners run and reload.
            ResourceCache.clear();
            for (OnThemeChangeListener l : listeners) {
                l.onThemeChanged();
            }
            Settings2.notifyListeners(Settings2.ChangeType.SKIN);
            return true;
        }
        return false;
    }

    public static ThemePackage getDefaultPackage() {
        return defaultPackage;
    }

    public static void removeListener(OnThemeChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Same override-then-fallback lookup as getThemeColor, but the fallback uses the context given
     * to init rather than the application context; the drawable, bitmap and typed-array getters do
     * the same.
     */
    public static boolean getThemeBoolean(int id) {
        int res;
        if ((res = currentPackage.getResourceId(id, "bool")) != 0) {
            return currentPackage.context.getResources().getBoolean(res);
        }
        return context.getResources().getBoolean(id);
    }

    public static int getThemeInteger(int id) {
        int res;
        if ((res = getCurrentPackage().getResourceId(id, "integer")) != 0) {
            return getCurrentPackage().context.getResources().getInteger(res);
        }
        return XPhoneApp.getAppContext().getResources().getInteger(id);
    }

    public static boolean isDarkTheme() {
        return dark;
    }

    public static int getPaletteIndex() {
        return currentPalette;
    }

    public static Drawable getThemeDrawable(int id) {
        int res;
        if ((res = currentPackage.getResourceId(id, "drawable")) != 0) {
            return currentPackage.context.getResources().getDrawable(res);
        }
        return context.getResources().getDrawable(id);
    }

    /**
     * Decodes through BitmapUtils from the theme's resources when the drawable is overridden, else
     * from the app's.
     */
    public static Bitmap getThemeBitmap(int id) {
        int res;
        if ((res = currentPackage.getResourceId(id, "drawable")) != 0) {
            return BitmapUtils.decodeResource(currentPackage.context.getResources(), res);
        }
        return BitmapUtils.decodeResource(context.getResources(), id);
    }

    /**
     * Theme packages advertise themselves with a broadcast receiver for the action passed to init.
     */
    public static ArrayList<ThemePackage> getInstalledThemes() {
        final PackageManager pm = XPhoneApp.getAppContext().getPackageManager();
        Intent intent = new Intent(themeAction);
        ArrayList<ThemePackage> packages = new ArrayList<ThemePackage>();
        List<ResolveInfo> list = pm.queryBroadcastReceivers(intent, 0);
        for (ResolveInfo resInfo : list) {
            if (resInfo.activityInfo == null
                    || TextUtils.isEmpty(resInfo.activityInfo.packageName)) {
                continue;
            }
            ThemePackage themePackage = null;
            // The current package is reused as is, so it is listed without being reloaded or
            // checked against the palette range again.
            if (TextUtils.equals(resInfo.activityInfo.packageName, currentPackage.getPackageName())) {
                themePackage = currentPackage;
            } else {
                themePackage = loadThemePackage(resInfo.activityInfo.packageName);
            }
            // Packages that fail loadThemePackage's checks come back as null and are left out.
            if (themePackage != null) {
                packages.add(themePackage);
            }
        }
        Collections.sort(packages, THEME_NAME_COMPARATOR);
        return packages;
    }

    /**
     * Compares the localized theme_name strings, or package names for themes without one, using
     * String.compareTo, so the order is case-sensitive.
     */
    public static final Comparator<ThemePackage> THEME_NAME_COMPARATOR = new Comparator<ThemePackage>() {
        public int compareByName(ThemePackage lhs, ThemePackage rhs) {
            return lhs.getName().compareTo(rhs.getName());
        }

        @Override
        public int compare(ThemePackage lhs, ThemePackage rhs) {
            return compareByName(lhs, rhs);
        }
    };

    /**
     * Wraps one theme package's Context; the default instance, with an empty name, uses the app's
     * own context.
     */
    public static class ThemePackage {
        Context context;
        String packageName;

        /**
         * The context is created eagerly; a package that cannot be opened falls back to the app
         * context, and isThemeValid then reports false.
         */
        public ThemePackage(String name) {
            packageName = name;
            loadContext();
        }

        /**
         * Get theme resource id, trying the current palette and its base palettes first.
         * 
         * @param type "color" "drawable" "integer" and so on.
         */
        public int getResourceId(int id, String type) {
            // The app's entry name links the two packages. For the app's main_color_normal with
            // palette 3, base 1 and second base 0, the theme is searched for main_color_normal__3,
            // main_color_normal__1, main_color_normal__0 and finally main_color_normal. The first
            // hit wins, and 0 means no override. The palette state comes from ThemeManager's
            // static fields, not from this package.
            int resID = 0;
            try {
                Resources res = context.getResources();
                String pkg = context.getPackageName();
                String name = XPhoneApp.getAppContext().getResources().getResourceEntryName(id);
                // Palette 0 uses only the unsuffixed name, and equal base values end the chain
                // early so no name is tried twice.
                if (currentPalette != 0) {
                    if (0 != (resID = res.getIdentifier(name + paletteSuffix, type, pkg))) {
                        return resID;
                    }
                    if (currentPalette != basePalette) {
                        if (0 != (resID = res.getIdentifier(name + baseSuffix, type, pkg))) {
                            return resID;
                        }
                        if (basePalette != secondBasePalette) {
                            if (0 != (resID = res.getIdentifier(name + secondBaseSuffix, type, pkg))) {
                                return resID;
                            }
                        }
                    }
                }
                resID = res.getIdentifier(name, type, pkg);
            } catch (Exception e) {
                resID = 0;
            }
            return resID;
        }

        public Context getContext() {
            return context;
        }

        public Pair<Integer, Integer> getPalettePair(int pIndex) {
            // (0, 0) is kept when either color is undefined, because getColor throws for id 0 and
            // the exception skips the assignment.
            Pair<Integer, Integer> pair = Pair.create(0, 0);
            try {
                Resources res = context.getResources();
                String pkg = context.getPackageName();
                int main = res.getIdentifier("theme_palette_" + pIndex + "_main", "color", pkg);
                int alt = res.getIdentifier("theme_palette_" + pIndex + "_alt", "color", pkg);
                pair = Pair.create(res.getColor(main), res.getColor(alt));
            } catch (Exception e) {
            }
            return pair;
        }

        public String getPackageName() {
            return packageName;
        }

        /**
         * An undefined _dark entry gives id 0, getBoolean throws and the result stays false;
         * isTransparentPalette reads _transparency the same way.
         */
        public boolean isDarkPalette(int pIndex) {
            boolean result = false;
            try {
                Resources res = context.getResources();
                String pkg = context.getPackageName();
                int id = res.getIdentifier("theme_palette_" + pIndex + "_dark", "bool", pkg);
                result = res.getBoolean(id);
            } catch (Exception e) {
            }
            return result;
        }

        public boolean loadContext() {
            try {
                // Any failure, such as a package that is not installed, leaves the app context in
                // place, which isThemeValid treats as invalid.
                context = (packageName.length() == 0) ? XPhoneApp.getAppContext() : XPhoneApp.getAppContext()
                        .createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
            } catch (Exception e) {
                context = XPhoneApp.getAppContext();
            }
            return context != null;
        }

        public boolean isTransparentPalette(int pIndex) {
            boolean result = false;
            try {
                Resources res = context.getResources();
                String pkg = context.getPackageName();
                int id = res.getIdentifier("theme_palette_" + pIndex + "_transparency", "bool", pkg);
                result = res.getBoolean(id);
            } catch (Exception e) {
            }
            return result;
        }

        /**
         * Reads the integer theme_palette_<index>_base, or 0 when the theme does not define it.
         */
        public int getBasePalette(int pIndex) {
            int result = 0;
            try {
                Resources res = context.getResources();
                String pkg = context.getPackageName();
                int id = res.getIdentifier("theme_palette_" + pIndex + "_base", "integer", pkg);
                result = res.getInteger(id);
            } catch (Exception e) {
            }
            return result;
        }

        public boolean isThemeValid() {
            // Valid only when a separate package context was created; identity with the app
            // context marks both the default package and a failed load.
            return context != null && XPhoneApp.getAppContext() != context;
        }

        /**
         * Defaults to one palette when the theme declares no theme_palettes integer.
         */
        public int getPaletteCount() {
            try {
                int id = context.getResources().getIdentifier("theme_palettes", "integer",
                        context.getPackageName());
                if (id != 0) {
                    return context.getResources().getInteger(id);
                }
            } catch (Exception e) {
            }
            return 1;
        }

        /**
         * Defaults to palette 0 when the theme declares no theme_palette_default integer.
         */
        public int getDefaultPalette() {
            try {
                int id = context.getResources().getIdentifier("theme_palette_default", "integer",
                        context.getPackageName());
                if (id != 0) {
                    return context.getResources().getInteger(id);
                }
            } catch (Exception e) {
            }
            return 0;
        }

        /**
         * Uses the current palette suffixes and falls back to the app's main_color_normal.
         */
        public int getMainColor() {
            int res = getResourceId(R.color.main_color_normal, "color");
            return (res != 0) ? context.getResources().getColor(res) :
                    XPhoneApp.getAppContext().getResources().getColor(R.color.main_color_normal);
        }

        /**
         * Returns null when the theme defines no theme_developer string; getPreview does the same
         * for theme_preview.
         */
        public String getDeveloper() {
            try {
                int id = context.getResources().getIdentifier("theme_developer", "string",
                        context.getPackageName());
                if (id != 0) {
                    return context.getResources().getString(id);
                }
            } catch (Exception e) {
            }
            return null;
        }

        public Drawable getPreview() {
            try {
                int id = context.getResources().getIdentifier("theme_preview", "drawable",
                        context.getPackageName());
                if (id != 0) {
                    return context.getResources().getDrawable(id);
                }
            } catch (Exception e) {
            }
            return null;
        }

        public String getName() {
            try {
                // The package context's locale is set to Settings2's UI language first, so the
                // name follows that setting.
                AppUtils.setLocale(context, Settings2.getUiLanguage());
                int id = context.getResources().getIdentifier("theme_name", "string", context.getPackageName());
                if (id != 0) {
                    return context.getResources().getString(id);
                }
            } catch (Exception e) {
            }
            // Themes without theme_name are listed under their package name.
            return packageName;
        }
    }

    /**
     * The selected state comes first because ColorStateList takes the first matching state set,
     * and the empty set at index 1 matches every state, so placed first it would hide the selected
     * color.
     */
    public static ColorStateList getTitleColorList() {
        int segmentA = getThemeColor(R.color.text_title_highlight_light);
        int segmentB = getThemeColor(R.color.text_title_normal_light);
        int[][] states = new int[2][];
        int[] colors = new int[2];
        states[0] = new int[] {
            android.R.attr.state_selected
        };
        colors[0] = segmentA;
        states[1] = new int[0];
        colors[1] = segmentB;
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    /**
     * Reads only the bounds via inJustDecodeBounds and scales them by inTargetDensity/inDensity,
     * rounding half up: a width of 100 with inDensity 160 and inTargetDensity 320 gives
     * 100*320/160+0.5 = 200.5, cast to 200. Returns null for id 0 and (0, 0) when the bounds stay
     * -1.
     */
    public static Pair<Integer, Integer> getImageSize(int drawableId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Pair<Integer, Integer> imageSize = null;
        if (drawableId != 0) {
            // Decoded from the init context's resources, not from the theme package.
            BitmapUtils.decodeResourceWithOptions(context.getResources(), drawableId, options);
            if ((options.outWidth != -1) && (options.outHeight != -1)) {
                final int width = (int) ((float) options.outWidth * options.inTargetDensity /
                        options.inDensity + 0.5f);
                final int height = (int) ((float) options.outHeight * options.inTargetDensity /
                        options.inDensity + 0.5f);
                imageSize = Pair.create(width, height);
            } else
                imageSize = Pair.create(0, 0);
        }
        return imageSize;
    }

    /**
     * Same two-state layout as getTitleColorList, using the detail tab colors.
     */
    public static ColorStateList getDetailTabColorList() {
        int segmentA = getThemeColor(R.color.detail_tab_text_select);
        int segmentB = getThemeColor(R.color.detail_tab_text_normal);
        int[][] states = new int[2][];
        int[] colors = new int[2];
        states[0] = new int[] {
            android.R.attr.state_selected
        };
        colors[0] = segmentA;
        states[1] = new int[0];
        colors[1] = segmentB;
        ColorStateList colorList = new ColorStateList(states, colors);
        return colorList;
    }

    public static TypedArray getThemeTypedArray(int id) {
        int res;
        if ((res = currentPackage.getResourceId(id, "array")) != 0) {
            return currentPackage.getContext().getResources().obtainTypedArray(res);
        }
        return context.getResources().obtainTypedArray(id);
    }

    public static interface OnThemeChangeListener {
        public void onThemeChanged();
    }
}
