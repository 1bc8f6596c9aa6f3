/*
 * Works out the app's storage paths and creates the directories. The static fields start under
 * external storage and keep those defaults until initDirectories runs. If external storage is not
 * mounted, initDirectories moves rootDir, imageDir, loadingDir and httpCacheDir to the app's
 * internal files directory, as long as that directory is available. It then creates those four
 * directories and points cacheDir at a cache subfolder of the external or internal cache
 * directory.
 */
package net.bravidor.module.assistant.storage;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheDirs {

    public static String rootDir = Environment.getExternalStorageDirectory() + "/dalneno/PixelPhone";
    public static String imageDir = rootDir + "/image/";
    public static String loadingDir = imageDir + "/loading/";
    public static String httpCacheDir = rootDir + "/cachehttp/";
    public static String cacheDir = rootDir + "/cache/";

    public static void initDirectories(Context context) {
        // cacheDir is left alone here; it is set after the others are created and is never created
        // itself.
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            //本地文件目录
            File filesDir = context.getFilesDir();
            if(filesDir!=null) {
                rootDir = filesDir.getAbsolutePath();
                imageDir = rootDir + "/image/";
                loadingDir = imageDir + "/loading/";
                httpCacheDir = rootDir + "/cachehttp/";
            }
        }

        List<String> dirList = new ArrayList<>();

        dirList.add(rootDir);
        dirList.add(imageDir);
        dirList.add(loadingDir);
        dirList.add(httpCacheDir);

        //生成字符串列表中所有的目录
        createDirectories(dirList);

        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            if(context.getExternalCacheDir()!=null) {
                // getExternalCacheDir is called twice. If it returns null, cacheDir keeps its
                // earlier value.
                cacheDir = context.getExternalCacheDir().getAbsolutePath() + "/cache" + "/";
            }
        } else {
            if(context.getCacheDir()!=null) {
                cacheDir = context.getCacheDir().getAbsolutePath() + "/cache" + "/";
            }
        }

    }

    /**
     * A failure is printed for that path and the loop goes on to the next. mkdirs also creates
     * missing parents, and its boolean result is not checked.
     */
    private static void createDirectories(List<String> dirList) {
        for(String directoryPath : dirList) {
            try {
                File directory = new File(directoryPath);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
