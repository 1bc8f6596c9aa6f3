/*
 * Wraps bitmap creation, decoding and saving so that running out of memory yields null instead of
 * an error. Each allocating method catches OutOfMemoryError, calls trimMemory, then makes one more
 * attempt before giving up. Explicit recycling depends on the API level, and saving writes into
 * the app's private file storage through the context from XPhoneApp.
 */
package net.bravidor.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import net.bravidor.XPhoneApp;

/**
 * Bitmap utility functions
 */
public class BitmapUtils {

    // bitmaps are recycled explicitly only on devices older than HONEYCOMB
    private static boolean recycleBitmaps = (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB);

    /**
     * Returns its argument unchanged; every allocation below passes its result through it.
     */
    private static Bitmap identity(Bitmap b) {
        return b;
    }

    /**
     * With tries = 2, --tries > 0 is true once (2 to 1), so there is exactly one retry; if it also
     * fails, the thread sleeps 200 ms, the loop ends (1 to 0), and b is still null. Any other
     * exception also leaves b null.
     */
    public static Bitmap createBitmap(int width, int height, Bitmap.Config config) {
        Bitmap b = null;
        try {
            b = identity(Bitmap.createBitmap(width, height, config));
        } catch (OutOfMemoryError e) {
            trimMemory();
            int tries = 2;
            while (--tries > 0) {
                try {
                    return identity(Bitmap.createBitmap(width, height, config));
                } catch (OutOfMemoryError k) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException i) { }
                }
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Same one-retry pattern as createBitmap, for a transformed sub-region of the source bitmap.
     */
    public static Bitmap createCroppedBitmap(Bitmap bitmap, int x, int y,
                                             int width, int height, Matrix m, boolean filter) {
        Bitmap b = null;
        try {
            b = identity(Bitmap.createBitmap(bitmap, x, y, width, height, m, filter));
        } catch (OutOfMemoryError e) {
            trimMemory();
            int tries = 2;
            while (--tries > 0) {
                try {
                    return identity(Bitmap.createBitmap(bitmap, x, y, width, height, m, filter));
                } catch (OutOfMemoryError k) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException i) { }
                }
            }
        } catch (Exception e) {
        }
        return b;
    }

    /**
     * Same one-retry pattern as createBitmap, for a scaled copy of src.
     */
    public static Bitmap createScaledBitmap(Bitmap src, int w, int h, boolean filter) {
        Bitmap b = null;
        try {
            b = identity(Bitmap.createScaledBitmap(src, w, h, filter));
        } catch (OutOfMemoryError e) {
            trimMemory();
            int tries = 2;
            while (--tries > 0) {
                try {
                    return identity(Bitmap.createScaledBitmap(src, w, h, filter));
                } catch (OutOfMemoryError k) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException i) { }
                }
            }
        } catch (Exception e) {
        }
        return b;
    }

    private static void trimMemory() {
    }

    /**
     * Returns true for any non-null bitmap, whether or not recycle() was actually called; on
     * HONEYCOMB and later it does nothing else.
     */
    public static boolean recycle(Bitmap b) {
        if (b == null) {
            return false;
        }
        if (recycleBitmaps) {
            b.recycle();
        }
        return true;
    }

    public static boolean saveBitmap(final Bitmap bmp, final Bitmap.CompressFormat bmpFormat, final int quality, String fileStorage) {
        boolean result = false;
        // An existing file is deleted first, then reopened in MODE_PRIVATE under the app's own
        // files directory.
        File f = XPhoneApp.getContext().getFileStreamPath(fileStorage);
        if (f.exists())
            f.delete();
        FileOutputStream out = null;
        try {
            out = XPhoneApp.getContext().openFileOutput(fileStorage, Context.MODE_PRIVATE);
            bmp.compress(bmpFormat, quality, out);
            result = true;
        } catch (IOException e) {

        } finally {
            // A failure on close turns the result to false even after compress has run.
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                result = false;
            }
        }
        return result;
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return decodeResourceWithOptions(res, id, null);
    }

    /**
     * Unlike the other decoders this catches only OutOfMemoryError, so other runtime exceptions
     * reach the caller.
     */
    public static Bitmap decodeResourceWithOptions(Resources res, int id, BitmapFactory.Options opts) {
        Bitmap b = null;
        try {
            b = identity(BitmapFactory.decodeResource(res, id, opts));
        } catch (OutOfMemoryError e) {
            trimMemory();
            int tries = 2;
            while (--tries > 0) {
                try {
                    return identity(BitmapFactory.decodeResource(res, id, opts));
                } catch (OutOfMemoryError k) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException i) { }
                }
            }
        }
        return b;
    }

    /**
     * Same one-retry pattern as createBitmap; the retry reads again from the same stream.
     */
    public static Bitmap decodeStream(InputStream is) {
        Bitmap b = null;
        try {
            b = identity(BitmapFactory.decodeStream(is));
        } catch (OutOfMemoryError e) {
            trimMemory();
            int tries = 2;
            while (--tries > 0) {
                try {
                    return identity(BitmapFactory.decodeStream(is));
                } catch (OutOfMemoryError k) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException i) { }
                }
            }
        } catch (Exception e) {
        }
        return b;
    }

    public static Bitmap decodeFile(String pathname) {
        return decodeFileWithOptions(pathname, null);
    }

    /**
     * Same one-retry pattern as createBitmap; null comes back both when memory runs out twice and
     * when the file cannot be decoded.
     */
    public static Bitmap decodeFileWithOptions(String pathname, BitmapFactory.Options opts) {
        Bitmap b = null;
        try {
            b = identity(BitmapFactory.decodeFile(pathname, opts));
        } catch (OutOfMemoryError e) {
            trimMemory();
            int tries = 2;
            while (--tries > 0) {
                try {
                    return identity(BitmapFactory.decodeFile(pathname, opts));
                } catch (OutOfMemoryError k) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException i) { }
                }
            }
        } catch (Exception e) {
        }
        return b;
    }

}
