/*
 * Static defaults for storage paths under the external storage directory, plus a set of integer
 * codes. The paths are built once, when the class loads, each one from the path before it. The
 * codes are plain mutable ints, and codeGame and codeDefault share the value 40.
 */
package net.bravidor.module.assistant.storage;

import android.os.Environment;

public class AssistantConstants {

    public static String rootDir = Environment.getExternalStorageDirectory() + "/dalneno/PixelPhone";
    public static String imageDir = rootDir + "/image/";
    /**
     * imageDir already ends in a slash, so loadingDir contains a double slash, which file paths
     * accept.
     */
    public static String loadingDir = imageDir + "/loading/";
    public static String httpCacheDir = rootDir + "/cachehttp/";
    public static String cacheDir = rootDir + "/cache/";

    public static int codeDetail = 39;
    public static int codeSettings = 55;
    public static int codeWeather = 54;
    public static int codeNews = 53;
    public static int codeVideo = 52;
    public static int codeGame = 40;
    public static int codeShop = 51;
    public static int codeMusic = 50;
    public static int codeBook = 49;
    public static int codeSearch = 48;
    public static int codeShare = 42;
    public static int codeMap = 46;
    public static int codeMail = 45;
    public static int codeCalendar = 44;
    public static int codeCalc = 43;
    public static int codeNotes = 47;
    public static int codeHome = 101;
    public static int codeDefault = 40;

}
