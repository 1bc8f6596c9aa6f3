/*
 * Keeps the speed-dial slots as a lazily created singleton that DataPreferencesManager drives
 * through its listener callbacks. onLoad reads the persisted (slot, number) pairs into
 * savedNumbers, and onLoaded then calls reloadEntries, which resolves each number to a contact and
 * phone entry in the entries map. updateEntry edits entries and savedNumbers together, and onSave
 * writes only savedNumbers. Registered listeners are told after each reload or edit. Slots are
 * zero-based internally: typing "1" addresses slot 0.
 */
package net.bravidor.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Pair;

import java.util.ArrayList;
import java.util.TreeMap;

import net.bravidor.XPhoneApp;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.DialerLauncher;

public class SpeedDial implements DataPreferencesManager.DataPreferenceListener {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static SpeedDial instance;
    /**
     * Cached for the process lifetime once set. It is left null when the telephony service is
     * unavailable, so a later call tries again.
     */
    private static String voiceMailNumber;
    
    /**
     * -1 means no selection. setSelectedIndex keeps any other value within 0..998.
     */
    private int selectedIndex;
    /**
     * Maps slot to (contact, (phone entry id, number)). TreeMap keeps slots in ascending order.
     */
    private TreeMap<Integer, Pair<Contact, Pair<Long, String>>> entries = new TreeMap<>();
    /**
     * The persisted source of truth: one (slot, number) pair per assigned slot. entries is rebuilt
     * from it.
     */
    private ArrayList<Pair<Integer, String>> savedNumbers = new ArrayList<>();
    private ArrayList<SpeedDialListener> listeners = new ArrayList<>();

    public interface SpeedDialListener {
        void onChanged();
    }

    private SpeedDial() {
        reset();
    }

    /**
     * Converts user-facing 1-based digits to a 0-based slot. For example, "3" gives 2 and "0"
     * gives -1. Text that cannot be parsed, including an empty result, also gives -1.
     */
    public static int parseSlotIndex(String value) {
        int index;
        try {
            String newStr = ContactSearch.stripNonDialChars(value);
            index = Integer.parseInt(newStr) - 1;
        } catch (Exception ignore) {
            index = -1;
        }
        return index;
    }

    public static SpeedDial getInstance () {
        if (instance == null) {
            instance = new SpeedDial();
        }
        return instance;
    }

