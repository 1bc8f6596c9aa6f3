/*
 * Holds the process-wide dual and triple SIM configuration in static fields: icon style, name and
 * enabled flag per slot, call modes, the SIM selection mode, and the lists that tie numbers to
 * slots by mask or by contact. loadSettings fills this state from SharedPreferences, and
 * saveSettings writes it back under the same keys. initializeDualSim and detectSimOperators derive
 * the state from the device and the call log. findSimForNumber tries contact associations first
 * and mask associations second, scoring masks with matchPhoneNumber. Setters change a field only
 * when the value differs, then notify Settings2 listeners or mark a pending save, and a background
 * thread binds the Bluetooth headset profile so getEffectiveSimMode can apply a separate mode.
 */
package net.bravidor.engine;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.calllog.Contact;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.BitmapUtils;
import net.bravidor.utils.TimeUtils;

/**
 * All members are static, so there is one shared copy of this state per process.
 */
public class DualSimSettings {

    // Separators between the alternatives of a parenthesized mask group.
    private static final Pattern SEPARATOR_PATTERN = Pattern.compile("[/,;.-]");

    /**
     * Matches the given number against the given mask.
     * Characters of the mask outside "+1234567890*#PpWw,;" are skipped,
     * '#' in the mask matches any digit or '*'.
     * A group in parentheses lists alternatives separated by one of "/,;.-";
     * each alternative is tried in its place.
     *
     * @param number As is
     * @param mask   Mask to check
     * @return 0 if not matched, otherwise the length of the matched mask
     */
    public static int matchPhoneNumber(String number, String mask, boolean isConcatenated) {
        // Only the first '(' and the first ')' are found here; any later group stays in the
        // rebuilt mask and is expanded by the recursive call.
        int openParenthesisIndex = mask.indexOf('(');
        int closeParenthesisIndex = mask.indexOf(')');

        // If there is no group in the mask - simple match.
        if (openParenthesisIndex == -1 || closeParenthesisIndex == -1) {
            // Walks the number and the mask in step. Number characters are only consumed on a
            // match, while mask characters outside the dial set are skipped. Once the mask is used
            // up the loop stops and the rest of the number is ignored, so a mask acts as a prefix.
            int size = number.length();
            int maskSize = mask.length();
            int maskIndex = 0;
            int i = 0;
            while (i < size && maskIndex < maskSize) {
                char m;
                // Skips non-dial mask characters such as spaces or letters. If the mask ends while
                // skipping, m keeps the last skipped character and the check below ends the walk.
                while ((m = mask.charAt(maskIndex)) != '#' && !"+1234567890*#PpWw,;".contains(String.valueOf(m))) {
                    if (++maskIndex >= maskSize) {
                        break;
                    }
                }
                if (maskIndex == maskSize) {
                    break;
                }
                char n = number.charAt(i);
                // A mismatch is allowed only when the mask has '#' and the number has a digit or
                // '*': '5' against '#' passes, '+' against '#' fails.
                if (n != m) {
                    if ((m != '#') || ((n < '0' || n > '9') && n != '*')) {
                        break;
                    }
                }
                i++;
                maskIndex++;
            }

            // Success needs the whole mask consumed and at least one number character matched.
            // Example: number +4917123 with mask +49# consumes all four mask characters and
            // returns 4, while number +49 runs out before '#' and returns 0. The score is the mask
            // length including skipped characters, so longer masks outrank shorter ones in
            // findMaskSim.
            if (maskIndex == maskSize && i != 0) {
                return maskSize;
            } else {
                return 0;
            }
        } else {
            // A ')' before the first '(' yields 0 without any matching.
            if (openParenthesisIndex <= closeParenthesisIndex) {
                String orSet = mask.substring(openParenthesisIndex + 1, closeParenthesisIndex);
                // Limit -1 keeps empty alternatives, so a group such as (1/) also tries the mask
                // with the group removed.
                String[] orGroups = SEPARATOR_PATTERN.split(orSet, -1);
                for (int i = 0; i < orGroups.length; i++) {
                    // Each alternative is spliced in place of the group and matched recursively,
                    // and the first non-zero score wins, not the best one. Example: +49(151/160)#
                    // expands to +49151# and then +49160#; number +4916012 fails the first and
                    // scores 7 on the second.
                    int result = matchPhoneNumber(number, mask.substring(0, openParenthesisIndex) + orGroups[i] + mask.substring(closeParenthesisIndex + 1, mask.length()), true);
                    if (result != 0) {
                        return result;
                    }
                }
            }
            return 0;
        }
    }

    /**
     * Returns the live list, not a copy, so changes made through it affect lookups and
     * saveSettings.
     */
    public static ArrayList<Pair<SimSlot, String>> getContactAssociations() {
        return contactAssociations;
    }

    /**
     * Stored by ordinal, so reordering or inserting constants changes how saved values are read. A
     * stored NONE is turned into a default color plus a disabled slot on load, and CUSTOM1 to
     * CUSTOM3 use bitmaps written by setSimIcon.
     */
    public enum SimIconStyle {
        NONE,
        GRAYSCALE,
        BLUE,
        ORANGE,
        GREEN,
        PINK,
        YELLOW,
        CYAN,
        RED,
        CUSTOM1,
        CUSTOM2,
        CUSTOM3
    }

    /**
     * Stored by ordinal in the association lists. SIM_SELECT gets its own chooser icon in
     * getSimIcon, while lookups that test only SIM1 and SIM2, such as getSimCallMode and
     * getSimSlotIcon, treat it like SIM3.
     */
    public enum SimSlot {
        SIM1,
        SIM2,
        SIM_SELECT,
        SIM3
    }

    /**
     * Stored by ordinal; _AUTO and _MANUAL read from storage become TEACHING. DONT_CHANGE as the
     * Bluetooth mode means getEffectiveSimMode keeps the normal mode.
     */
    public enum SimMode {
        SYSTEM,
        _AUTO,
        _MANUAL,
        SIM1,
        SIM2,
        SIM3,
        MANUALLY,
        TEACHING,
        DONT_CHANGE
    }

    /**
     * Stored by ordinal under s_dds_ccm3. initializeDualSim resets it to AUTOMATIC while dbVersion
     * is below 17, and switchLgSim acts only for LG.
     */
    public enum OperatorType {
        COMMON_01,
        COMMON_12,
        COMMON_ID,
        COMMON_DB,
        LENOVO,
        MOTOROLA,
        COMMON_ID_EXT,
        LG,
        HUAWEI,
        COMMON_DB2,
        LENOVO2,
        LOLLIPOP,
        AUTOMATIC;
    }

