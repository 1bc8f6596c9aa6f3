/*
 * Starts an activity without letting a failure propagate: any exception from the start is printed
 * and turned into a false result.
 */
package net.bravidor.utils;

import android.content.Context;
import android.content.Intent;

public class ActivityUtils {

	public static boolean startActivitySafely(Context context, Intent intent) {
		boolean success = false;
		try {
			context.startActivity(intent);
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	public static boolean launchEnabled = false;
	public static int launchCount = 0;
	public static int launchLimit = 0;

}
