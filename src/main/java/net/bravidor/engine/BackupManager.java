/*
 * Backs up shared preference files and files-directory files into a new timestamped folder on
 * external storage, along with the blacklist and the favorites, and restores the newest such
 * folder. The registered listeners decide which files take part, because collectItems is called on
 * them at the start of both backup and restore. Restore replays each preference XML through a
 * cleared SharedPreferences editor and copies the other files back. It then rebuilds the blacklist
 * and the favorites, and deletes listed items that the backup did not contain. Finally it calls
 * onBusyChanged on every listener, the second time on the main thread, and blocks until that call
 * has run. The listener list and the ready flag are static, so every caller shares them.
 */
package net.bravidor.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.bravidor.XPhoneApp;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.engine.data.FavoriteManager;
import net.bravidor.module.contacts.favorite.FavoriteMigrator;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.FileUtils;

import org.xmlpull.v1.XmlPullParser;

public class BackupManager {

    /**
     * Shared by backup, restore and notification; addListener removes before adding, so a listener
     * appears only once and a repeat registration moves it to the end.
     */
    private static List<BackupListener> listeners = new ArrayList<>();
    /**
     * Cleared by notifyListenersAndWait and set again by the block it posts to the main thread;
     * volatile so the polling thread sees that write.
     */
    private static volatile boolean listenersReady = true;
    public static boolean isRestoring = false;

    /**
     * collectItems appends names relative to the shared_prefs directory and the files directory;
     * it is called once per backup and once per restore.
     */
    public interface BackupListener {
        void collectItems(List<String> prefFilenames, List<String> externalFiles);

        void onBusyChanged(boolean busy);
    }

    public static void addListener(BackupListener listener) {
        listeners.remove(listener);
        listeners.add(listener);
    }

    /**
     * Boolean.valueOf gives false for anything but "true" in any case, while bad INT or LONG text
     * throws NumberFormatException. restoreFrom catches that, so the file's edits, including its
     * clear(), are never committed; START writes nothing.
     */
    private static void putTypedValue(SharedPreferences.Editor prefEdit, ValueType valueType, String name, String value) {
        switch (valueType) {
            case BOOLEAN:
                prefEdit.putBoolean(name, Boolean.valueOf(value));
                break;
            case INT: {
                prefEdit.putInt(name, Integer.valueOf(value));
            }
            break;
            case STRING:
                prefEdit.putString(name, value);
                break;
            case LONG:
                prefEdit.putLong(name, Long.valueOf(value));
                break;
        }
    }

