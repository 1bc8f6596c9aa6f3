/*
 * Resolves a phone number's geographic description from serialized data files in one directory.
 * The constructor reads the index from the "config" file once; each lookup asks the index for a
 * data file name by prefix, language, country and province, loads that file on first use and keeps
 * it in a map by name. A lookup that yields nothing is retried in English unless the language is
 * zh, ja or ko.
 */
package net.bravidor.geocoder.lookup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.bravidor.geocoder.bean.PhoneNumberInfo;

public class GeoResolver {
    private static final Logger logger = Logger.getLogger(GeoResolver.class.getName());
    private GeoIndex index;
    /**
     * Loaded data files keyed by file name; a file that failed to load is absent, so it is tried
     * again on the next lookup that needs it.
     */
    private Map<String, GeoEntry> entries;
    private final String dataDir;

    public GeoResolver(String path) {
        index = new GeoIndex();
        entries = new HashMap<>();
        dataDir = path;
        loadConfig();
    }

    /**
     * An empty file name from the index means no data file covers the request and gives null; null
     * also results when loading the file fails.
     */
    private GeoEntry findEntry(int prefix, String lang, String country, String province) {
        String entryName = index.getFileName(prefix, lang, country, province);
        GeoEntry result = null;
        if (entryName.length() == 0) {
            result = null;
        } else if (entries.containsKey(entryName)) {
            result = entries.get(entryName);
        } else {
            loadEntryFile(entryName);
            result  = entries.get(entryName);
        }
        return result;
    }

    /**
     * If the config file is missing or unreadable the index is left as constructed and the error
     * is only logged or printed.
     */
    private void loadConfig() {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(dataDir + "/config"));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(fileInputStream);
            index.readExternal(objectInputStream);
        } catch (IOException e) {
            logger.log(Level.WARNING, e.toString());
        } finally {
            safeClose(objectInputStream);
        }
    }

    private static void safeClose(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                logger.log(Level.WARNING, e.toString());
            }
        }
    }

    private void loadEntryFile(String fileName) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(dataDir + "/" + fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        ObjectInputStream objectInputStream = null;
        try {
            objectInputStream = new ObjectInputStream(fileInputStream);
            GeoEntry entry = new GeoEntry();
            entry.readExternal(objectInputStream);
            entries.put(fileName, entry);
        } catch (IOException e) {
            logger.log(Level.WARNING, e.toString());
        } finally {
            safeClose(objectInputStream);
        }
    }

    private boolean shouldFallbackToEnglish(String lang) {
        return !(lang.equals("zh") || lang.equals("ja") || lang.equals("ko"));
    }

    public String getLocationName(PhoneNumberInfo.GeoLocation geo, String lang, String country, String province) {
        int actualGeoId = geo.getCountryCode();
        // For country code 1 the lookup key is derived from the leading digits of the national number
        if (actualGeoId == 1) {
            // Example: national number 6502530000 divided by 10,000,000 is 650 in integer
            // arithmetic, giving key 1650; the division keeps the digits above the last seven.
            actualGeoId = (int) (geo.getNationalNumber() / 10000000) + 1000;
        }
        String name = null;
        GeoEntry geoEntry = findEntry(actualGeoId, lang, country, province);
        if (geoEntry != null)
            name = geoEntry.getDescription(geo);
        // Both a null and an empty result trigger the English retry with empty country and
        // province; lang must be non-null here.
        if ((name == null || name.length() == 0) && shouldFallbackToEnglish(lang)) {
            geoEntry = findEntry(actualGeoId, "en", "", "");
            if (geoEntry == null) {
                name = "";
            } else {
                name = geoEntry.getDescription(geo);
            }
        }
        // Callers always get a string, empty when nothing matched.
        if (name == null) {
            name = "";
        }
        return name;
    }
}
