/*
 * Places an outgoing call on a chosen SIM of a multi-SIM phone, or hands the number to another
 * handler. Entry points strip non-dial characters and let IMEI, secret and star codes be handled
 * first. They then pick a slot from contact associations, number masks, the effective SIM mode or
 * a ChooseSIMDialogActivity prompt. The slot is kept in the static forcedSim, which dialIntent
 * reads when it builds the call intent, so each entry point sets it before calling down.
 * dialIntent may also switch the default data subscription and record the previous state in
 * DualSimSettings so that syncAutoSubscription can restore it.
 */
package net.bravidor.engine;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Pair;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;

import net.bravidor.XPhoneApp;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.DualSimSettings.SimMode;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.reflect.Reflection;
import net.bravidor.engine.stats.SystemInfo;
import net.bravidor.module.dualsim.ChooseSIMDialogActivity;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.StringUtils;

public class DialerLauncher {
    /**
     * Filled from TelephonyManager on the first "*#06#" and reused after that; -1 means it has not
     * been read yet.
     */
    private static int phoneType         = -1;
    private static boolean useGvgvExtras = false;
    /**
     * Makes callNumber check the CALL_PRIVILEGED permission only once per process;
     * canCallPrivileged keeps that result.
     */
    private static boolean needPermissionCheck = true;
    private static boolean canCallPrivileged;
    private static long spareSubIdA = -1;
    private static long spareSubIdB = -1;
    private static long spareSubIdC = -1;
    /**
     * Proxy obtained by sendCallExt through reflection. A failed lookup leaves it null, so the
     * lookup runs again on the next call.
     */
    private static Object telephonyStub;
    /**
     * Guards the one-time detection in dialIntent that fills the vendor flags and extrasClass.
     */
    private static boolean initialized = false;
    /**
     * Three states: null means the resolver check has not run yet. true means the fallback
     * broadcast was sent last time, so the check runs again. false stops both the check and the
     * broadcast from then on.
     */
    private static Boolean fallbackSent;
    /**
     * Written only by dialOnSimWithOption, which passes it to the chooser activity.
     */
    private static String dialedNumber;
    /**
     * Vendor flags set once in dialIntent from the build display string and the manufacturer. When
     * isVendorA is true, every manufacturer-based flag stays false.
     */
    private static boolean isVendorA = false;
    private static boolean isVendorB = false;
    /**
     * The first of two classes looked up by reflection that turns out to be an enum, or null if
     * neither is.
     */
    private static Class extrasClass;
    private static boolean useVendorSlotExtra = false;
    private static boolean useVendorAlt = false;
    private static boolean useVendorSubId = false;
    /**
     * Slot for the next call. dialIntent treats null and SIM_SELECT alike and returns false, so
     * callNumber falls back to a plain CALL intent.
     */
    private static DualSimSettings.SimSlot forcedSim;
    /**
     * Indexed 0 for SIM1, 1 for SIM2 and 2 for any other slot. The selected value is written into
     * one extra of the call intent.
     */
    private static final int[] simModeCodes = new int[]{43035243, 38840939, 5286507};

    static {
        // Starts true; callNumber clears it if the permission check fails.
        canCallPrivileged = true;
    }

    /**
     * Restores the default data subscription and data-enabled state that dialIntent saved before
     * switching them. This runs only for the AUTOMATIC operator type and only while a saved value
     * is pending. Clearing the pending flag afterwards makes the restore one-shot, so the next
     * dialIntent saves fresh values.
     */
    public static void syncAutoSubscription() {
        if (DualSimSettings.getOperatorType() == DualSimSettings.OperatorType.AUTOMATIC && DualSimSettings.isSimIdResolved()) {
            long simId = DualSimSettings.getSimId();
            // A negative saved id is not restored, but the saved data-enabled flag is still
            // applied.
            if (simId >= 0) {
                ReflectiveTelephony.DataHelperFacade.setDefaultDataSub(simId);
            }

            // The flag read here is the one dialIntent stored through setVoicePrivacyEnabled,
            // taken from isDataEnabled before data was switched off.
            ReflectiveTelephony.DataHelperFacade.setDataEnabled(DualSimSettings.isVoicePrivacyEnabled());
            DualSimSettings.setSimIdResolved(false);
        }
    }

    /**
     * Opens the chooser with forcedSim preselected, or SIM_SELECT when none is set. Both selection
     * and teaching are requested.
     */
    public static void launchSimChooser(Context ctx, String number) {
        Intent intent = new Intent(ctx, ChooseSIMDialogActivity.class);
        SimSlot sim = forcedSim != null ? forcedSim : SimSlot.SIM_SELECT;
        intent.putExtra("eSIM", sim.ordinal());
        intent.putExtra("sPhone", number);
        intent.putExtra("bSelection", true);
        intent.putExtra("bTeaching", true);
        intent.addFlags(268500992);
        AppUtils.tryStartActivity(ctx, intent);
    }

    /**
     * Goes through startDialing with no number and isLongPress false; only the gesture marks it as
     * a long press.
     */
    public static boolean dialWithLongPress(Context ctx) {
        return startDialing(ctx, null, false, Settings2.Gesture.LONG_PRESS);
    }

