/*
 * Offers file helpers: filename filters, path splitting, recursive deletion, parent directory
 * creation, quiet closing and byte copying. Most methods report failure as a boolean or a
 * null-free default instead of throwing; IOExceptions are caught and either dropped or logged
 * through LogUtil. Deletion runs from deletePath through deleteDirectory and
 * deleteDirectoryContents, which call each other recursively for nested folders.
 */
package net.bravidor.utils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Matcher;

import com.dalneno.common.log.LogUtil;

public class FileUtils {

    /**
     * Accepts exactly the names the wrapped filter rejects.
     */
    public static class InvertedFilenameFilter implements FilenameFilter {
        private final FilenameFilter inner;

        public InvertedFilenameFilter(FilenameFilter inner) {
            this.inner = inner;
        }

        public boolean accept(File dir, String filename) {
            return !(inner.accept(dir, filename));
        }

    }

    public static class ExtensionFilenameFilter implements FilenameFilter {
        private String extensions[];

        public ExtensionFilenameFilter(String extension) {
            this.extensions = new String[] { extension };
        }

        /**
         * A plain case-sensitive suffix test, e.g. ".png" matches "a.png" but not "a.PNG", and
         * "png" without a dot also matches "apng".
         */
        public boolean accept(File dir, String name) {
            boolean match = false;
            for (int i = 0; i < extensions.length; i++) {
                if (name.endsWith(extensions[i])) {
                    match = true;
                    break;
                }
            }
            return match;
        }
    }

    public static boolean deletePath(String path) {
        File file = new File(path);
        boolean status = false;
        // A path that does not exist counts as successfully deleted.
        if (!file.exists()) {
            status = true;
        } else {
            if (file.isDirectory()) {
                status = deleteDirectory(path);
            } else {
                status = deleteFile(path);
            }
        }
        return status;
    }

    public static String getFileName(final String path) {
        // Turns "/" into the platform separator, then keeps the text after the last one, e.g.
        // "a/b/c.txt" gives "c.txt"; with no separator the whole string comes back.
        final String normalized = normalizeSeparators(path);
        int index = normalized.lastIndexOf(Matcher.quoteReplacement(File.separator));
        return index == -1 ? normalized : normalized.substring(index + 1);
    }

    // the extension position is taken from the file name and offset into the given string
    public static String stripExtension(String filename) {
        String name = getFileName(filename);
        int lastExtension = name.lastIndexOf('.');
        // For "dir/x.tar.gz" the name is "x.tar.gz" (length 8, last dot at 5), so the cut is at 12
        // - 8 + 5 = 9, giving "dir/x.tar"; only the final extension goes.
        if (lastExtension != -1)
            return filename.substring(0, filename.length() - name.length() + lastExtension);
        else
            return filename;
    }

    /**
     * status reports only that no exception was thrown; the boolean from File.delete is not
     * checked.
     */
    private static boolean deleteDirectory(String path) {
        boolean status = false;
        try {
            deleteDirectoryContents(path);
            StringBuilder sb = new StringBuilder();
            sb.append(path);
            File filetoDelete = new File(sb.toString());
            filetoDelete.delete();
            status = true;
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * Deletes files directly and recurses into subdirectories, emptying each and then removing it
     * through deleteDirectory. Returns true only when at least one subdirectory was found.
     */
    private static boolean deleteDirectoryContents(String path) {
        boolean status = false;
        File rootDir = new File(path);
        if (rootDir.exists() && rootDir.isDirectory()) {

            String[] children = rootDir.list();
            for (int i = 0; i < children.length; i++) {

                File child;
                if (path.endsWith(File.separator)) {
                    child = new File(path + children[i]);
                } else {
                    child = new File(path + File.separator + children[i]);
                }

                if (child.isFile()) {
                    child.delete();
                }
                if (child.isDirectory()) {
                    // Recursive calls join with "/" whatever the path already ends with.
                    deleteDirectoryContents(path + "/" + children[i]);
                    deleteDirectory(path + "/" + children[i]);
                    status = true;
                }
            }
        }
        return status;
    }

    private static String normalizeSeparators(final String path) {
        return path.replaceAll("/", Matcher.quoteReplacement(File.separator));
    }

    public static boolean deleteFile(String filePath) {
        boolean status = false;
        try {
            File filetoDelete = new File(filePath);
            filetoDelete.delete();
            status = true;
        } catch (Exception e) {
        }
        return status;
    }

    /**
     * False when the file is absent; otherwise the result of File.delete.
     */
    public static boolean deleteChildFile(String parent, String filename) {
        File f = new File(parent, filename);
        if (f != null && f.exists()) {
            return f.delete();
        } else {
            return false;
        }
    }

    public static File ensureParentDirectory(String fullPathFileName) {
        File temp = new File(fullPathFileName);

        // Takes the absolute path up to the last separator, e.g. "/data/x/y.json" gives "/data/x".
        File f = new File(temp.getAbsolutePath().substring(0,
                temp.getAbsolutePath().lastIndexOf(File.separator)));
        if (!f.exists()) {
            // Recurses up to the first existing ancestor before mkdirs; the returned File for the
            // full path itself is not created.
            ensureParentDirectory(f.getPath());
            f.mkdirs();
        }
        return temp;
    }

    /**
     * Always returns true; an IOException from close is only logged.
     */
    public static boolean closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException ioe) {
            LogUtil.log(ioe.getMessage());
        }
        return true;
    }

    /**
     * Copies in 1 KB chunks; the nested finally blocks close both streams even when reading or
     * writing fails, and true comes back only after both closes succeed. An existing dest is
     * overwritten.
     */
    public static boolean copyFile(File src, File dest) {
        boolean result = false;
        try {
            FileInputStream in = new FileInputStream(src);

            try {
                FileOutputStream out = new FileOutputStream(dest);
                try {
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1) {
                        out.write(buf, 0, len);
                    }
                    out.flush();
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            result = true;
        } catch (IOException ioe) {
            // ignore
        }

        return result;
    }

}
