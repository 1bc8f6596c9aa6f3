package net.bravidor.utils;

import android.os.Handler;

/**
 * UI thread util functions
 */
public class UiThreadUtils {

    private static Handler handler;

    /**
     * The runnable is dropped while handler is null; exceptions from posting are only printed.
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