    public static boolean dialWithOption(Context ctx, String number, Settings2.Gesture dialOption) {
        return dialNumber(ctx, number, false, dialOption);
    }

    /**
     * forcedSim must be set before callNumber, because dialIntent reads it there. When a special
     * code is handled this returns false and nothing is dialed.
     */
    public static boolean dialOnSim(Context ctx, String number, SimSlot sim) {
        forcedSim = sim;
        number = ContactSearch.stripNonDialChars(number);
        return !handleSpecialCode(ctx, number, false) ? callNumber(ctx, number, false) : false;
    }

    /**
     * Returns true in all three branches except the single-SIM one, where it returns what
     * dialWithSim reports.
     */
    public static boolean dialOnSimWithOption(Context ctx, String number, SimSlot sim, Settings2.Gesture dialingOption) {
        forcedSim = sim;
        boolean handled = false;
        dialedNumber = ContactSearch.stripNonDialChars(number);
        // An enabled gesture counts as handled without starting any activity.
        if (dialingOption != null && Settings2.getEnabledGestures().contains(dialingOption)) {
            handled = true;
        } else if (!DualSimSettings.isDualSimActive()) {
            // Passes the unstripped number; dialWithSim strips it again.
            handled = dialWithSim(ctx, number, null);
        } else {
            // With dual SIM active, the chooser gets the slot with bSelection and bTeaching both
            // false, unlike the prompting calls elsewhere.
            Intent intent = new Intent(ctx, ChooseSIMDialogActivity.class);
            SimSlot destinationSlot = forcedSim != null ? forcedSim : SimSlot.SIM_SELECT;
            intent.putExtra("eSIM", destinationSlot.ordinal());
            intent.putExtra("sPhone", dialedNumber);
            intent.putExtra("bSelection", false);
            intent.putExtra("bTeaching", false);
            intent.addFlags(268500992);
            AppUtils.tryStartActivity(ctx, intent);
            handled = true;
        }
        return handled;
    }

    /**
     * Checks run in order: IMEI, then secret code, then star code only when showChooserFallback is
     * true. All three calls in this class pass false, so star codes continue on the normal path.
     * An empty or null number is never treated as special.
     */
    public static boolean handleSpecialCode(Context ctx, String number, boolean showChooserFallback) {
        return !TextUtils.isEmpty(number) && (handleImeiCode(ctx, number) || handleSecretCode(ctx, number) || showChooserFallback && handleStarCode(ctx, number));
    }