    public static boolean backupToExternal(String packageName) {
        // Written and committed before anything else; restoreFrom reads this key to choose between
        // FavoriteManager.restoreBackup and FavoriteMigrator.migrateGroups.
        XPhoneApp.c().getSharedPreferences("DataPreferences", Context.MODE_PRIVATE).edit().putBoolean("favorite_store_backup", true).commit();
        // let our listeners collect file names that should be backed up
        List<String> prefFilenames = new ArrayList<>();
        List<String> externalFiles = new ArrayList<>();
        for (BackupListener listener : listeners) {
            listener.collectItems(prefFilenames, externalFiles);
        }
        // nothing to back up
        if (prefFilenames.isEmpty() && externalFiles.isEmpty()) {
            return true;
        }
        // return false if external storage is not available
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            return false;
        }
        // return false if we couldn't create our directory
        String baseDir = String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), packageName, String.valueOf(System.currentTimeMillis()));
        // mkdirs also returns false when the folder already exists, so a second backup within the
        // same millisecond fails.
        if (!(new File(baseDir)).mkdirs()) {
            return false;
        }
        // write shared_prefs
        String prefPath = getSharedPrefsDir();
        // Names whose source file is missing are skipped; the first failed copy returns false and
        // leaves the folder created so far in place.
        for (String s : prefFilenames) {
            File sharedPrefs = new File(prefPath, s);
            if (!sharedPrefs.exists()) {
                continue;
            }
            if (!FileUtils.copyFile(sharedPrefs, new File(baseDir, s))) {
                return false;
            }
        }
        // write external files
        prefPath = getFilesDirPath();
        for (String s : externalFiles) {
            File externalFile = new File(prefPath, s);
            if (!externalFile.exists()) {
                continue;
            }
            if (!FileUtils.copyFile(externalFile, new File(baseDir, s))) {
                return false;
            }
        }
        // Written in the platform default charset; restoreFrom reads only its first line and
        // splits it on '|'.
        String blackListStr = BlackListStore.getInstance(XPhoneApp.c()).serialize();
        File blackListBack = new File(baseDir, "back_list_backup");
        try {
            FileOutputStream outStream = new FileOutputStream(blackListBack);
            outStream.write(blackListStr.getBytes());
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // The favorites step runs last, and its result decides the method's outcome.
        if (!FavoriteManager.saveBackup(baseDir)) {
            return false;
        }
        return true;
    }


    /**
     * START marks a tag that holds no value: the map root, an empty name or any unsupported type.
     */
    public static enum ValueType {
        START, BOOLEAN, INT, STRING, LONG
    }

    /**
     * Only "map" is compared case-sensitively; e.g. "Int" maps to INT, while "float" or "set" map
     * to START, so those entries are not restored.
     */
    private static ValueType parseValueType(String typeName) {
        if (TextUtils.isEmpty(typeName)) {
            return ValueType.START;
        } else if (typeName.equals("map")) {
            return ValueType.START;
        } else if (typeName.toLowerCase().equals("boolean")) {
            return ValueType.BOOLEAN;
        } else if (typeName.toLowerCase().equals("int")) {
            return ValueType.INT;
        } else if (typeName.toLowerCase().equals("string")) {
            return ValueType.STRING;
        } else if (typeName.toLowerCase().equals("long")) {
            return ValueType.LONG;
        }
        return ValueType.START;
    }

    /**
     * Package directories are searched in the array's order; findLatestBackup stops at the first
     * one that has a subdirectory.
     */
    public static boolean restoreFrom(String[] packageName) {
        File bestFolder = findLatestBackup(packageName);
        if (bestFolder == null) {
            return false;
        }

        // let our listeners collect file names that should be backed up
        List<String> prefFilenames = new ArrayList<>();
        List<String> externalFiles = new ArrayList<>();
        for (BackupListener listener : listeners) {
            listener.collectItems(prefFilenames, externalFiles);
        }

        // The xml extension filter selects what is replayed as preferences; every entry that
        // filter rejects goes through the file-copy loop below.
        FileUtils.ExtensionFilenameFilter preferenceFiles = new FileUtils.ExtensionFilenameFilter("xml");
        String[] donePrefSources = bestFolder.list(preferenceFiles);
        String[] doneExternalSources = bestFolder.list(new FileUtils.InvertedFilenameFilter(preferenceFiles));

        // go through all of the shared preference files that are in this backup and restore them all
        String prefPath = getSharedPrefsDir();
        if (null != donePrefSources) {
            for (String sourceFile : donePrefSources) {
                // E.g. "settings.xml" becomes getSharedPreferences("settings"); clear() drops keys
                // that are absent from the backup, but only once commit runs.
                String preferenceName = FileUtils.stripExtension(sourceFile);
                File sourceFile2 = new File(bestFolder, sourceFile);
                if (!sourceFile2.exists()) {
                    continue;
                }
                SharedPreferences.Editor prefEdit = XPhoneApp.c().getSharedPreferences(preferenceName, Context.MODE_PRIVATE).edit().clear();
                try {
                    FileInputStream fins = new FileInputStream(sourceFile2);
                    XmlPullParser parser = Xml.newPullParser();
                    parser.setInput(fins, "UTF-8");
                    int eventType = parser.getEventType();
                    // valueType and name carry over between events, because a string's value
                    // arrives as text after its start tag; END_TAG is not handled.
                    ValueType valueType = ValueType.START;
                    String name = null;
                    while (eventType != XmlPullParser.END_DOCUMENT) {
                        switch (eventType) {
                            case XmlPullParser.START_TAG: {
                                valueType = parseValueType(parser.getName());
                                // Typed tags give a name and value attribute; non-string values
                                // are put at once, while string tags only record the name.
                                if (valueType != ValueType.START) {
                                    name = parser.getAttributeValue("", "name");
                                    String value = parser.getAttributeValue("", "value");
                                    if (valueType != ValueType.STRING) {
                                        putTypedValue(prefEdit, valueType, name, value);
                                    }
                                }
                            }
                            break;
                            case XmlPullParser.TEXT: {
                                // E.g. <string name="k"> hi </string> becomes putString("k","hi");
                                // empty or whitespace-only strings are skipped, so such keys
                                // vanish after restore.
                                if (valueType == ValueType.STRING) {
                                    String value = parser.getText().trim();
                                    if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(value)) {
                                        putTypedValue(prefEdit, valueType, name, value);
                                    }
                                }
                            }
                            break;
                        }
                        eventType = parser.next();
                    }
                    // Reached only when the whole file parses; on any exception this preference
                    // file keeps its current content and the loop moves on.
                    prefEdit.commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Marks the name handled even when parsing failed, so the cleanup at the end does
                // not delete it.
                prefFilenames.remove(sourceFile);
            }
        }

        // go through all of the external files that are in this backup and restore them all
        prefPath = getFilesDirPath();
        if (null != doneExternalSources) {
            for (String sourceFile : doneExternalSources) {
                File sourceFile2 = new File(bestFolder, sourceFile);
                if (sourceFile2.exists()) {
                    // The old file is deleted before the copy; a failed copy returns false and
                    // skips the blacklist, favorites, cleanup and listener steps.
                    FileUtils.deleteChildFile(prefPath, sourceFile);
                    if (!FileUtils.copyFile(sourceFile2, new File(prefPath, sourceFile))) {
                        return false;
                    }
                }
                externalFiles.remove(sourceFile);
            }
        }

        // restore blacklist
        File fin = new File(bestFolder, "back_list_backup");
        // The store is cleared before reading, and each '|'-separated piece is blocked; e.g.
        // "123|456" blocks two entries, and an empty line blocks one empty string.
        if (fin.exists()) {
            try {
                BlackListStore.getInstance(XPhoneApp.c()).clear();
                BufferedReader bf = new BufferedReader(new FileReader(fin));
                String str = bf.readLine();
                if (str != null) {
                    String[] nums = str.split("\\|");
                    for (int i = 0; i < nums.length; i++) {
                        BlackListStore.getInstance(XPhoneApp.c()).block(nums[i]);
                    }
                }
                bf.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Read after the preference files were replaced, so if DataPreferences came from the
        // backup, this flag is the one saved at backup time.
        if (!XPhoneApp.c().getSharedPreferences("DataPreferences", Context.MODE_PRIVATE).getBoolean("favorite_store_backup", false)) {
            FavoriteMigrator.migrateGroups();
        } else {
            FavoriteManager.restoreBackup(bestFolder);
        }

        // Listed items the backup did not hold are deleted, so they are not carried over from the
        // current state.
        for (String s : prefFilenames) {
            FileUtils.deleteChildFile(getSharedPrefsDir(), s);
        }

        for (String s : externalFiles) {
            FileUtils.deleteChildFile(getFilesDirPath(), s);
        }

        // Blocks until the main thread has run the listener callbacks.
        notifyListenersAndWait();

        return true;
    }

    private static String getSharedPrefsDir() {
        String prefPath = XPhoneApp.c().getApplicationInfo().dataDir + "/shared_prefs";
        return prefPath;
    }

    /**
     * The folder name is parsed as milliseconds and shown with the device's long date and time
     * formats; the result is null when there is no folder or the name is not numeric.
     */
    public static String getBackupDateLabel(String[] packageName) {
        File bestFolder = findLatestBackup(packageName);
        String dateLabel = null;
        if (bestFolder != null) {
            try {
                Long date = Long.valueOf(bestFolder.getName());
                Date d = new Date(date);
                DateFormat dateFormat = android.text.format.DateFormat.getLongDateFormat(XPhoneApp.c());
                DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(XPhoneApp.c());
                dateLabel = dateFormat.format(d) + " " + timeFormat.format(d);
            } catch (Exception e) {
            }
        }
        return dateLabel;
    }

    /**
     * Returns null when storage is not mounted. Within a package, non-numeric subdirectory names
     * count as 0, and because >= is used, ties go to the later entry. E.g. [100, abc, 200] picks
     * 200, while [abc] alone picks abc.
     */
    private static File findLatestBackup(String[] packages) {
        if (!TextUtils.equals(Environment.getExternalStorageState(), Environment.MEDIA_MOUNTED)) {
            return null;
        }
        File bestFolder = null;
        for (int i = 0; i < packages.length; i++) {
            String backupPackage = packages[i];

            String baseDir = String.format("%s/%s", Environment.getExternalStorageDirectory(), backupPackage);
            File base = new File(baseDir);
            if (!base.exists()) {
                continue;
            }
            File[] sources = base.listFiles();

            if (sources == null || sources.length == 0) {
                continue;
            }

            Long highest = 0L;
            for (File f : sources) {
                if (f.isDirectory()) {
                    String name = f.getName();
                    Long thisValue = 0L;
                    try {
                        thisValue = Long.valueOf(name);
                    } catch (Exception e) {
                    }
                    if (thisValue >= highest) {
                        highest = thisValue;
                        bestFolder = f;
                    }
                }
            }
            // The first package directory with any subdirectory wins, and later packages are not
            // examined.
            if (bestFolder != null) {
                break;
            }
        }
        return bestFolder;
    }

    private static String getFilesDirPath() {
        String prefPath = XPhoneApp.c().getFilesDir().getAbsolutePath();
        return prefPath;
    }

    /**
     * onBusyChanged(false) runs on the calling thread and onBusyChanged(true) runs in the posted
     * block. The caller polls every 250 ms, so the wait ends only after the main thread has run
     * that block.
     */
    private static void notifyListenersAndWait() {
        listenersReady = false;
        for (BackupListener listener : listeners) {
            listener.onBusyChanged(false);
        }
        AppUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                for (BackupListener listener : listeners) {
                    listener.onBusyChanged(true);
                }
                listenersReady = true;
            }
        }, null);
        while (!listenersReady) {
            AppUtils.sleepQuietly(250L);
        }
    }
}