    public static String getVoiceMailNumber() {
        if (voiceMailNumber == null) {
            try {
                TelephonyManager tm = (TelephonyManager) XPhoneApp.getApp().getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    voiceMailNumber = tm.getVoiceMailNumber();
                    // A null from the platform and a thrown exception both end as "", and that
                    // value is then cached, so the lookup is not retried.
                    voiceMailNumber = voiceMailNumber == null ? "" :
                            ContactSearch.stripNonDialChars(voiceMailNumber);
                }
            } catch (Exception ignore) {
                voiceMailNumber = "";
            }
        }
        return voiceMailNumber;
    }

    /**
     * Leaves savedNumbers untouched, so a later reloadEntries can rebuild the slots.
     */
    private void reset() {
        selectedIndex = -1;
        entries.clear();
    }

    @Override
    public void onSave(SharedPreferences.Editor editor) {
        editor.putInt("SD_E", selectedIndex);
        // The saved pairs are written, not the resolved entries, so a save made before the
        // contacts are loaded keeps every slot.
        editor.putInt("SD_C", savedNumbers.size());
        for (int i = 0; i < savedNumbers.size(); ++i) {
            editor.putInt("SD_C_S" + i, savedNumbers.get(i).first);
            editor.putString("SD_C_PHO_S" + i, savedNumbers.get(i).second);
        }
    }

    @Override
    public void onReset() {

    }

    @Override
    public void onUpgrade() {

    }

    @Override
    public void onLoad(SharedPreferences sp) {
        // Clearing first keeps repeated loads from duplicating pairs. entries is not touched here;
        // it is rebuilt in onLoaded.
        savedNumbers.clear();
        selectedIndex = sp.getInt("SD_E", -1);
        int c = sp.getInt("SD_C", 0);
        for (int i = 0; i < c; ++i) {
            // A missing slot key falls back to the pair's position i. A missing number drops the
            // pair, so with SD_C = 2 and no SD_C_PHO_S1, only the first pair is kept.
            int index = sp.getInt("SD_C_S" + i, i);
            String number = sp.getString("SD_C_PHO_S" + i, null);
            if (number != null) {
                savedNumbers.add(Pair.create(index, number));
            }
        }
    }

    @Override
    public void onLoaded() {
        reloadEntries();
    }

    public void addListener(SpeedDialListener listener) {
        // Removing first means a listener registered twice is stored once and moves to the end of
        // the notification order.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void removeListener(SpeedDialListener listener) {
        listeners.remove(listener);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public boolean setSelectedIndex(int newSelectedIndex) {
        // For example, 1200 or -5 both become -1. The method returns true and marks a pending save
        // only when the stored value actually changes.
        if (newSelectedIndex < 0 || newSelectedIndex >= 999) {
            newSelectedIndex = -1;
        }
        if (newSelectedIndex != selectedIndex) {
            selectedIndex = newSelectedIndex;
            DataPreferencesManager.markPendingSave();
            return true;
        }
        return false;
    }

    public boolean reloadEntries() {
        boolean changed = false;
        // With no saved pairs, entries is kept as it is and listeners are not called.
        if (!savedNumbers.isEmpty()) {
            entries.clear();
            for (Pair<Integer, String> saved : savedNumbers) {
                Pair<Contact, Integer> res = ContactSearch.findBestPhoneContact(saved.second);
                // A number that no contact matches is left out of entries but stays in
                // savedNumbers, so it is saved again and retried on the next reload. Listeners are
                // notified even if nothing resolved.
                if (res != null) {
                    // res.second is the position of the matching phone entry within the contact,
                    // not its id.
                    Contact.ContactEntry entry = res.first.getEntryAt(Contact.DataKind.PHONE, res.second);
                    entries.put(saved.first, Pair.create(res.first, Pair.create(entry.getId(), entry.getValue())));
                    changed = true;
                }
            }
            for (SpeedDialListener listener : listeners) {
                listener.onChanged();
            }
        }
        return changed;
    }

    public void updateEntry(int index, Pair<Contact, Long> phoneNumber) {
        // Uses the same 0..998 bound as setSelectedIndex. Out-of-range slots are ignored without
        // notifying anyone.
        if (index < 0 || index >= 999) {
            return;
        }
        // A null phoneNumber clears the slot. Otherwise the phone entry is looked up by its id,
        // and a missing entry or value returns early, with no change and no notification.
        if (phoneNumber != null) {
            Contact.ContactEntry entry = phoneNumber == null ? null :
                    phoneNumber.first.findEntryById(Contact.DataKind.PHONE, phoneNumber.second);
            if (entry == null || entry.getValue() == null) {
                return;
            }
            entries.put(index, entry == null ? null :
                    Pair.create(phoneNumber.first, Pair.create(phoneNumber.second, entry.getValue()))
            );
            boolean found = false;
            // Replaces this slot's pair in place when it exists and appends otherwise, so updates
            // through this method keep one pair per slot.
            for (int i = 0; i < savedNumbers.size(); ++i) {
                if (index == savedNumbers.get(i).first) {
                    found = true;
                    savedNumbers.set(i, new Pair<>(index, entry.getValue()));
                    break;
                }
            }
            if (!found) {
                savedNumbers.add(new Pair<>(index, entry.getValue()));
            }

        } else {
            entries.remove(index);
            // Only the first pair for this slot is removed.
            for (int i = 0; i < savedNumbers.size(); ++i) {
                if (index == savedNumbers.get(i).first) {
                    savedNumbers.remove(i);
                    break;
                }
            }
        }
        for (SpeedDialListener l : listeners) {
            l.onChanged();
        }
    }

    public Pair<Contact, Pair<Long, String>> getEntry(int index) {
        return entries.get(index);
    }

    public boolean hasEntry(int index) {
        return getEntry(index) != null;
    }
    
    /**
     * Returns false when the slot is empty and is not slot 0, so the caller handles the input some
     * other way. For example, "2" with an assigned slot 1 dials that slot's stored number.
     */
    public boolean dialSpeedDial(String number) {
        int index = SpeedDial.parseSlotIndex(number);
        if (SpeedDial.getInstance().hasEntry(index)) {
            Pair<Contact, Pair<Long, String>> entry = SpeedDial.getInstance().getEntry(index);
            DialerLauncher.dialDefault(XPhoneApp.getApp(), entry.second.second);
            return true;
        } else if (index == 0) {
            // Slot 1 without an assigned contact
            DialerLauncher.dialWithLongPress(XPhoneApp.getApp());
            return true;
        }
        return false;
    }
}
