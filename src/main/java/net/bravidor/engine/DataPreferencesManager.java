package net.bravidor.engine;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.XPhoneApp;

/**
 * Represents utility class intended for managing data preferences
 */
public final class DataPreferencesManager implements BackupManager.BackupListener {

    /**
     * Handlers run in registration order, and load() and save() walk this list in that same order.
     */
    private static final List<DataPreferenceListener> listeners = new ArrayList<>();

    /**
     * Data preference listener interface
     */
    public interface DataPreferenceListener {

        /**
         * Preferences loading handler.<br>
         * Called when stored preferences of current version exist.
         */
        void onLoad(SharedPreferences prefs);

        /**
         * Preferences reset handler.<br>
         * Called before preferences are loaded or upgraded.
         */
        void onReset();

        /**
         * Preferences upgrade handler.<br>
         * Called when no stored preferences version exists.
         */
        void onUpgrade();

        /**
         * Handler called when preferences are saved.
         */
        void onSave(SharedPreferences.Editor editor);

        /**
         * Handler called right after ALL listeners are finished processing data.
         */
        void onLoaded();

    }

    /**
     * Created on the first addListener call, so the manager registers itself with BackupManager
     * only once.
     */
    private static DataPreferencesManager instance;

    private static boolean pendingSave;

    /**
     * Hidden manager constructor
     */
    private DataPreferencesManager() {
        BackupManager.addListener(this);
    }

    public static void clearListeners() {
        DataPreferencesManager.listeners.clear();
    }

    /**
     * Add listener for specific preferences
     */
    public static void addListener(DataPreferenceListener listener) {
        if (instance == null) instance = new DataPreferencesManager();
        // Removing first means registering a listener again moves it to the end instead of calling
        // it twice.
        DataPreferencesManager.listeners.remove(listener);
        DataPreferencesManager.listeners.add(listener);
    }

    /**
     * Call this method on preferences change
     * to mark them as having changes which needs to be saved
     */
    public static void markPendingSave() {
        pendingSave = true;
    }

    /**
     * Upgrade to or load preferences.
     */
    public static void load() {
        // With no listeners nothing is read and the stored version stays as it is.
        if (!listeners.isEmpty()) {
            SharedPreferences prefs = XPhoneApp.getContext().getSharedPreferences("DataPreferences", Context.MODE_PRIVATE);
            boolean markSave = false;
            // A missing version key reads as 0, which takes the upgrade path below.
            int preferencesVersion = prefs.getInt("DataPreferencesVersion", 0);

            // Skip preferences of unknown newer version
            if (preferencesVersion > 1) return;

            // Reset all listeners, then do preferences upgrade or load
            for (DataPreferenceListener listener : listeners) {
                listener.onReset();
            }
            if (preferencesVersion == 0) {
                for (DataPreferenceListener listener : listeners) {
                    listener.onUpgrade();
                }
                // Upgraded defaults have to be written. Marking the save lets save() pass its
                // pendingSave check.
                markPendingSave();
                markSave = true;
            } else {
                for (DataPreferenceListener listener : listeners) {
                    listener.onLoad(prefs);
                }
            }
            // Notify listeners that loading is finished and save upgraded preferences
            for (DataPreferenceListener listener : listeners) {
                listener.onLoaded();
            }
            // The save runs after onLoaded, so every listener has finished before any onSave is
            // called.
            if (markSave) save();
        }
    }

    /**
     * Save upgraded or modified preferences.
     */
    public static void save() {
        // Nothing is written unless a change was marked. With no listeners pendingSave stays set.
        if (!listeners.isEmpty() && pendingSave) {
            SharedPreferences.Editor editor = XPhoneApp.getContext().getSharedPreferences("DataPreferences", Context.MODE_PRIVATE).edit();

            // Clear all stored keys
            editor.clear();

            // Save current program preferences version
            editor.putInt("DataPreferencesVersion", 1);

            // Save preferences for each registered listener
            for (DataPreferenceListener listener : listeners) {
                listener.onSave(editor);
            }

            // commit writes synchronously, so pendingSave is cleared only after the write call
            // returns.
            editor.commit();

            pendingSave = false;
        }
    }

    @Override
    public void collectItems(List<String> backups, List<String> required) {
        // SharedPreferences keeps the "DataPreferences" file as this XML name, which adds it to
        // the backup set.
        backups.add("DataPreferences.xml");
    }

    /**
     * Called only by BackupManager after a restore has written the stored files. Changes not yet
     * saved are dropped, so the next save() cannot write them over the restored values and load()
     * reads what was restored.
     */
    @Override
    public void onBusyChanged(boolean busy) {
        pendingSave = false;
    }

}
