/*
 * Reads the config index of the geo data files and picks the data file for a prefix key and a
 * locale. readExternal must run first: it fills the one map that getFileName reads, and it
 * replaces anything read before. getFileName then tries language tags from most to least specific
 * against the languages listed for the key.
 */
package net.bravidor.geocoder.lookup;

import java.io.IOException;
import java.io.ObjectInput;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Index of the location data files (the "config" file of the geo folder). For each prefix key, a
 * country calling code or, for country code 1, 1000 plus the area code, it lists the languages
 * that have a data file; the file of a key and language is named "key_language" (e.g. "86_zh",
 * "1650_en").
 *
 * The config file is written with ObjectOutputStream: an int count of keys, then for each key
 * its int value, an int count of languages and each language as UTF.
 */
public class GeoIndex {
    /**
     * Maps each prefix key to the set of language tags that have a data file, e.g. 1650 maps to
     * {"en"}. A key absent here has no file in any language.
     */
    private final Map<Integer, Set<String>> languagesByPrefix = new HashMap<Integer, Set<String>>();

    public GeoIndex() {
    }

    public void readExternal(ObjectInput objectInput) throws IOException {
        // Clearing first means a second read replaces the index rather than merging into it.
        languagesByPrefix.clear();
        int numOfEntries = objectInput.readInt();
        for (int i = 0; i < numOfEntries; i++) {
            int prefix = objectInput.readInt();
            int numOfLangs = objectInput.readInt();
            Set<String> languages = new HashSet<String>();
            for (int j = 0; j < numOfLangs; j++) {
                languages.add(objectInput.readUTF());
            }
            // A key listed twice keeps only its last language set, and a language listed twice
            // under one key counts once.
            languagesByPrefix.put(prefix, languages);
        }
    }

    /**
     * Name of the data file for this key in the best matching language: "lang_script_region",
     * then "lang_script", "lang_region" and "lang" (empty parts are left out). "" when the key or
     * the language has no file.
     */
    public String getFileName(int prefix, String lang, String script, String region) {
        Set<String> languages = languagesByPrefix.get(prefix);
        if (lang == null || lang.length() == 0 || languages == null) {
            return "";
        }
        // Example: prefix 1650, lang "en", script null, region "US" and languages {"en"} give the
        // candidates "en_US", "en", "en_US", "en". "en_US" is not listed and "en" is, so the
        // result is "1650_en".
        String[] candidates = {
                join(join(lang, script), region),
                join(lang, script),
                join(lang, region),
                lang
        };
        for (String candidate : candidates) {
            if (languages.contains(candidate)) {
                return prefix + "_" + candidate;
            }
        }
        return "";
    }

    private static String join(String first, String second) {
        return (second == null || second.length() == 0) ? first : first + "_" + second;
    }
}