    /**
     * Returns false only when a special code was consumed. Otherwise it returns the result of
     * callNumber or dialOnSimWithOption, or true when a chooser is shown.
     */
    public static boolean dialNumber(Context ctx, String number, boolean isLongPress, Settings2.Gesture gesture) {
        String toast = null;
        String toastMessage = null;
        boolean success = true;
        number = ContactSearch.stripNonDialChars(number);
        if (handleSpecialCode(ctx, number, false)) {
            success = false;
        } else if (!DualSimSettings.isDualSimActive()) {
            forcedSim = null;
            success = callNumber(ctx, number, false);
        } else if (isLongPress) {
            // A long press prompts with the slot from findSimForNumber preselected. Teaching is on
            // when the mode is TEACHING or when no slot was found.
            forcedSim = DualSimSettings.findSimForNumber(number);
            Intent intent = new Intent(ctx, ChooseSIMDialogActivity.class);
            SimSlot destinationSlot = forcedSim != null ? forcedSim : SimSlot.SIM_SELECT;
            intent.putExtra("eSIM", destinationSlot.ordinal());
            intent.putExtra("sPhone", number);
            intent.putExtra("bSelection", true);
            intent.putExtra("bTeaching", DualSimSettings.getSimMode() == SimMode.TEACHING || forcedSim == null);
            intent.addFlags(268500992);
            ctx.startActivity(intent);
        } else {
            // The contact's associated slot is forced only when DUAL_SIM_USE_ASSOC_CONTACTS is on.
            // Otherwise destinationSlot still serves as the chooser's default.
            SimSlot destinationSlot = DualSimSettings.findContactSim(number);
            forcedSim = Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_CONTACTS) ? destinationSlot : null;
            Pair maskResult;
            if (forcedSim != null) {
                // The toast text is the best-matching contact's display name. Without a match, it
                // is the label stored with the number's entry in the contact association list.
                Pair contactAssociationResult = ContactSearch.findBestPhoneContact(number);
                toast = contactAssociationResult != null
                        ? ((Contact) contactAssociationResult.first).getDisplayName(Settings2.getSortOrder())
                        : (String) ((Pair) DualSimSettings.getContactAssociations().get(DualSimSettings.indexOfContact(number))).second;
            } else {
                // Masks are consulted only when no contact slot was forced. A mask's slot always
                // becomes the chooser default, but it is forced and labelled only when
                // DUAL_SIM_USE_ASSOC_MASKS is on.
                maskResult = DualSimSettings.findMaskSim(number);
                if (maskResult != null) {
                    destinationSlot = (SimSlot) maskResult.first;
                    if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_MASKS)) {
                        toast = (String) maskResult.second;
                        forcedSim = destinationSlot;
                    }
                }
            }

            SimMode effectiveMode = DualSimSettings.getEffectiveSimMode();
            // The chooser branch at the end runs only when forcedSim is exactly SIM_SELECT, the
            // mode is not SYSTEM, and no Bluetooth override applies. Example: with forcedSim null
            // and mode MANUALLY, null != SIM_SELECT is true, so control enters here and then
            // reaches the MANUALLY case of the switch.
            if (forcedSim != SimSlot.SIM_SELECT || effectiveMode == SimMode.SYSTEM || DualSimSettings.isBluetoothConnected() && DualSimSettings.getBluetoothSimMode() != SimMode.DONT_CHANGE) {
                // Without a concrete slot, the effective mode decides. Modes other than those in
                // the switch leave forcedSim unchanged, so dialIntent later returns false and a
                // plain call intent is used.
                if (forcedSim != SimSlot.SIM1 && forcedSim != SimSlot.SIM2 && forcedSim != SimSlot.SIM3) {
                    switch (effectiveMode) {
                        case SIM1:
                            forcedSim = SimSlot.SIM1;
                            break;
                        case SIM2:
                            forcedSim = SimSlot.SIM2;
                            break;
                        case SIM3:
                            forcedSim = SimSlot.SIM3;
                            break;
                        case MANUALLY:
                        case TEACHING:
                            Intent intent = new Intent(ctx, ChooseSIMDialogActivity.class);
                            // Preference order for the preselected slot: forcedSim, then the
                            // association or mask slot, then SIM_SELECT.
                            SimSlot destinationSlot2 = forcedSim == null ? destinationSlot != null ? destinationSlot : SimSlot.SIM_SELECT : forcedSim;
                            intent.putExtra("eSIM", destinationSlot2.ordinal());
                            intent.putExtra("sPhone", number);
                            intent.putExtra("bSelection", true);
                            intent.putExtra("bTeaching", effectiveMode == SimMode.TEACHING);
                            intent.addFlags(268500992);
                            AppUtils.tryStartActivity(ctx, intent);
                            return success;
                    }
                } else if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SHOW_TOAST) && toast != null) {
                    String simName = forcedSim == SimSlot.SIM1 ? DualSimSettings.getSimOneName()
                            : (forcedSim == SimSlot.SIM2 ? DualSimSettings.getSimTwoName() : DualSimSettings.getSimThreeName());
                    toastMessage = String.format("%s - %s", simName, toast);
                    AppUtils.showToast(toastMessage, true);
                }
                // The number here is already stripped, and the gesture is passed through, so an
                // enabled gesture ends the call without dialing.
                success = dialOnSimWithOption(ctx, number, forcedSim, gesture);
            } else {
                Intent intent = new Intent(ctx, ChooseSIMDialogActivity.class);
                SimSlot destinationSlot2 = destinationSlot != null ? destinationSlot : SimSlot.SIM_SELECT;
                intent.putExtra("eSIM", destinationSlot2.ordinal());
                intent.putExtra("sPhone", number);
                intent.putExtra("bSelection", true);
                intent.putExtra("bTeaching", DualSimSettings.getSimMode() == SimMode.TEACHING);
                intent.addFlags(268500992);
                AppUtils.tryStartActivity(ctx, intent);
            }
        }
        return success;
    }

    public static boolean dialDefault(Context ctx, String number) {
        // Passes a null gesture, so dialOnSimWithOption's gesture check never applies on this
        // path.
        return dialWithOption(ctx, number, null);
    }

    public static boolean dialWithSim(Context ctx, String number, SimSlot sim) {
        // dialNumber assigns forcedSim on every path except a consumed special code, so the value
        // set here is replaced there.
        forcedSim = sim;
        return dialDefault(ctx, ContactSearch.stripNonDialChars(number));
    }

    /**
     * Returns false, leaving callNumber to fall back, when dual SIM is off or no concrete slot is
     * set. Otherwise it builds a call intent tagged with a phone account and many per-vendor
     * extras, starts it, and returns true whether or not the start succeeds.
     */
    public static boolean dialIntent(Context context, String number, boolean newTask) {
        DualSimSettings.resetSwitchTime(false);
        if (!DualSimSettings.isDualSimActive() || forcedSim == null || forcedSim == SimSlot.SIM_SELECT) {
            return false;
        } else {
            SimSlot destinationSlot;

            // The swap flag exchanges SIM1 and SIM2 and never touches SIM3. Example: forcedSim
            // SIM1 with the swap on dials on SIM2.
            if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SWAP) && forcedSim != SimSlot.SIM3) {
                destinationSlot = forcedSim == SimSlot.SIM1 ? SimSlot.SIM2 : SimSlot.SIM1;
            } else {
                destinationSlot = forcedSim;
            }

            // Stays -1 unless a subscription whose slot index matches the target slot is found
            // below.
            long subscriptionId = -1;
            int simIndex = 0;
            // A null number gets a URI with an empty scheme-specific part under a separate scheme.
            // Otherwise the number becomes the scheme-specific part.
            Uri callUri = number == null ? Uri.fromParts(StringUtils.decode("yrlfhpdlo",false), "", null) : Uri.fromParts(StringUtils.decode("who",false), number, null);
            Intent dialIntent = new Intent(StringUtils.decode("dqgurlg1lqwhqw1dfwlrq1FDOO", false));
            dialIntent.setFlags(268435456);
            // Starts as the slot's configured call mode and is replaced by the slot position 0, 1
            // or 2 when subscription ids are available.
            simIndex = DualSimSettings.getSimCallMode(destinationSlot);
            // Detection runs once and its results are kept in static fields for later calls.
            if (!initialized) {
                String buildDisplay = AppUtils.getBuildDisplay();
                String manufacturer = AppUtils.getManufacturer();
                isVendorA = buildDisplay.startsWith(StringUtils.decode("fpb",false));
                isVendorB = !isVendorA && TextUtils.equals(manufacturer, "kwf");
                useVendorSlotExtra = !isVendorA && TextUtils.equals(manufacturer, "vdpvxqj");
                useVendorAlt = !isVendorA && TextUtils.equals(manufacturer, "ojh");
                useGvgvExtras = !isVendorA && TextUtils.equals(manufacturer, "dvxv");
                useVendorSubId = !isVendorA && TextUtils.equals(manufacturer, "kxdzhl");
                String[] classNames = new String[]{"frp1dqgurlg1lqwhuqdo1whohskrq|1SkrqhFrqvwdqwv'VlpLg", "frp1dqgurlg1lqwhuqdo1whohskrq|1ULOFrqvwdqwv'VlpFdugLG"};
                for (int classIndex = 0; classIndex < classNames.length; classIndex++) {
                    extrasClass = Reflection.forName(StringUtils.decode(classNames[classIndex],false));
                    if (extrasClass != null && extrasClass.isEnum()) {
                        break;
                    }
                    extrasClass = null;
                }
                initialized = true;
            }

            // Before Lollipop on isVendorB, USSD codes are sent through sendCallExt. If that
            // fails, control falls through to the normal intent.
            if (!AppUtils.hasLollipop() && isVendorB && isUssdCode(number) && sendCallExt(number, simIndex)) {
                return true;
            } else {
                dialIntent.setData(callUri);
                // Maps the slot to an index (SIM2 to 1, SIM3 to 2, otherwise 0) and takes the
                // first subscription whose slot index equals it. Example: SIM2 picks the first id
                // reporting slot index 1.
                if (ReflectiveTelephony.DataHelperFacade.isMultiSim()) {
                    long[] subscriptions = ReflectiveTelephony.DataHelperFacade.getSubIds();
                    if (subscriptions != null) {
                        simIndex = destinationSlot == SimSlot.SIM2 ? 1 : (destinationSlot == SimSlot.SIM3 ? 2 : 0);
                        for (long aSubscription : subscriptions) {
                            if (simIndex == ReflectiveTelephony.DataHelperFacade.getSlotIndex(aSubscription)) {
                                subscriptionId = aSubscription;
                                break;
                            }
                        }
                    }
                    // Moves default data to the calling subscription. The previous default and
                    // data state are saved only when nothing is pending yet, so repeated calls
                    // keep the first original values for syncAutoSubscription.
                    if (subscriptionId >= 0) {
                        boolean  simIdResolved = DualSimSettings.isSimIdResolved();
                        boolean dataEnabled = ReflectiveTelephony.DataHelperFacade.isDataEnabled();
                        if (!simIdResolved) {
                            DualSimSettings.setSimId(ReflectiveTelephony.DataHelperFacade.getDefaultDataSub());
                            DualSimSettings.setVoicePrivacyEnabled(dataEnabled);
                        }

                        ReflectiveTelephony.DataHelperFacade.setDefaultDataSub(subscriptionId);
                        // Data is switched off and the pending flag set only if the switch
                        // actually took effect. Otherwise the pending flag is cleared, so the next
                        // call saves its values again.
                        if (ReflectiveTelephony.DataHelperFacade.getDefaultDataSub() == subscriptionId) {
                            if (dataEnabled) {
                                ReflectiveTelephony.DataHelperFacade.setDataEnabled(false);
                            }
                            DualSimSettings.setSimIdResolved(true);
                        } else {
                            DualSimSettings.setSimIdResolved(false);
                        }
                    }
                }

                // Prefers the call-capable account whose id string equals the subscription id.
                if (AppUtils.hasMarshmallow()) {
                    TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    List<PhoneAccountHandle> accountHandles = telecomManager.getCallCapablePhoneAccounts();
                    boolean found = false;
                    if (subscriptionId != -1L) {
                        String targetId = String.valueOf(subscriptionId);
                        for (PhoneAccountHandle phoneAccountHandle : accountHandles) {
                            if (targetId.equals(((PhoneAccountHandle) phoneAccountHandle).getId())) {
                                dialIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, phoneAccountHandle);
                                found = true;
                                break;
                            }
                        }
                    }

                    // The positional fallback uses simIndex as a list index, so it relies on
                    // accounts being listed in slot order.
                    if (!found && telecomManager != null && simIndex >= 0 && simIndex < accountHandles.size()) {
                        dialIntent.putExtra(TelecomManager.EXTRA_PHONE_ACCOUNT_HANDLE, accountHandles.get(simIndex));
                    }
                } else if (ReflectiveTelephony.AccountFacade.available && ReflectiveTelephony.ReflectionConstants.available) {
                    List handleList = ReflectiveTelephony.AccountFacade.getCallAccounts();
                    if (handleList != null) {
                        boolean found = false;
                        Iterator iterator;
                        if (subscriptionId != -1L) {
                            String targetId = String.valueOf(subscriptionId);
                            iterator = handleList.iterator();
                            while (iterator.hasNext()) {
                                Object handle = iterator.next();
                                if (handle != null && handle instanceof Parcelable) {
                                    Parcelable parcelableHandle = (Parcelable) handle;
                                    if (parcelableHandle.getClass().equals(ReflectiveTelephony.ReflectionConstants.phoneAccountHandleClass)
                                            && TextUtils.equals(targetId, (String) ReflectiveTelephony.ReflectionConstants.idMethod.invoke(parcelableHandle))
                                            && TextUtils.equals(((ComponentName) ReflectiveTelephony.ReflectionConstants.componentNameMethod.invoke(parcelableHandle)).getClassName(), ReflectiveTelephony.ReflectionConstants.connectionServiceName)) {
                                        dialIntent.putExtra(StringUtils.decode("dqgurlg1whohfrp1h{wud1SKRQHbDFFRXQWbKDQGOH",false), parcelableHandle);
                                        found = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // Unlike the id match, this positional match starts the intent at once and
                        // returns true, skipping every extra added below.
                        if (!found && simIndex >= 0 && simIndex < handleList.size()) {
                            Parcelable parcelableHandle = (Parcelable) handleList.get(simIndex);
                            if (parcelableHandle.getClass().equals(ReflectiveTelephony.ReflectionConstants.phoneAccountHandleClass) && TextUtils.equals(((ComponentName) ReflectiveTelephony.ReflectionConstants.componentNameMethod.invoke(parcelableHandle)).getClassName(), ReflectiveTelephony.ReflectionConstants.connectionServiceName)) {
                                dialIntent.putExtra(StringUtils.decode("dqgurlg1whohfrp1h{wud1SKRQHbDFFRXQWbKDQGOH",false), parcelableHandle);
                                if (newTask) {
                                    dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                AppUtils.tryStartActivity(newTask ? XPhoneApp.getContext() : context, dialIntent);
                                return true;
                            }
                        }
                    }

                }
                // Every key in encodedValuesV2 receives the same slot index.
                String[] keysV2 = DualSimSettings.encodedValuesV2;
                for (String aKey : keysV2) {
                    dialIntent.putExtra(StringUtils.decode(aKey,false), simIndex);
                }
                // Writes 1 for SIM1, 2 for SIM2 and 3 for any other slot.
                dialIntent.putExtra(StringUtils.decode("vlpqxp",false), destinationSlot == SimSlot.SIM1 ? 1 : (destinationSlot == SimSlot.SIM2 ? 2 : 3));
                if (!useVendorSlotExtra) {
                    dialIntent.putExtra(StringUtils.decode("vlpVorwbH{w",false), simIndex);
                }
                // Adds the slot's call mode and, on Lollipop or later with a known subscription,
                // the subscription id under two keys.
                if (isVendorB) {
                    dialIntent.putExtra(StringUtils.decode("skrqhbw|sh",false), DualSimSettings.getSimCallMode(destinationSlot));
                    if (subscriptionId >= 0 && AppUtils.hasLollipop()) {
                        dialIntent.putExtra(StringUtils.decode("vxevfulswlrq",false), subscriptionId);
                        dialIntent.putExtra("Subscription", subscriptionId);
                    }
                }

                // Picks index 0 for SIM1, 1 for SIM2 and 2 for any other slot.
                dialIntent.putExtra(StringUtils.decode("qhwprgh",false), simModeCodes[destinationSlot == SimSlot.SIM1 ? 0 : (destinationSlot == SimSlot.SIM2 ? 1 : 2)]);
                dialIntent.putExtra(StringUtils.decode("odxqfkbiurpbgldohu",false), true);
                dialIntent.putExtra(StringUtils.decode("iurpGldohu",false), true);
                dialIntent.putExtra(StringUtils.decode("lvbvlsbfdoo",false), false);
                dialIntent.putExtra(StringUtils.decode("lvbywbfdoo",false), false);
                dialIntent.putExtra(StringUtils.decode("ZLOObFKRRVHbVLP",false), false);

                dialIntent.putExtra(StringUtils.decode("frp1dqgurlg1skrqh1irufh1vorw",false), true);
                dialIntent.putExtra(StringUtils.decode("QRWbQHHGbVLPFDUGbVHOHFWLRQ",false), true);
                // SIM3 gets one slot flag. Other slots get a different flag plus extras that
                // depend on the vendor flags, and useGvgvExtras adds two more only for SIM2.
                if (destinationSlot == SimSlot.SIM3) {
                    dialIntent.putExtra(StringUtils.decode("dqgurlg1skrqh1h{wud1vorw6",false), true);
                } else {
                    dialIntent.putExtra(StringUtils.decode("dqgurlg1skrqh1h{wud1vorw5",false), true);
                    if (useVendorAlt) {
                        dialIntent.putExtra(StringUtils.decode("vxeZlwkrxwFrvwVdyh",false), true);
                    }

                    if (useGvgvExtras) {
                        dialIntent.putExtra(StringUtils.decode("frp1shndoo1skrqh1h{wud1GVGVbFDOObSROLF\\",false), destinationSlot == SimSlot.SIM1 ? 1 : (destinationSlot == SimSlot.SIM2 ? 2 : 3));
                        if (destinationSlot == SimSlot.SIM2) {
                            dialIntent.putExtra(StringUtils.decode("frp1shndoo1skrqh1h{wud1GVGVbFDOObIURPbVORWb5",false), true);
                            dialIntent.putExtra(StringUtils.decode("h{wudbdvxvbgldobxvhbgxdovlp",false), simIndex);
                        }
                    } else if (useVendorSubId) {
                        // The value is the string "true", not a boolean.
                        dialIntent.putExtra(StringUtils.decode("Eoxhwrrwk",false), "true");
                    }
                }

                // The bundle is always attached and stays empty before HoneycombMr2. Example: a
                // 1080x1920 screen stores Point(540, 960).
                Bundle bundle = new Bundle();
                if (AppUtils.hasHoneycombMr2()) {
                    bundle.putParcelable(StringUtils.decode("wrxfkSrlqw",false), new Point(ScreenUtils.getScreenWidth() / 2, ScreenUtils.getScreenHeight() / 2));
                }
                dialIntent.putExtra(StringUtils.decode("dqgurlg1whohfrp1h{wud1RXWJRLQJbFDOObH[WUDV",false), bundle);


                // When nothing resolves the call intent, a broadcast is tried instead
                if (fallbackSent == null || fallbackSent) {
                    // Query failures are swallowed and count as no resolver, which leads to the
                    // broadcast.
                    List<ResolveInfo> resolvedActivities = null;
                    try {
                        resolvedActivities = XPhoneApp.getContext().getPackageManager().queryIntentActivities(dialIntent, 0);
                    } catch (Exception ignored) {}

                    if (resolvedActivities == null || resolvedActivities.isEmpty()) {
                        Intent fallback = new Intent(StringUtils.decode("rxwbjrlqjbfdoobwrbskrqhbdss",false));
                        // A null number is replaced by the same decoded string used for the
                        // null-number URI.
                        fallback.putExtra(StringUtils.decode("qxpehu",false), number == null ? StringUtils.decode("yrlfhpdlo",false) : number);
                        fallback.putExtra(StringUtils.decode("vlpLg",false), simIndex);
                        fallback.putExtra(StringUtils.decode("odxqfkbiurpbgldohu",false), true);
                        fallback.putExtra(StringUtils.decode("lvbvlsbfdoo",false), false);
                        fallback.putExtra(StringUtils.decode("lvbywbfdoo",false), false);
                        try {
                            XPhoneApp.getContext().sendBroadcast(fallback);
                            fallbackSent = true;
                        } catch (Exception ex) {
                            // A failed send sets the flag to false, which stops any further
                            // resolver checks or broadcasts.
                            fallbackSent = false;
                        }
                    } else {
                        fallbackSent = false;
                    }
                }

                if (dialIntent != null) {
                    // The call intent is started even after the fallback broadcast was sent. With
                    // newTask, it is started from the application context instead of the caller's.
                    if (newTask) {
                        dialIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    AppUtils.tryStartActivity(newTask ? XPhoneApp.getContext() : context, dialIntent);
                }
                return true;
            }
        }
    }

    /**
     * Clears forcedSim first. A non-empty emergency number goes to the system dialer, and the
     * normal path runs only if that start fails. A consumed special code leaves success true here,
     * while dialNumber returns false for it.
     */
    public static boolean startDialing(Context ctx, String number, boolean isLongPress, Settings2.Gesture gesture) {
        String toast = null;
        String toastMessage = null;
        boolean success = true;
        forcedSim = null;
        String rawNumber = number;
        number = ContactSearch.stripNonDialChars(number);
        if (!handleSpecialCode(ctx, number, false) && (TextUtils.isEmpty(number) || !PhoneNumberUtils.isEmergencyNumber(number) || !dialViaDialer(ctx, number))) {
            if (!DualSimSettings.isDualSimActive()) {
                // Passes the unstripped number, which dialOnSimWithOption strips before use.
                success = dialOnSimWithOption(ctx, rawNumber, null, gesture);
            } else if (isLongPress) {
                // The long-press prompt matches dialNumber's, but is started through
                // tryStartActivity.
                forcedSim = DualSimSettings.findSimForNumber(number);
                Intent intent = new Intent(ctx, ChooseSIMDialogActivity.class);
                SimSlot destinationSlot = forcedSim != null ? forcedSim : SimSlot.SIM_SELECT;
                intent.putExtra("eSIM", destinationSlot.ordinal());
                intent.putExtra("sPhone", number);
                intent.putExtra("bSelection", true);
                intent.putExtra("bTeaching", DualSimSettings.getSimMode() == SimMode.TEACHING || forcedSim == null);
                intent.addFlags(268500992);
                AppUtils.tryStartActivity(ctx, intent);
            } else {
                // The slot choice below follows the same rules as in dialNumber: contact slot
                // first, then a mask slot, then the effective mode or Bluetooth override, and the
                // chooser last.
                SimSlot destinationSlot = DualSimSettings.findContactSim(number);
                forcedSim = Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_CONTACTS) ? destinationSlot : null;
                Pair maskResult;
                if (forcedSim != null) {
                    Pair contactAssociationResult = ContactSearch.findBestPhoneContact(number);
                    toast = contactAssociationResult != null
                            ? ((Contact) contactAssociationResult.first).getDisplayName(Settings2.getSortOrder())
                            : (String) ((Pair) DualSimSettings.getContactAssociations().get(DualSimSettings.indexOfContact(number))).second;
                } else {
                    maskResult = DualSimSettings.findMaskSim(number);
                    if (maskResult != null) {
                        destinationSlot = (SimSlot) maskResult.first;
                        if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_USE_ASSOC_MASKS)) {
                            toast = (String) maskResult.second;
                            forcedSim = destinationSlot;
                        }
                    }
                }

                SimMode effectiveMode = DualSimSettings.getEffectiveSimMode();
                // Reaches the final chooser only when forcedSim is exactly SIM_SELECT, the mode is
                // not SYSTEM, and no Bluetooth override applies.
                if (forcedSim != SimSlot.SIM_SELECT || effectiveMode == SimMode.SYSTEM || DualSimSettings.isBluetoothConnected() && DualSimSettings.getBluetoothSimMode() != SimMode.DONT_CHANGE) {
                    if (forcedSim != SimSlot.SIM1 && forcedSim != SimSlot.SIM2 && forcedSim != SimSlot.SIM3) {
                        switch (effectiveMode) {
                            case SIM1:
                                forcedSim = SimSlot.SIM1;
                                break;
                            case SIM2:
                                forcedSim = SimSlot.SIM2;
                                break;
                            case SIM3:
                                forcedSim = SimSlot.SIM3;
                                break;
                            case MANUALLY:
                            case TEACHING:
                                Intent intent = new Intent(ctx, ChooseSIMDialogActivity.class);
                                // The preselected slot falls back from forcedSim to the
                                // association or mask slot, then to SIM_SELECT.
                                SimSlot destinationSlot2 = forcedSim == null ? destinationSlot != null ? destinationSlot : SimSlot.SIM_SELECT : forcedSim;
                                intent.putExtra("eSIM", destinationSlot2.ordinal());
                                intent.putExtra("sPhone", number);
                                intent.putExtra("bSelection", true);
                                intent.putExtra("bTeaching", effectiveMode == SimMode.TEACHING);
                                intent.addFlags(268500992);
                                AppUtils.tryStartActivity(ctx, intent);
                                return success;
                        }
                    } else if (Settings2.getInstance().isFlagEnabled(Settings2.Flag.DUAL_SIM_SHOW_TOAST) && toast != null) {
                        String simName = forcedSim == SimSlot.SIM1 ? DualSimSettings.getSimOneName()
                                : (forcedSim == SimSlot.SIM2 ? DualSimSettings.getSimTwoName() : DualSimSettings.getSimThreeName());
                        toastMessage = String.format("%s - %s", simName, toast);
                        AppUtils.showToast(toastMessage, true);
                    }

                    // Receives the unstripped number; dialOnSimWithOption strips it again.
                    success = dialOnSimWithOption(ctx, rawNumber, forcedSim, gesture);
                } else {
                    Intent intent = new Intent(ctx, ChooseSIMDialogActivity.class);
                    SimSlot destinationSlot2 = destinationSlot != null ? destinationSlot : SimSlot.SIM_SELECT;
                    intent.putExtra("eSIM", destinationSlot2.ordinal());
                    intent.putExtra("sPhone", number);
                    intent.putExtra("bSelection", true);
                    intent.putExtra("bTeaching", DualSimSettings.getSimMode() == SimMode.TEACHING);
                    intent.addFlags(268500992);
                    AppUtils.tryStartActivity(ctx, intent);
                }

            }
        }
        return success;
    }

    private static void showMeidDialog(Context context) {
        // Shows the MEID in a dialog, taking the value from SystemInfo.subscriberId.
        String subscriberId = SystemInfo.subscriberId;
        new AlertDialog.Builder(context)
                .setTitle("MEID")
                .setMessage(subscriberId)
                .setPositiveButton("OK", null)
                .show();
    }

    /**
     * Lists the handlers for a DIAL intent and picks the first system app whose package does not
     * start with this app's package name. If none qualifies, the loop ends on the last entry,
     * which is used anyway. An empty list or any exception returns false.
     */
    public static boolean dialViaDialer(Context context, String number) {
        try {
            ResolveInfo resolvedActivity = null;
            Intent dialIntent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", number, null));
            String targetPkg = context.getPackageName();
            List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(dialIntent, 65536);
            String selectedPkg = null;
            Iterator<ResolveInfo> iterator = activities.iterator();
            while (iterator.hasNext()) {
                resolvedActivity = iterator.next();
                selectedPkg = resolvedActivity.activityInfo.packageName;
                // Stops at the first system dialer that is not this app
                if ((resolvedActivity.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        && !selectedPkg.startsWith(targetPkg)) {
                    break;
                }
            }
            if (resolvedActivity == null) {
                return false;
            }
            // Builds the intent again with an explicit component, so the chosen dialer opens it
            // and no picker appears.
            dialIntent = new Intent("android.intent.action.DIAL", Uri.fromParts("tel", number, null));
            dialIntent.setComponent(new ComponentName(selectedPkg, resolvedActivity.activityInfo.name));
            context.startActivity(dialIntent);
            return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * The emergency and dialIntent paths return true. Otherwise the result is whether a CALL or
     * CALL_PRIVILEGED intent could be started.
     */
    private static boolean callNumber(Context context, String number, boolean newTask) {
        boolean success = true;
        if (needPermissionCheck) {
            needPermissionCheck = false;
            // -1 is PackageManager.PERMISSION_DENIED.
            if (XPhoneApp.getContext().checkCallingOrSelfPermission("android.permission.CALL_PRIVILEGED") == -1) {
                canCallPrivileged = false;
            }
        }
        // Without the privileged permission, non-empty emergency numbers go to the system dialer.
        // If that fails, the normal path continues.
        if (!TextUtils.isEmpty(number) && !canCallPrivileged && PhoneNumberUtils.isEmergencyNumber(number)
                && dialViaDialer(context, number)) {
            return success;
        }
        if (dialIntent(context, number, newTask)) {
            return success;
        } else {
            Intent intent = new Intent(canCallPrivileged ? "android.intent.action.CALL_PRIVILEGED" : "android.intent.action.CALL",
                    number == null ? Uri.fromParts("voicemail", "", null) : Uri.fromParts("tel", number, null));
            // The privileged intent always gets this flag. If it cannot be started, a plain CALL
            // intent is built and started instead.
            if (canCallPrivileged) {
                intent.addFlags(268435456);
                if (AppUtils.tryStartActivity(context, intent)) {
                    return success;
                }
                intent = new Intent("android.intent.action.CALL",
                        number == null ? Uri.fromParts("voicemail", "", null) : Uri.fromParts("tel", number, null));
            }
            if (newTask) {
                intent.addFlags(268435456);
            }
            return AppUtils.tryStartActivity(newTask ? XPhoneApp.getContext() : context, intent);
        }
    }

    private static boolean handleImeiCode(Context ctx, String number) {
        // Only the exact string "*#06#" matches. Type 1 shows the IMEI dialog and type 2 the MEID
        // dialog. Any other type returns false, so the code is dialed normally.
        if (number.equals("*#06#")) {
            if (phoneType == -1) {
                phoneType = ((TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType();
            }
            if (phoneType == 1) {
                showImeiDialog(ctx);
                return true;
            } else if (phoneType == 2) {
                showMeidDialog(ctx);
                return true;
            }
        }
        return false;
    }

    private static void showImeiDialog(Context ctx) {
        String deviceId = SystemInfo.imei;
        new AlertDialog.Builder(ctx).setTitle("IMEI").setMessage(deviceId).setPositiveButton("OK", null).show();
    }

    private static boolean handleSecretCode(Context ctx, String number) {
        boolean handled = false;
        int len = number.length();
        if (len > 8 && number.startsWith("*#*#") && number.endsWith("#*#*")) {
            number = number.substring(4, len - 4);
            ctx.sendBroadcast(new Intent("android.provider.Telephony.SECRET_CODE", Uri.parse("android_secret_code://" + number)));
            handled = true;
        }
        return handled;
    }

    private static boolean handleStarCode(Context ctx, String number) {
        int len = number.length();
        // The handled result is whatever dialViaDialer reports, so a failed dialer start lets the
        // code be dialed normally.
        if (len > 2 && number.startsWith("*") && number.endsWith("#")) {
            return dialViaDialer(ctx, number);
        }
        return false;
    }

    public static boolean isUssdCode(String number) {
        // Uses the same star-and-hash test as handleStarCode, but returns false for null.
        return number != null && number.length() > 2 && number.startsWith("*") && number.endsWith("#");
    }

    // Dials through the hidden ITelephony interface, looked up by reflection
    public static boolean sendCallExt(String number, int simIndex) {
        // The proxy comes from the ServiceManager "phone" binder passed to
        // ITelephony.Stub.asInterface. If the Stub class is missing, the proxy stays null and this
        // returns false.
        boolean success = false;
        if (telephonyStub == null) {
            try {
                Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                Method getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
                Object binder = getServiceMethod.invoke(null, new Object[] {"phone"});
                Class<?> telephonyClass = Class.forName("com.android.internal.telephony.ITelephony");
                Class<?>[] classes = telephonyClass.getDeclaredClasses();
                Class<?> stubClass = null;
                for (Class<?> innerClass : classes) {
                    if (innerClass.getSimpleName().equals("Stub")) {
                        stubClass = innerClass;
                        break;
                    }
                }
                if (stubClass != null) {
                    telephonyStub = stubClass.getDeclaredMethod("asInterface", Class.forName("android.os.IBinder"))
                            .invoke(null, new Object[] {binder});
                }
            } catch (Exception ignored) {
                return success;
            }
        }
        // Each '#' becomes its URI-encoded form "%23" before the number is passed on.
        number = number.replaceAll("#", Uri.encode("#"));
        if (telephonyStub != null) {
            try {
                // Calls callExt(String, int) with the slot index. Any failure, including a missing
                // method, leaves the result false.
                telephonyStub.getClass().getMethod("callExt", String.class, Integer.TYPE).invoke(telephonyStub, number, simIndex);
                success = true;
            } catch (Exception ignored) {}
        }
        return success;
    }

}
