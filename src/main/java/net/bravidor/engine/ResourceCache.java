/*
 * Caches theme-derived resources keyed by resource id (colors, color styles, weakly held bitmaps
 * and image sizes), each loaded lazily from ThemeManager on first request. All access goes through
 * synchronized static methods, so the four maps share the class lock. clear recycles cached
 * bitmaps and empties every map, so the next calls reload from ThemeManager. Size lookups prefer a
 * cached bitmap's real dimensions and fall back to ThemeManager.getImageSize.
 */
package net.bravidor.engine;

import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.Pair;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.lang.ref.WeakReference;

import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.utils.BitmapUtils;

/**
 * сохраняет скомпилированные объекты для ресурсов
 */
public final class ResourceCache {
	
    /**
     * Uses -1 as the missing marker, so a theme color of -1 (opaque white in ARGB) is looked up
     * again on every call.
     */
    private final static SparseIntArray colorCache = new SparseIntArray(32);
	private final static SparseArray<ThemeColors> styleCache = new SparseArray<ThemeColors>(32);
	/**
	 * Held weakly, so a bitmap can be collected and getBitmap then loads it again.
	 */
	private final static SparseArray<WeakReference<Bitmap>> bitmapCache = new SparseArray<WeakReference<Bitmap>>(1024);
	private final static SparseArray<Pair<Integer, Integer>> pairCache = new SparseArray<Pair<Integer, Integer>>(1024);
	
	private final static ResourceCache instance = new ResourceCache();
	
	public synchronized static Bitmap getBitmap(int id) {
		WeakReference<Bitmap> ref = bitmapCache.get(id);
		// Reloads when there is no entry, the bitmap was collected, or it was recycled.
		if (ref == null || ref.get() == null || ref.get().isRecycled()) {
			ref = new WeakReference<Bitmap>(ThemeManager.getThemeBitmap(id));
			bitmapCache.put(id, ref);
			// Records the size while the bitmap is still strongly held, so getSizePair uses its
			// actual width and height.
			if (ref.get() != null) { // запоминаем размер загруженной картинки
				getSizePair(id);
			}
		}
		return ref.get();
	}
	
	public synchronized static void clear() {
		for (int i = bitmapCache.size() - 1; i >= 0; i--) {
			BitmapUtils.recycle(bitmapCache.valueAt(i).get());
		}
		bitmapCache.clear();
		colorCache.clear();
		styleCache.clear();
		pairCache.clear();
    }

	public synchronized static int getDimension(int resId) {
		return ThemeManager.getThemeInteger(resId);
    }

	public synchronized static int getCachedColor(int resId) {
		int r = colorCache.get(resId, -1);
		if (r == -1) {
			r = ThemeManager.getThemeColor(resId);
			colorCache.put(resId, r);
		}
		return r;
    }
	
	public synchronized static boolean isResolved(int resId) {
		return ThemeManager.getThemeBoolean(resId);
    }

	public static Integer getWidth(final int resId) {
		return getSizePair(resId).first;
	}
	
	public static Integer getHeight(final int resId) {
		return getSizePair(resId).second;
	}
	
	/**
	 * Fills slots by array length: 1 sets primary, 2 sets primary and quaternary, 3 sets primary,
	 * secondary and tertiary, and any other length leaves all slots unset. The cached object is
	 * shared and mutable for every caller.
	 */
	public synchronized static ThemeColors getStyle(final int resId) {
		ThemeColors style = styleCache.get(resId);
		if (style == null) {
			style = new ThemeColors();
			
			TypedArray array = ThemeManager.getThemeTypedArray(resId);
			switch (array.length()) {
			case 1: // один цвет
				style.primary = array.getColor(0, ThemeColors.UNSET_COLOR);
				break;
			case 2: // пары цветов
				style.primary = array.getColor(0, ThemeColors.UNSET_COLOR);
				style.quaternary = array.getColor(1, ThemeColors.UNSET_COLOR);
				break;
			case 3: // триады цветов
				style.primary = array.getColor(0, ThemeColors.UNSET_COLOR);
				style.secondary = array.getColor(1, ThemeColors.UNSET_COLOR);
				style.tertiary = array.getColor(2, ThemeColors.UNSET_COLOR);
				// A 0 (transparent) entry is treated as absent so hasSecondary and hasTertiary
				// return false.
				if (style.secondary == 0) {
					style.secondary = ThemeColors.UNSET_COLOR;
				}
				if (style.tertiary == 0) {
					style.tertiary = ThemeColors.UNSET_COLOR;
				}
				break;
			}
			styleCache.put(resId, style);
		}
		return style;
	}
	
	/**
	 * A size stays cached until clear, even if the bitmap is later collected or reloaded.
	 */
	private synchronized static Pair<Integer, Integer> getSizePair(final int resId) {
		Pair<Integer, Integer> size = pairCache.get(resId);
		if (size == null) {
			WeakReference<Bitmap> ref = bitmapCache.get(resId);
			Bitmap bmp = ref != null ? ref.get() : null;
			if (bmp != null) {
				size = Pair.create(bmp.getWidth(), bmp.getHeight());
			} else {
				size = ThemeManager.getImageSize(resId);
			}
			pairCache.put(resId, size);
		}
		return size;
	}
}