    /**
     * With a third SIM enabled, selects which of the call log's min, mid and max tests each slot
     * uses in isSimOneCall, isSimTwoCall and isSimThreeCall. getSwapModeLabel has no string for
     * CallHistorySwap and shows its ordinal instead.
     */
    public enum SwapMode {
        NONE,
        SWAP_132,
        SWAP_213,
        SWAP_231,
        SWAP_312,
        SWAP_321,
        CallHistorySwap,
    }

    /**
     * initializeDualSim compares these against StringUtils.encode of the call log's number column,
     * and the index of the match drives the migration. getEncodedValues hands out only a copy.
     */
    private static final String[] encodedValues = {"vlpqxp", "vxeblg", "qhwzrunbw|sh", "skrqhbw|sh", "vlpblg", "vxevorwfdug",
            "w|shgldo", "prghblg", "vlpbvorwbw|sh", "qhwzrunw|sh", "frqwdfwlg",
            "qhwzrun", "gdwdblg", "skrqhlg", "prgxohw|sh", "vxevfulswlrq",
            "vlplg", "qhww|sh", "vxew|sh", "suhihubvlpblg", "ulqjwlphv",
            "vlpw|sh", "lfflg"};

    /**
     * Pairs of slot and dial mask. findMaskSim scores every entry, and on an equal score the entry
     * with the higher index wins.
     */
    private static ArrayList<Pair<SimSlot, String>> maskAssociations = new ArrayList<Pair<SimSlot, String>>();
    /**
     * Pairs of slot and number as entered. setContactAssociations sorts the list with
     * contactOrder, and indexOfContact searches from the end, so the last prefix match wins.
     */
    private static ArrayList<Pair<SimSlot, String>> contactAssociations = new ArrayList<Pair<SimSlot, String>>();

    private static SimIconStyle simOneStyle = SimIconStyle.BLUE;
    private static SimIconStyle simTwoStyle = SimIconStyle.PINK;
    private static SimIconStyle simThreeStyle = SimIconStyle.GREEN;

    private static String simOneName = "";
    private static String simTwoName = "";
    private static String simThreeName = "";

    /**
     * Call mode per slot, with defaults 0, 1 and 2. initializeDualSim writes the set 1, 5, 2
     * before Lollipop, and getSimCallMode restores the defaults when it finds 5 on Lollipop or
     * later.
     */
    private static int simOneCallMode = 0;
    private static int simTwoCallMode = 1;
    private static int simThreeCallMode = 2;

    /**
     * Migration marker. Below 17, initializeDualSim resets the operator type and call modes, and
     * it sets the marker to 17 once the number column matches an entry of encodedValues.
     */
    private static int dbVersion = 0;
    /**
     * Names saved from the call log's min, mid and max numbers in saveSettings; when the call log
     * has none, the values from the last load are kept.
     */
    private static String sim1DbName, sim2DbName, sim3DbName;

    private static boolean simOneEnabled = true;
    private static boolean simTwoEnabled = true;
    private static boolean simThreeEnabled = false;
    /**
     * Set by detectSimOperators, by initializeDualSim or from storage. When it loads as true,
     * loadSettings also sets the DUAL_SIM_USER flag.
     */
    private static boolean dualSimActive = false;
    private static boolean simIdResolved = false;
    private static long simId = 0;
    private static boolean voicePrivacyEnabled = false;
    /**
     * Time of the last switch in TimeUtils.now() units; 0 means none, which isRecentSwitch reports
     * as not recent.
     */
    private static long lastSwitchTime;

    /**
     * Full-size custom icons, decoded on first use from the app files s_dds_s1_s to s_dds_s3_s by
     * getStyleIcon and replaced by setSimIcon.
     */
    private static Bitmap simOneCustomIconLarge = null;
    private static Bitmap simTwoCustomIconLarge = null;
    private static Bitmap simThreeCustomIconLarge = null;

    /**
     * Small custom icons scaled to the gray list icon height, decoded on first use from s_dds_s1_m
     * to s_dds_s3_m by getSimSlotIcon.
     */
    private static Bitmap simOneCustomIconSmall = null;
    private static Bitmap simTwoCustomIconSmall = null;
    private static Bitmap simThreeCustomIconSmall = null;

    /**
     * Selection mode in normal use. bluetoothSimMode replaces it while the headset profile proxy
     * is held, unless that mode is DONT_CHANGE.
     */
    private static SimMode simMode = SimMode.TEACHING;
    private static SimMode bluetoothSimMode = SimMode.DONT_CHANGE;

    private static OperatorType operatorType = OperatorType.AUTOMATIC;

    public static final String[] encodedValuesV1 = {"frp1dqgurlg1skrqh1GldolqjPrgh",
            "frp1dqgurlg1skrqh1h{wud1vorw", "skrqhbw|sh", "vlpLg", "vlpqxp",
            "vlpVorw", "vxevfulswlrq", "Vxevfulswlrq", "skrqhblg", "olqnLG", "skrqh",
            "vorw", "h{wudbdvxvbgldobxvhbgxdovlp", "vorwblg", "vxevfulswlrqblg"};

    public static final String[] encodedValuesV2 = {"frp1dqgurlg1skrqh1GldolqjPrgh",
            "frp1dqgurlg1skrqh1h{wud1vorw", "skrqhbw|sh", "vlpLg", "vlpqxp",
            "vlpVorw", "vxevfulswlrq", "Vxevfulswlrq", "skrqhblg", "olqnLG", "skrqh",
            "vorw", "vorwblg", "OdvwSkrqhLg"};

