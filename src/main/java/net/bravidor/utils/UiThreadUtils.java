package net.bravidor.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * UI thread util functions
 */
public class UiThreadUtils {

    private static Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Posts to the main thread; exceptions from posting are only printed.
     */
    public static void post(Runnable r) {
        try {
            if (handler != null) {
                handler.post(r);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

}
