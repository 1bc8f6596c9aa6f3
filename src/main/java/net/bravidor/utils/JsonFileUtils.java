/*
 * Writes JSON text to cache files, creating any missing parent directories first and optionally
 * stamping the file's modification time.
 */
package net.bravidor.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

import net.bravidor.module.assistant.storage.CacheDirs;

public class JsonFileUtils {
    static String tag = "JSONUtil";
    /**
     * Joins the cache directory string with the URL's String.hashCode, so equal URLs always map to
     * the same path; the hash can be negative, adding a "-".
     */
    public static String buildCacheKey(String url){
    	return CacheDirs.httpCacheDir + url.hashCode();
    }
    public static void writeJsonFile(String json, String cacheKeyPath,
            Date lastModified) throws IOException {
        if (cacheKeyPath == null) {
            return;
        }
        File file = FileUtils.ensureParentDirectory(cacheKeyPath);
        if (file.exists()) {
            file.delete();
        }
        file.createNewFile();
        FileWriter writer = new FileWriter(cacheKeyPath);
        writer.write(json.toString());
        writer.close();
        // Set after the writer is closed so that writing cannot replace this timestamp.
        if (lastModified != null) {
            file.setLastModified(lastModified.getTime());
        }
    }
}
