/*
 * Reads theme data from a skin package's resources. A context for the package is created at
 * construction; each lookup then builds a resource name, resolves it with getIdentifier in that
 * package, and returns a default when the lookup fails. Palettes are addressed by number through
 * names such as theme_palette_<n>_main, and the current palette and suffix levels come from
 * SkinManager. Most lookups swallow failures, so callers see 0, false, 1, null or the package name
 * instead of an exception.
 */
package net.bravidor.engine;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Pair;

public class SkinManager$Skin {
	/**
	 * Resource type names passed to getIdentifier.
	 */
	public static String drawableType = "drawable";
	public static String colorType = "color";
	public static String arrayType = "array";
	public static String integerType = "integer";
	public static String boolType = "bool";

	String packageName;
	/**
	 * Either the skin package's context or, when that cannot be created, H.getContext(); set by
	 * loadContext.
	 */
	Context context;

	public SkinManager$Skin(String packageName) {
		this.packageName = packageName;
		loadContext();
	}

	/**
	 * Maps a resource of H.getResources() to the same entry name in the skin package. The name
	 * with primarySuffix is tried first. secondarySuffix and tertiarySuffix are tried only when
	 * their level differs from the previous level, and the plain name is tried last. A
	 * primaryLevel of 0 skips all suffixes. Returns 0 when nothing matches or any step throws.
	 */
	public int findResourceId(int fw_id, String type) {
		int res_id = 0;

		try {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			String resName = H.getResources().getResourceEntryName(fw_id);
			// Try the suffixed variants first, falling back to the plain resource name
			if (SkinManager.primaryLevel != 0) {
				res_id = resources.getIdentifier(resName + SkinManager.primarySuffix, type, packageName);

				if (res_id == 0) {
					if (SkinManager.primaryLevel != SkinManager.secondaryLevel) {
						res_id = resources.getIdentifier(resName + SkinManager.secondarySuffix, type, packageName);
						if (res_id == 0) {
							if (SkinManager.secondaryLevel != SkinManager.tertiaryLevel) {
								res_id = resources.getIdentifier(resName + SkinManager.tertiarySuffix, type, packageName);
							}
						}
					}
				}
			}

			if (res_id == 0) {
				res_id = resources.getIdentifier(resName, type, packageName);
			}
		} catch (Exception ignored) {
		}

		return res_id;
	}

	/**
	 * Any failure yields (0, 0): alt stays 0 if main failed, and main is reset to 0 if alt failed.
	 * For palette 2 the names are theme_palette_2_main and theme_palette_2_alt.
	 */
	public Pair<Integer,Integer> getPaletteColors(int palette){
		int color_main = 0;
		int color_alt = 0;
		try {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			color_main = resources.getColor(resources.getIdentifier("theme_palette_" + palette + "_main", colorType, packageName));
			color_alt = resources.getColor(resources.getIdentifier("theme_palette_" + palette + "_alt", colorType, packageName));
		} catch (Exception ignored) {
			color_main = 0;
		}
		return Pair.create(color_main, color_alt);
	}

	public String getPackageName() {
		return packageName;
	}

	/**
	 * An empty package name uses H.getContext() directly, and a failed createPackageContext,
	 * including one caused by a null name, falls back to it. Returns whether a context was set.
	 */
	public boolean loadContext() {
		try {
			context = packageName.length() == 0 ? H.getContext() : H.getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
		} catch (Exception e) {
			context = H.getContext();
		}
		return context != null;
	}

	/**
	 * True only when a separate package context was created rather than the H.getContext()
	 * instance being used.
	 */
	public boolean isExternal() {
		return context != null && H.getContext() != context;
	}

	public boolean isPaletteDark(int palette) {
		boolean isDark = false;
		try {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			isDark = resources.getBoolean(resources.getIdentifier("theme_palette_" + palette + "_dark", boolType, packageName));
		} catch (Exception ignored) {
		}
		return isDark;
	}

	public boolean isPaletteTransparent(int palette) {
		boolean isTransparent = false;
		try {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			isTransparent = resources.getBoolean(resources.getIdentifier("theme_palette_" + palette + "_transparency", boolType, packageName));
		} catch (Exception ignored) {
		}
		return isTransparent;
	}

	/**
	 * Defaults to one palette when the skin defines no theme_palettes integer.
	 */
	public int getPaletteCount() {
		try {
			int id = context.getResources().getIdentifier("theme_palettes", "integer", context.getPackageName());
			if (id != 0) {
				return context.getResources().getInteger(id);
			}
		} catch (Exception ignored) {
		}
		return 1;
	}

	public int getPaletteBase(int palette) {
		int base = 0;
		try {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			base = resources.getInteger(resources.getIdentifier("theme_palette_" + palette + "_base", integerType, packageName));
		} catch (Exception ignored) {
		}
		return base;
	}

	public int getDefaultPalette() {
		try {
			int id = context.getResources().getIdentifier("theme_palette_default", "integer", context.getPackageName());
			if (id != 0) {
				return context.getResources().getInteger(id);
			}
		} catch (Exception ignored) {
		}
		return 0;
	}

	/**
	 * Uses the palette SkinManager currently selects; on failure it falls back to the same fixed
	 * ResourcesManager color that getMainColor uses.
	 */
	public int getAltColor() {
		int alt_color;
		try {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			alt_color = resources.getColor(resources.getIdentifier("theme_palette_" + SkinManager.getCurrentPalette() + "_alt", colorType, packageName));
		} catch (Exception ignored) {
			alt_color = ResourcesManager.getColor(2131624017);
		}
		return alt_color;
	}

	public int getMainColor() {
		int main_color;
		try {
			Resources resources = context.getResources();
			String packageName = context.getPackageName();
			main_color = resources.getColor(resources.getIdentifier("theme_palette_" + SkinManager.getCurrentPalette() + "_main", colorType, packageName));
		} catch (Exception ignored) {
			main_color = ResourcesManager.getColor(2131624017);
		}
		return main_color;
	}

	public String getDeveloper() {
		try {
			int id = context.getResources().getIdentifier("theme_developer", "string", context.getPackageName());
			if (id != 0) {
				return context.getResources().getString(id);
			}
		} catch (Exception ignored) {
		}
		return null;
	}

	/**
	 * Queries the package manager of H.getContext() for the skin context's package; returns an
	 * empty string if that package is not found.
	 */
	public String getVersionName() {
		PackageInfo info = null;
		try{
			info = H.getContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException ignored) {
		}
		return info != null ? info.versionName : "";
	}

	public String getThemeName() {
		try {
			// Applies the language from Settings to the skin context first, so theme_name resolves
			// in that language.
			H.applyLanguage(context, Settings.getLanguage());
			int id = context.getResources().getIdentifier("theme_name", "string", context.getPackageName());
			if (id != 0) {
				return context.getResources().getString(id);
			}
		} catch (Exception ignored) {
		}
		// Without a theme_name string, the package name serves as the display name.
		return packageName;
	}
}
