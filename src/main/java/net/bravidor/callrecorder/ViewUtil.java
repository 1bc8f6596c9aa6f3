/*
 * Stateless static helpers. The two storage methods read the primary external storage through
 * StatFs; the others work only on their arguments or on ActivityManager.
 */
package net.bravidor.callrecorder;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import java.util.List;

/**
 * Small helpers of the recorder screens: external storage space, icon scaling, dp to pixels and
 * whether a service of this app runs.
 */
public class ViewUtil {

    /**
     * Free bytes of the external storage that recordings are written to.
     */
    public static double getAvailableSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        // The cast applies to the block count before multiplying, so the product is computed in
        // double rather than long; e.g. 1,000,000 blocks of 4096 bytes give 4.096e9.
        return (double) stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Total bytes of the external storage that recordings are written to.
     */
    public static double getTotalSize() {
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return (double) stat.getBlockCountLong() * stat.getBlockSizeLong();
    }

    /**
     * Scales the bitmap so that its longer side is size pixels, keeping the aspect ratio. A bitmap
     * that already has that size is returned as it is.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int size) {
        // A null bitmap, or a size of zero or less, comes back untouched. A bitmap smaller than
        // size is enlarged.
        if (bitmap == null || size <= 0) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int longer = Math.max(width, height);
        if (longer == size || longer == 0) {
            return bitmap;
        }
        // Example: 200×100 at size 50 gives 50×25. Math.max keeps a thin side from rounding to 0,
        // e.g. 1000×1 at size 100 gives 100×1 rather than a zero height, which createScaledBitmap
        // rejects.
        int newWidth = Math.max(1, Math.round((float) width * size / longer));
        int newHeight = Math.max(1, Math.round((float) height * size / longer));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    public static int dipToPx(Context context, float dip) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel, e.g. 10 dp
        // at density 2.625 is 26.25 + 0.5, which gives 26.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * True when a service with this class name is running. On API 26 and later the system still
     * reports the app's own services, which is all this is asked about.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // className must not be null; it is compared with the full class name of each running
            // service.
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
