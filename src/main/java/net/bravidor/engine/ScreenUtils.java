/*
 * Captures the default display's size and metrics once in init, then answers density-bucket
 * questions by combining densityDpi with the longer screen side captured there. init must run
 * before any getter; width and height are read live from the display, while getLongerSide uses the
 * captured values.
 */
package net.bravidor.engine;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
	private static int screenWidth, screenHeight;
	private static Display display;
	/**
	 * Filled by init; until then it holds a fresh DisplayMetrics.
	 */
	private static DisplayMetrics metrics = new DisplayMetrics();
	
	public static int getScreenWidth() {
		// Queried live, so it can differ from the size captured in init after rotation.
		return display.getWidth();
	}
	
	public static int getScreenHeight() {
		return display.getHeight();
	}
	
	public static int getLongerSide() {
		return Math.max(screenWidth, screenHeight); // больший размер экрана
	}
		
	public static DisplayMetrics getMetrics() {
		return metrics;
	}

	/**
	 * True for any densityDpi other than 120, 160, 240 and 320; e.g. 480 gives true.
	 */
	public static boolean isNonStandardDensity() {
		return (getMetrics().densityDpi != DisplayMetrics.DENSITY_LOW) && (getMetrics().densityDpi != DisplayMetrics.DENSITY_MEDIUM) &&
				(getMetrics().densityDpi != DisplayMetrics.DENSITY_HIGH) && (getMetrics().densityDpi != DisplayMetrics.DENSITY_XHIGH);
	}
	
	public static boolean isLdpi() {
		// A 240 dpi screen with a longer side above 800 fails isHdpi and so counts here.
		return (getMetrics().densityDpi <= DisplayMetrics.DENSITY_HIGH) && !isHdpi() && !isMdpi();
	}
	
	public static boolean isMdpi() {
		// Any dpi up to 160, including 120, passes when the longer side is at most 480.
		return (getMetrics().densityDpi <= DisplayMetrics.DENSITY_MEDIUM) && (getLongerSide() <= 480); // 0.5
	}
	
	public static boolean isHdpi() {
		return (getMetrics().densityDpi == DisplayMetrics.DENSITY_HIGH)&& (getLongerSide() <= 800);	// 0.75
	}
	
	public static boolean isXhdpi() {
		return (getMetrics().densityDpi == DisplayMetrics.DENSITY_XHIGH) && (getLongerSide() <= 1280); // 1.0
	}
	
	public static boolean isXxhdpi() {
		return (getMetrics().densityDpi == 480) && (getLongerSide() <= 1920); // 1.5
	}
	
	public static boolean isXxxhdpi() {
		return (getMetrics().densityDpi == 640) && (getLongerSide() <= 2560); // 2.0
	}
	
	//получения размера от размеров в dpi
	public static int dpToPx(Context c, float dp) {
	    // Adding 0.5 before truncating rounds to the nearest pixel, e.g. density 1.5 and 3 dp
	    // gives 4.5+0.5, so 5.
	    return (int)(c.getResources().getDisplayMetrics().density * dp + 0.5f);
	}
	
	public static void init(Context c) {
		WindowManager clever = (WindowManager)c.getSystemService(Context.WINDOW_SERVICE);
		display = clever.getDefaultDisplay();
		// With no display the stored sizes stay 0 and metrics stays unfilled.
		if (display != null) {	
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
			display.getMetrics(metrics);
		}
	}
}