    /**
     * Decides whether a call-log number belongs to the first slot by delegating to
     * CallLogManager's min, mid or max test. With three SIMs the SwapMode picks the test: 213 and
     * 312 use mid, 231 and 321 use max, and the others use min. With two SIMs the
     * DUAL_SIM_HISTORY_INVERSE and DUAL_SIM_SWAP flags each flip between min and mid, so setting
     * both gives min again.
     */
    public static boolean isSimOneCall(String number) {
        boolean lastIsFirstSim;
        if (simThreeEnabled) {
            switch (Settings2.getDualSimSelection()) {
                case SWAP_213:
                case SWAP_312:
                    lastIsFirstSim = net.bravidor.engine.data.CallLogManager.isMidNumber(number);
                    break;
                case SWAP_231:
                case SWAP_321:
                    lastIsFirstSim = net.bravidor.engine.data.CallLogManager.isMaxNumber(number);
                    break;
                default:
                    lastIsFirstSim = net.bravidor.engine.data.CallLogManager.isMinNumber(number);
                    break;
            }
        } else {
            if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_HISTORY_INVERSE)) {
                lastIsFirstSim = Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SWAP)
                        ? net.bravidor.engine.data.CallLogManager.isMinNumber(number)
                        : net.bravidor.engine.data.CallLogManager.isMidNumber(number);
            } else {
                lastIsFirstSim = Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SWAP)
                        ? net.bravidor.engine.data.CallLogManager.isMidNumber(number)
                        : net.bravidor.engine.data.CallLogManager.isMinNumber(number);
            }
        }
        return lastIsFirstSim;
    }

    /**
     * Mirror of isSimOneCall for the second slot. With three SIMs, 213 and 231 use min, 312 and
     * 132 use max, and NONE, 321 and CallHistorySwap use mid. With two SIMs, every flag
     * combination gives the opposite test to isSimOneCall.
     */
    public static boolean isSimTwoCall(String number) {
        boolean lastIfFirstSim;
        if (simThreeEnabled) {
            switch (Settings2.getDualSimSelection()) {
                case SWAP_213:
                case SWAP_231:
                    lastIfFirstSim = net.bravidor.engine.data.CallLogManager.isMinNumber(number);
                    break;
                case SWAP_312:
                case SWAP_132:
                    lastIfFirstSim = net.bravidor.engine.data.CallLogManager.isMaxNumber(number);
                    break;
                default:
                    lastIfFirstSim = net.bravidor.engine.data.CallLogManager.isMidNumber(number);
                    break;
            }
        } else {
            if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_HISTORY_INVERSE)) {
                lastIfFirstSim = Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SWAP)
                        ? net.bravidor.engine.data.CallLogManager.isMidNumber(number)
                        : net.bravidor.engine.data.CallLogManager.isMinNumber(number);
            } else {
                lastIfFirstSim = Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SWAP)
                        ? net.bravidor.engine.data.CallLogManager.isMinNumber(number)
                        : net.bravidor.engine.data.CallLogManager.isMidNumber(number);
            }
        }
        return lastIfFirstSim;
    }

    /**
     * Does not check simThreeEnabled. 312 and 321 map to min, 231 and 132 to mid, and the rest to
     * max. For every SwapMode, the three slot methods in triple mode use three different tests.
     */
    public static boolean isSimThreeCall(String number) {
        boolean lastIfFirstSim;
        switch (Settings2.getDualSimSelection()) {
            case SWAP_312:
            case SWAP_321:
                lastIfFirstSim = net.bravidor.engine.data.CallLogManager.isMinNumber(number);
                break;
            case SWAP_231:
            case SWAP_132:
                lastIfFirstSim = net.bravidor.engine.data.CallLogManager.isMidNumber(number);
                break;
            default:
                lastIfFirstSim = net.bravidor.engine.data.CallLogManager.isMaxNumber(number);
                break;
        }
        return lastIfFirstSim;
    }

    /**
     * SIM_SELECT and SIM3 both read simThreeCallMode. A 5 in the second slot on Lollipop or later
     * resets all three modes to 0, 1 and 2 here, and the next saveSettings stores that reset.
     */
    public static int getSimCallMode(SimSlot simSlot) {
        if (simTwoCallMode == 5 && AppUtils.hasLollipop()) {
            simOneCallMode = 0;
            simTwoCallMode = 1;
            simThreeCallMode = 2;
        }
        return simSlot == SimSlot.SIM1 ? simOneCallMode
                : simSlot == SimSlot.SIM2 ? simTwoCallMode
                : simThreeCallMode;
    }

    /**
     * Modes without a string fall back to their ordinal as text; CallHistorySwap gives "6".
     */
    public static String getSwapModeLabel(SwapMode swapMode) {
        switch (swapMode) {
            case NONE:
                return XPhoneApp.getAppContext().getString(R.string.details_value_none);
            case SWAP_132:
                return XPhoneApp.getAppContext().getString(R.string.details_value_swap_132);
            case SWAP_213:
                return XPhoneApp.getAppContext().getString(R.string.details_value_swap_213);
            case SWAP_231:
                return XPhoneApp.getAppContext().getString(R.string.details_value_swap_231);
            case SWAP_312:
                return XPhoneApp.getAppContext().getString(R.string.details_value_swap_312);
            case SWAP_321:
                return XPhoneApp.getAppContext().getString(R.string.details_value_swap_321);
            default:
                return Integer.toString(swapMode.ordinal());
        }
    }

    /**
     * Contacts take priority: the mask lookup runs only when the contact flag is off or no contact
     * association matched. Returns null when neither source gives a slot.
     */
    public static SimSlot findSimForNumber(String number) {
        SimSlot simSlot = null;
        SimSlot result;

        if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_CONTACTS)) {
            result = DualSimSettings.findContactSim(number);
            simSlot = result;
        }
        if (simSlot == null && Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_MASKS)) {
            Pair<SimSlot, String> pair = DualSimSettings.findMaskSim(number);
            if (pair != null) {
                result = (SimSlot) pair.first;
                simSlot = result;
            }
        }
        return simSlot;
    }

    /**
     * Orders contact associations. Entries whose number finds no contact come first, ordered by
     * raw number text. Matched entries follow, ordered by display name in the current sort order
     * and then by the matched phone entry. Each comparison runs two ContactSearch lookups.
     */
    public static final Comparator<Pair<SimSlot, String>> contactOrder = new Comparator() {

        public int comparePairs(Pair<SimSlot, String> paramPair1, Pair<SimSlot, String> paramPair2) {
            int cmp;
            Pair<Contact, Integer> res1 = ContactSearch.findBestPhoneContact(paramPair1.second);
            Pair<Contact, Integer> res2 = ContactSearch.findBestPhoneContact(paramPair2.second);
            if ((res1 == null) || (res2 == null)) {
                if ((res1 == null) && (res2 == null)) {
                    cmp = paramPair1.second.compareTo(paramPair2.second);
                    return cmp;
                } else if (res1 == null) {
                    cmp = -1;
                } else {
                    cmp = 1;
                }
            } else {
                cmp = ((Contact) res1.first).getDisplayName(Settings2.getSortOrder()).compareTo(
                        ((Contact) res2.first).getDisplayName(Settings2.getSortOrder()));
                if (cmp == 0) {
                    return ((Contact) res1.first).getEntryValueAt(Contact.DataKind.PHONE,
                            (Integer) res1.second).compareTo(
                            ((Contact) res2.first).getEntryValueAt(Contact.DataKind.PHONE,
                                    (Integer) res2.second));
                } else {
                    return cmp;
                }
            }

            return cmp;
        }

        // Raw Comparator bridge that casts both arguments to Pair and delegates, so it only
        // accepts Pair elements.
        public int compare(Object o, Object o2) {
            return comparePairs((Pair) o, (Pair) o2);
        }
    };

    /**
     * The last key passed to switchLgSim, and the key before it.
     */
    public static long lgSimKey;
    public static long previousLgSimKey;

    /**
     * Writes every field under short keys, which loadSettings must read with the same names and
     * ordinals. The editor is not applied here, so the caller must commit it.
     */
    public static void saveSettings(SharedPreferences.Editor editor) {
        editor.putInt("s_d_s1", simOneStyle.ordinal());
        editor.putInt("s_d_s2", simTwoStyle.ordinal());
        editor.putInt("s_d_s3", simThreeStyle.ordinal());

        editor.putString("s_ds_sn1", simOneName);
        editor.putString("s_ds_sn2", simTwoName);
        editor.putString("s_ds_sn3", simThreeName);

        editor.putBoolean("s_ds_sb1", simOneEnabled);
        editor.putBoolean("s_ds_sb2", simTwoEnabled);
        editor.putBoolean("s_ds_sb3", simThreeEnabled);

        editor.putBoolean("s_sid_r", simIdResolved);
        editor.putBoolean("s_vp_e", voicePrivacyEnabled);
        editor.putLong("s_sid", simId);

        editor.putBoolean("s_ds_act", dualSimActive);
        editor.putInt("s_dds_ccm3", operatorType.ordinal());
        editor.putInt("s_dds_cm_so", simOneCallMode);
        editor.putInt("s_dds_cm_st", simTwoCallMode);
        editor.putInt("s_dds_cm_s3", simThreeCallMode);
        editor.putInt("s_dds_db", dbVersion);

        // Refreshes the saved names from the call log when it has them; the third name is taken
        // only when a mid number exists.
        if (net.bravidor.engine.data.CallLogManager.hasMinNumber()) {
            sim1DbName = net.bravidor.engine.data.CallLogManager.getMinNumber();
        }
        if (net.bravidor.engine.data.CallLogManager.hasMidNumber()) {
            sim2DbName = net.bravidor.engine.data.CallLogManager.getMidNumber();
            sim3DbName = net.bravidor.engine.data.CallLogManager.getMaxNumber();
        }
        editor.putString("s_dds_cm_sodb_s", sim1DbName);
        editor.putString("s_dds_cm_stdb_s", sim2DbName);
        editor.putString("s_dds_cm_stdb_s3", sim3DbName);

        editor.putInt("s_ds_mode", simMode.ordinal());
        editor.putInt("s_ds_mode_bt", bluetoothSimMode.ordinal());
        // Lists are stored as indexed key pairs counting from 0: the value under s_ds_m_v.N or
        // s_ds_c_v.N, and the slot ordinal under the matching _n key.
        for (int i = 0; i < maskAssociations.size(); i++) {
            editor.putString("s_ds_m_v." + i, maskAssociations.get(i).second);
            editor.putInt("s_ds_m_n." + i, maskAssociations.get(i).first.ordinal());
        }
        for (int i = 0; i < contactAssociations.size(); i++) {
            editor.putString("s_ds_c_v." + i, contactAssociations.get(i).second);
            editor.putInt("s_ds_c_n." + i, contactAssociations.get(i).first.ordinal());
        }
    }

    /**
     * Reads the state back, using current values or defaults as fallbacks. Stored ordinals index
     * values() directly, so each must lie within its enum's range.
     */
    public static void loadSettings(SharedPreferences preferences) {
        simOneStyle = SimIconStyle.values()[preferences.getInt("s_d_s1", SimIconStyle.BLUE.ordinal())];
        simTwoStyle = SimIconStyle.values()[preferences.getInt("s_d_s2", SimIconStyle.PINK.ordinal())];
        simThreeStyle = SimIconStyle.values()[preferences.getInt("s_d_s3", SimIconStyle.GREEN.ordinal())];

        simOneName = preferences.getString("s_ds_sn1", AppUtils.getResString(R.string.prefs_dual_sim_sim1));
        simTwoName = preferences.getString("s_ds_sn2", AppUtils.getResString(R.string.prefs_dual_sim_sim2));
        simThreeName = preferences.getString("s_ds_sn3", AppUtils.getResString(R.string.prefs_dual_sim_sim3));

        simOneEnabled = preferences.getBoolean("s_ds_sb1", true);
        simTwoEnabled = preferences.getBoolean("s_ds_sb2", true);
        simThreeEnabled = preferences.getBoolean("s_ds_sb3", false);

        // A stored NONE style becomes the slot's default color with the slot disabled; for
        // example, SIM2 becomes PINK with simTwoEnabled set to false.
        if (simOneStyle == SimIconStyle.NONE) {
            simOneStyle = SimIconStyle.BLUE;
            simOneEnabled = false;
        }
        if (simTwoStyle == SimIconStyle.NONE) {
            simTwoStyle = SimIconStyle.PINK;
            simTwoEnabled = false;
        }

        if (simThreeStyle == SimIconStyle.NONE) {
            simThreeStyle = SimIconStyle.GREEN;
            simThreeEnabled = false;
        }

        simIdResolved = preferences.getBoolean("s_sid_r", false);
        voicePrivacyEnabled = preferences.getBoolean("s_vp_e", false);

        simId = preferences.getLong("s_sid", 0);

        // Sets the call log's triple mode directly, without the listener notification that
        // setSimThreeEnabled would send.
        net.bravidor.engine.data.CallLogManager.setTripleMode(simThreeEnabled);

        dualSimActive = preferences.getBoolean("s_ds_act", dualSimActive);

        operatorType = OperatorType.values()[preferences.getInt("s_dds_ccm3", operatorType.ordinal())];

        simOneCallMode = preferences.getInt("s_dds_cm_so", simOneCallMode);
        simTwoCallMode = preferences.getInt("s_dds_cm_st", simTwoCallMode);
        simThreeCallMode = preferences.getInt("s_dds_cm_s3", simThreeCallMode);

        dbVersion = preferences.getInt("s_dds_db", dbVersion);

        sim1DbName = preferences.getString("s_dds_cm_sodb_s", sim1DbName);
        sim2DbName = preferences.getString("s_dds_cm_stdb_s", sim2DbName);
        sim3DbName = preferences.getString("s_dds_cm_stdb_s3", sim3DbName);

        simMode = SimMode.values()[preferences.getInt("s_ds_mode", SimMode.TEACHING.ordinal())];
        // _AUTO and _MANUAL are not kept as selection modes; they load as TEACHING.
        if (simMode == SimMode._AUTO || simMode == SimMode._MANUAL) {
            simMode = SimMode.TEACHING;
        }
        bluetoothSimMode = SimMode.values()[preferences.getInt("s_ds_mode_bt", SimMode.DONT_CHANGE.ordinal())];

        String val;
        int i = 0;
        // Reads entries 0, 1, 2 and so on until the first missing value key. The list is cleared
        // only once entry 0 exists, so with nothing stored the in-memory list stays as it was.
        while ((val = preferences.getString("s_ds_m_v." + i, null)) != null) {
            Integer simSlot = preferences.getInt("s_ds_m_n." + i, 0);
            if (i == 0) {
                maskAssociations.clear();
            }
            maskAssociations.add(Pair.create(SimSlot.values()[simSlot], val));
            i++;
        }

        i = 0;
        while ((val = preferences.getString("s_ds_c_v." + i, null)) != null) {
            Integer simSlot = preferences.getInt("s_ds_c_n." + i, 0);
            if (i == 0) {
                contactAssociations.clear();
            }
            contactAssociations.add(Pair.create(SimSlot.values()[simSlot], val));
            i++;
        }

        if (dualSimActive && !Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USER)) {
            Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_USER, true);
        }

        // Starts the one-time Bluetooth headset binding that getEffectiveSimMode depends on.
        requestBluetoothProfile();
    }

    /**
     * Works on a copy so setContactAssociations can compare the old and new lists. Removes at most
     * one existing entry, the last one whose stripped number prefix-matches, then appends the new
     * pair. A null slot therefore only removes, and a null number does nothing.
     */
    public static void setContactAssociation(String number, SimSlot slot) {
        if (number != null) {
            String strippedNumber = ContactSearch.stripNonDialChars(number);
            ArrayList<Pair<SimSlot, String>> newAssociations = (ArrayList<Pair<SimSlot, String>>) contactAssociations.clone();
            for (int i = newAssociations.size() - 1; i >= 0; i--) {
                if (ContactSearch.isPrefixMatch(strippedNumber, ContactSearch.stripNonDialChars(newAssociations.get(i).second))) {
                    newAssociations.remove(i);
                    break;
                }
            }

            if (slot != null) {
                newAssociations.add(new Pair<SimSlot, String>(slot, number));
            }
            setContactAssociations(newAssociations);
        }
    }

    /**
     * Adopts the caller's list reference as the new list, and notifies listeners even when nothing
     * changed.
     */
    public static void setMaskAssociations(ArrayList<Pair<SimSlot, String>> arrayList) {
        if (!maskAssociations.equals(arrayList)) {
            maskAssociations = arrayList;
        }
        Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
    }

    /**
     * Replaces a slot's custom icon. It switches the style to the matching CUSTOM value, recycles
     * the old large and small bitmaps, keeps the given bitmap as the large icon, and saves both
     * sizes as PNG app files. A null bitmap does nothing.
     */
    public static void setSimIcon(SimSlot simSlot, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        switch (simSlot) {
            case SIM1:
                simOneStyle = SimIconStyle.CUSTOM1;
                BitmapUtils.recycle(simOneCustomIconLarge);
                simOneCustomIconLarge = bitmap;
                BitmapUtils.saveBitmap(simOneCustomIconLarge, Bitmap.CompressFormat.PNG, 100, "s_dds_s1_s");
                BitmapUtils.recycle(simOneCustomIconSmall);
                break;
            case SIM2:
                simTwoStyle = SimIconStyle.CUSTOM2;
                BitmapUtils.recycle(simTwoCustomIconLarge);
                simTwoCustomIconLarge = bitmap;
                BitmapUtils.saveBitmap(simTwoCustomIconLarge, Bitmap.CompressFormat.PNG, 100, "s_dds_s2_s");
                BitmapUtils.recycle(simTwoCustomIconSmall);
                break;
            case SIM3:
                simThreeStyle = SimIconStyle.CUSTOM3;
                BitmapUtils.recycle(simThreeCustomIconLarge);
                simThreeCustomIconLarge = bitmap;
                BitmapUtils.saveBitmap(simThreeCustomIconLarge, Bitmap.CompressFormat.PNG, 100, "s_dds_s3_s");
                BitmapUtils.recycle(simThreeCustomIconSmall);
                break;
        }
        // Scales the bitmap so its longer side equals the gray list icon height h while keeping
        // the aspect ratio, with integer division rounding down. With h of 48, a 200x100 bitmap
        // becomes 48x24 and a 100x200 one becomes 24x48.
        int height = ResourceCache.getHeight(R.drawable.list_icon_sim_gray);
        Bitmap b = BitmapUtils.createScaledBitmap(bitmap, bitmap.getWidth() < bitmap.getHeight()
                        ? bitmap.getWidth() * height / bitmap.getHeight()
                        : height,
                bitmap.getWidth() >= bitmap.getHeight()
                        ? height * bitmap.getHeight() / bitmap.getWidth()
                        : height,
                true);

        switch (simSlot) {
            case SIM1:
                simOneCustomIconSmall = b;
                BitmapUtils.saveBitmap(simOneCustomIconSmall, Bitmap.CompressFormat.PNG, 100, "s_dds_s1_m");
                break;
            case SIM2:
                simTwoCustomIconSmall = b;
                BitmapUtils.saveBitmap(simTwoCustomIconSmall, Bitmap.CompressFormat.PNG, 100, "s_dds_s2_m");
                break;
            case SIM3:
                simThreeCustomIconSmall = b;
                BitmapUtils.saveBitmap(simThreeCustomIconSmall, Bitmap.CompressFormat.PNG, 100, "s_dds_s3_m");
                break;
        }
        Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
    }

    public static void setSimOneStyle(SimIconStyle simStyle) {
        if (simOneStyle != simStyle) {
            simOneStyle = simStyle;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    /**
     * Reports OTHER, unlike the PHONEPAD change type used by the style, name and enabled setters.
     */
    public static void setBluetoothSimMode(SimMode mode) {
        if (bluetoothSimMode != mode) {
            bluetoothSimMode = mode;
            Settings2.notifyListeners(Settings2.ChangeType.OTHER);
        }
    }

    /**
     * simId, simIdResolved and voicePrivacyEnabled only mark a pending save when they change; no
     * listener is notified.
     */
    public static void setSimId(long newId) {
        if (simId != newId) {
            simId = newId;
            DataPreferencesManager.markPendingSave();
        }
    }

    /**
     * full clears the marker so isRecentSwitch returns false; otherwise the current time is
     * recorded as the switch time.
     */
    public static void resetSwitchTime(boolean full) {
        lastSwitchTime = full ? 0 : TimeUtils.now();
    }

    /**
     * initializeDualSim uses this before Lollipop MR1 to turn dual SIM on from call-log data.
     */
    public static boolean isSimDataReady() {
        return net.bravidor.engine.data.CallLogManager.hasEnoughNumbers();
    }

    /**
     * SIM1 and SIM2 use their own styles, any other slot except SIM_SELECT uses the third style,
     * and SIM_SELECT uses the chooser icon.
     */
    public static Bitmap getSimIcon(SimSlot simSlot) {
        if (simSlot == SimSlot.SIM_SELECT) {
            return ResourceCache.getBitmap(R.drawable.swipe_action_call_choose);
        }
        return getStyleIcon(simSlot == SimSlot.SIM1 ? getSimOneStyle()
                : simSlot == SimSlot.SIM2 ? getSimTwoStyle() : getSimThreeStyle());
    }

    /**
     * Null when indexOfContact finds no association.
     */
    public static SimSlot findContactSim(String number) {
        int contactIndex = indexOfContact(number);
        return contactIndex == -1 ? null : contactAssociations.get(contactIndex).first;
    }

    /**
     * Configures the slots from the active subscription ids. One or none turns off dual mode and
     * the second and third slots, two turns on two slots, and three or more turns on all three.
     * Names come from getNetworkOperatorName(int) through reflection; an empty name gives the
     * default slot name, and the same name on the first two SIMs resets both to defaults. Any
     * exception is printed and ends the method, leaving the settings made before it in place.
     */
    @TargetApi(22)
    public static void detectSimOperators() {
        String operator1 = null;
        TelephonyManager tm = (TelephonyManager) XPhoneApp.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        Class tmClass = tm.getClass();
        int subId;
        try {
            long ids[] = ReflectiveTelephony.DataHelperFacade.getSubIds();
            // Looked up before any setter runs, so if the method is missing no setting changes.
            Method getNetworkOperator = tmClass.getDeclaredMethod("getNetworkOperatorName", int.class);

            if (ids.length <= 1) {
                setSimTwoEnabled(false);
                setDualSimActive(false);
                setSimThreeEnabled(false);
                setSimTwoName("");
                setSimThreeName("");
            } else if (ids.length == 2) {
                setSimTwoEnabled(true);
                setDualSimActive(true);
                setSimThreeEnabled(false);
                setSimThreeName("");
            } else {
                setSimTwoEnabled(true);
                setDualSimActive(true);
                setSimThreeEnabled(true);
            }

            for (int i = 0; i < ids.length; i++) {
                // Subscription ids arrive as long and are narrowed to int for the reflective call.
                subId = (int) (long) ids[i];
                String operator = (String) getNetworkOperator.invoke(tm, subId);
                switch (i) {
                    case 0:
                        operator1 = operator;
                        if (TextUtils.isEmpty(operator)) {
                            setSimOneName(XPhoneApp.getAppContext().getString(R.string.prefs_dual_sim_sim1));
                        } else {
                            setSimOneName(operator);
                        }
                        break;
                    case 1:
                        if (TextUtils.isEmpty(operator)) {
                            setSimTwoName(XPhoneApp.getAppContext().getString(R.string.prefs_dual_sim_sim2));
                        } else if (operator.equals(operator1)) {
                            // Same operator on both SIMs: fall back to the default names.
                            setSimOneName(XPhoneApp.getAppContext().getString(R.string.prefs_dual_sim_sim1));
                            setSimTwoName(XPhoneApp.getAppContext().getString(R.string.prefs_dual_sim_sim2));
                        } else {
                            setSimTwoName(operator);
                        }
                        break;
                    case 2:
                        if (TextUtils.isEmpty(operator)) {
                            setSimThreeName(XPhoneApp.getAppContext().getString(R.string.prefs_dual_sim_sim3));
                        } else {
                            setSimThreeName(operator);
                        }
                        break;
                }
            }
            simScanRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public flag; detectSimOperators sets it to false once its naming loop completes.
     */
    public static boolean simScanRunning = false;

    /**
     * Acts only when the operator type is LG and the key differs from the current one. It keeps
     * the prior key and broadcasts the switch action.
     */
    public static void switchLgSim(long simKey) {
        if (getOperatorType() == OperatorType.LG) {
            if (simKey != lgSimKey) {
                previousLgSimKey = lgSimKey;
                lgSimKey = simKey;

                Intent intent = new Intent();
                intent.setAction("com.lge.android.intent.action.DUAL_SIM_SWITCHING_KEY_PRESSED");
                XPhoneApp.getAppContext().sendBroadcast(intent);
            }
        }
    }

    /**
     * Sorts the incoming list in place before it becomes the current list. When the list equals
     * the current one, it is neither sorted nor announced.
     */
    private static void setContactAssociations(ArrayList<Pair<SimSlot, String>> arrayList) {
        if (!contactAssociations.equals(arrayList)) {
            Collections.sort(arrayList, contactOrder);
            contactAssociations = arrayList;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    public static void setSimTwoStyle(SimIconStyle simStyle) {
        if (simTwoStyle != simStyle) {
            simTwoStyle = simStyle;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    public static void setSimMode(SimMode mode) {
        if (simMode != mode) {
            simMode = mode;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    /**
     * Reports FLAGS rather than PHONEPAD, since detection and loading tie this to the
     * DUAL_SIM_USER flag.
     */
    public static void setDualSimActive(boolean isActive) {
        if (dualSimActive != isActive) {
            dualSimActive = isActive;
            Settings2.notifyListeners(Settings2.ChangeType.FLAGS);
        }
    }

    /**
     * Strips non-dial characters before testing for empty input. Scans from the last entry down
     * and returns the first prefix match, so later entries take priority. Returns -1 for empty
     * input or no match.
     */
    public static int indexOfContact(String number) {
        String strippedNum = ContactSearch.stripNonDialChars(number);

        if (TextUtils.isEmpty(number)) {
            return -1;
        } else {
            int m = contactAssociations.size();
            while (true) {
                if (--m < 0) {
                    return -1;
                } else if (ContactSearch.isPrefixMatch(strippedNum, ContactSearch.stripNonDialChars(contactAssociations.get(m).second))) {
                    return m;
                }
            }
        }
    }

    /**
     * Small list icon chosen by the slot's style; SIM_SELECT and SIM3 both use the third style.
     * Custom styles return the cached small bitmap, decoding it from its app file if it is not yet
     * loaded.
     */
    public static Bitmap getSimSlotIcon(SimSlot simSlot) {
        SimIconStyle simStyle = simSlot == SimSlot.SIM1 ? getSimOneStyle() : simSlot == SimSlot.SIM2 ? getSimTwoStyle() : getSimThreeStyle();
        int value = R.drawable.list_icon_sim_gray;
        switch (simStyle) {
            case NONE:
            case GRAYSCALE:
                value = R.drawable.list_icon_sim_gray;
                break;
            case BLUE:
                value = R.drawable.list_icon_sim_blue;
                break;
            case GREEN:
                value = R.drawable.list_icon_sim_green;
                break;
            case PINK:
                value = R.drawable.list_icon_sim_pink;
                break;
            case ORANGE:
                value = R.drawable.list_icon_sim_orange;
                break;
            case YELLOW:
                value = R.drawable.list_icon_sim_yellow;
                break;
            case CYAN:
                value = R.drawable.list_icon_sim_cyan;
                break;
            case RED:
                value = R.drawable.list_icon_sim_red;
                break;
            case CUSTOM1:
                if (simOneCustomIconSmall == null) {
                    simOneCustomIconSmall = BitmapUtils.decodeFile(XPhoneApp.getAppContext().getFileStreamPath("s_dds_s1_m").getPath());
                }
                return simOneCustomIconSmall;
            case CUSTOM2:
                if (simTwoCustomIconSmall == null) {
                    simTwoCustomIconSmall = BitmapUtils.decodeFile(XPhoneApp.getAppContext().getFileStreamPath("s_dds_s2_m").getPath());
                }
                return simTwoCustomIconSmall;
            case CUSTOM3:
                if (simThreeCustomIconSmall == null) {
                    simThreeCustomIconSmall = BitmapUtils.decodeFile(XPhoneApp.getAppContext().getFileStreamPath("s_dds_s3_m").getPath());
                }
                return simThreeCustomIconSmall;
        }
        return value != 0 ? ResourceCache.getBitmap(value) : null;
    }

    /**
     * SIM slots are labeled with their user-set names, and the fixed modes use string resources.
     */
    public static String getSimModeLabel(SimMode simMode1) {
        switch (simMode1) {
            case DONT_CHANGE:
                return AppUtils.getResString(R.string.prefs_dual_sim_mode_dont_change);
            case MANUALLY:
                return AppUtils.getResString(R.string.prefs_dual_sim_mode_manual);
            case TEACHING:
                return AppUtils.getResString(R.string.prefs_dual_sim_mode_learning);
            case SYSTEM:
                return AppUtils.getResString(R.string.prefs_dual_sim_mode_system);
            case SIM1:
                return simOneName;
            case SIM2:
                return simTwoName;
            case SIM3:
                return simThreeName;
        }
        return AppUtils.getResString(0);
    }

    public static void setSimThreeStyle(SimIconStyle simStyle) {
        if (simThreeStyle != simStyle) {
            simThreeStyle = simStyle;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    public static void setSimOneEnabled(boolean isActive) {
        if (simOneEnabled != isActive) {
            simOneEnabled = isActive;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    /**
     * Returns a copy so callers cannot change the table that initializeDualSim compares against.
     */
    public static String[] getEncodedValues() {
        final String[] list = new String[encodedValues.length];
        System.arraycopy(encodedValues, 0, list, 0, encodedValues.length);
        return list;
    }

    /**
     * Large call-action icon for a style; a null style gives the chooser icon, as SIM_SELECT does
     * in getSimIcon.
     */
    public static Bitmap getStyleIcon(SimIconStyle simStyle) {
        int value = R.drawable.swipe_action_call_choose;

        if (simStyle == null) {
            return ResourceCache.getBitmap(R.drawable.swipe_action_call_choose);
        }
        switch (simStyle) {
            case NONE:
            case GRAYSCALE:
                value = R.drawable.swipe_action_call_gray;
                break;
            case BLUE:
                value = R.drawable.swipe_action_call_blue;
                break;
            case GREEN:
                value = R.drawable.swipe_action_call_green;
                break;
            case PINK:
                value = R.drawable.swipe_action_call_pink;
                break;
            case ORANGE:
                value = R.drawable.swipe_action_call_orange;
                break;
            case YELLOW:
                value = R.drawable.swipe_action_call_yellow;
                break;
            case CYAN:
                value = R.drawable.swipe_action_call_cyan;
                break;
            case RED:
                value = R.drawable.swipe_action_call_red;
                break;
            case CUSTOM1:
                if (simOneCustomIconLarge == null) {
                    simOneCustomIconLarge = BitmapUtils.decodeFile(XPhoneApp.getAppContext().getFileStreamPath("s_dds_s1_s").getPath());
                }
                return simOneCustomIconLarge;
            case CUSTOM2:
                if (simTwoCustomIconLarge == null) {
                    simTwoCustomIconLarge = BitmapUtils.decodeFile(XPhoneApp.getAppContext().getFileStreamPath("s_dds_s2_s").getPath());
                }
                return simTwoCustomIconLarge;
            case CUSTOM3:
                if (simThreeCustomIconLarge == null) {
                    simThreeCustomIconLarge = BitmapUtils.decodeFile(XPhoneApp.getAppContext().getFileStreamPath("s_dds_s3_s").getPath());
                }
                return simThreeCustomIconLarge;
        }

        return value != 0 ? ResourceCache.getBitmap(value) : null;
    }

    /**
     * Scores every mask with matchPhoneNumber and returns the pair with the highest score. The
     * scan runs from the end and needs a strictly higher score, so ties go to the higher index.
     * Example: masks +49# (score 4) and +49151# (score 7) both match +4915123, and the second is
     * chosen. Returns null for empty input or when no mask matches.
     */
    public static Pair<SimSlot, String> findMaskSim(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        int n = -1;
        int n2 = 0;
        for (int i = maskAssociations.size() - 1; i >= 0; --i) {
            int matchPhoneNumber = matchPhoneNumber(s, maskAssociations.get(i).second, false);
            if (matchPhoneNumber > n2) {
                n = i;
                n2 = matchPhoneNumber;
            }
        }
        Pair<SimSlot, String> item = null;
        if (n != -1) {
            item = maskAssociations.get(n);
        }
        return item;
    }

    /**
     * Detection runs only when dual SIM is off, the user has not set DUAL_SIM_USER, and either
     * dbVersion is below 17 or DUAL_SIM_FIRST_INITIALIZATION is set. On Lollipop MR1 or later it
     * queries subscriptions. Earlier versions turn dual SIM on when the call log has enough
     * numbers, or just clear the first-run flag once the call log has loaded. While neither holds,
     * the flag stays set and a later call tries again.
     */
    public static void initializeDualSim() {
        if (!dualSimActive && !Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USER)) {
            if (dbVersion < 17 || Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_FIRST_INITIALIZATION)) {
                if (AppUtils.hasLollipopMr1()) {
                    detectSimOperators();
                    Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_FIRST_INITIALIZATION, false);
                } else if (isSimDataReady()) {
                    setDualSimActive(true);
                    Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_FIRST_INITIALIZATION, false);
                } else if (net.bravidor.engine.data.CallLogManager.getInstance().isLoaded()) {
                    Settings2.getInstance().setFlag(Settings2.Flag.DUAL_SIM_FIRST_INITIALIZATION, false);
                }
            }
        }
        // Migration for data below version 17: resets the operator type and call modes. dbVersion
        // becomes 17 only when the encoded number column matches an entry, so without a match this
        // reset repeats on every call.
        if (dbVersion < 17) {
            operatorType = OperatorType.AUTOMATIC;

            simOneCallMode = 0;
            simTwoCallMode = 1;
            simThreeCallMode = 2;

            if (dualSimActive && !TextUtils.isEmpty(net.bravidor.engine.data.CallLogManager.getNumberColumn())) {
                final String encodedValue = net.bravidor.utils.StringUtils.encode(net.bravidor.engine.data.CallLogManager.getNumberColumn(), true);
                int foundIndex = -1;
                final String[] values = getEncodedValues();
                for (int i = 0; i < values.length; ++i) {
                    if (TextUtils.equals(values[i], encodedValue)) {
                        foundIndex = i;
                        break;
                    }
                }
                // A match at index 3 before Lollipop selects call modes 1, 5, 2, which
                // getSimCallMode reverts on Lollipop or later.
                if (foundIndex == 3) {
                    if (!AppUtils.hasLollipop()) {
                        simOneCallMode = 1;
                        simTwoCallMode = 5;
                        simThreeCallMode = 2;
                    }
                }

                if (foundIndex != -1) {
                    dbVersion = 17;
                    Settings2.notifyListeners(Settings2.ChangeType.FLAGS);
                }
            }
        }
    }

    public static void setSimTwoEnabled(boolean isActive) {
        if (simTwoEnabled != isActive) {
            simTwoEnabled = isActive;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    private static boolean adapterRequested;
    /**
     * Headset profile proxy, written from the Bluetooth service callbacks; isBluetoothConnected
     * reports whether it is non-null.
     */
    private static Object bluetoothProfile = null;

    /**
     * Binds the headset profile on a new thread. Once adapterRequested is set, later calls return
     * at once, so the request is made at most once per process. Before Honeycomb, or with no
     * adapter, nothing is bound, and any exception is swallowed, leaving bluetoothProfile null.
     */
    @TargetApi(18)
    public static void requestBluetoothProfile() {
        new Thread() {
            public void run() {
                try {
                    if (!AppUtils.hasHoneycomb() || adapterRequested) {
                        return;
                    }
                    adapterRequested = true;
                    BluetoothAdapter bluetoothAdapter;
                    // From JellyBean MR2 the adapter comes from BluetoothManager; earlier versions
                    // use getDefaultAdapter.
                    if (AppUtils.hasJellyBeanMr2()) {
                        BluetoothManager bluetoothManager = (BluetoothManager) XPhoneApp.getAppContext().getSystemService(Context.BLUETOOTH_SERVICE);
                        bluetoothAdapter = bluetoothManager.getAdapter();
                    } else {
                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                    }
                    if (bluetoothAdapter == null) {
                        return;
                    }
                    BluetoothProfile.ServiceListener listener = new BluetoothProfile.ServiceListener() {
                        public void onServiceConnected(int profile, final BluetoothProfile proxy) {
                            if (profile == BluetoothProfile.HEADSET) {
                                bluetoothProfile = proxy;
                            }
                        }

                        public void onServiceDisconnected(int profile) {
                            if (profile == BluetoothProfile.HEADSET) {
                                bluetoothProfile = null;
                            }
                        }
                    };

                    bluetoothAdapter.getProfileProxy(XPhoneApp.getAppContext(), listener, BluetoothProfile.HEADSET);
                } catch (Exception e) { /*do nothing*/ }
            }
        }.start();
    }

    public static void setSimOneName(String simName) {
        if (!TextUtils.equals(simOneName, simName)) {
            simOneName = simName;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    /**
     * Keeps the call log's triple mode in step with the flag, as loadSettings does.
     */
    public static void setSimThreeEnabled(boolean isActive) {
        if (simThreeEnabled != isActive) {
            simThreeEnabled = isActive;
            net.bravidor.engine.data.CallLogManager.setTripleMode(simThreeEnabled);
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    public static OperatorType getOperatorType() {
        return operatorType;
    }

    public static void setSimTwoName(String simName) {
        if (!TextUtils.equals(simTwoName, simName)) {
            simTwoName = simName;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    public static void setSimIdResolved(boolean isResolved) {
        if (simIdResolved != isResolved) {
            simIdResolved = isResolved;
            DataPreferencesManager.markPendingSave();
        }
    }

    /**
     * The Bluetooth mode overrides the normal mode while the headset profile proxy is held, unless
     * it is DONT_CHANGE.
     */
    public static SimMode getEffectiveSimMode() {
        SimMode mode = simMode;
        if (isBluetoothConnected() && bluetoothSimMode != SimMode.DONT_CHANGE) {
            mode = bluetoothSimMode;
        }
        return mode;
    }

    public static void setSimThreeName(String simName) {
        if (!TextUtils.equals(simThreeName, simName)) {
            simThreeName = simName;
            Settings2.notifyListeners(Settings2.ChangeType.PHONEPAD);
        }
    }

    public static void setVoicePrivacyEnabled(boolean isActive) {
        if (voicePrivacyEnabled != isActive) {
            voicePrivacyEnabled = isActive;
            DataPreferencesManager.markPendingSave();
        }
    }

    public static SimMode getBluetoothSimMode() {
        return bluetoothSimMode;
    }

    public static boolean isBluetoothConnected() {
        return (bluetoothProfile != null);
    }

    /**
     * True when less than 5000 TimeUtils.now() units have passed since a recorded switch; a full
     * reset or no switch gives false.
     */
    public static boolean isRecentSwitch() {
        return lastSwitchTime != 0 && TimeUtils.now() - lastSwitchTime < 5000L;
    }

    public static boolean isDualSimActive() {
        return dualSimActive;
    }

    /**
     * Returns the same field as isDualSimActive.
     */
    public static boolean isDualSimUsed() {
        return dualSimActive;
    }

    public static SimIconStyle getSimOneStyle() {
        return simOneStyle;
    }

    public static SimIconStyle getSimTwoStyle() {
        return simTwoStyle;
    }

    public static SimIconStyle getSimThreeStyle() {
        return simThreeStyle;
    }

    public static String getSimOneName() {
        return simOneName;
    }

    public static String getSimTwoName() {
        return simTwoName;
    }

    public static String getSimThreeName() {
        return simThreeName;
    }

    public static SimMode getSimMode() {
        return simMode;
    }

    public static boolean isSimOneEnabled() {
        return simOneEnabled;
    }

    public static boolean isSimTwoEnabled() {
        return simTwoEnabled;
    }

    public static boolean isSimThreeEnabled() {
        return simThreeEnabled;
    }

    public static boolean isSimIdResolved() {
        return simIdResolved;
    }

    public static long getSimId() {
        return simId;
    }

    public static boolean isVoicePrivacyEnabled() {
        return voicePrivacyEnabled;
    }

    /**
     * Live list, as with getContactAssociations.
     */
    public static ArrayList<Pair<SimSlot, String>> getMaskAssociations() {
        return maskAssociations;
    }
}
