/*
 * Ends the current phone call through internal telephony interfaces reached by reflection. A
 * static block looks up ServiceManager.getService once, and the single shared instance from
 * getInstance uses it to bind the "phone", "phone2" and "phone_msim" services. hangUp goes to
 * endCall2. For each name, endCall2 first asks the TelephonyManager registered under it for its
 * hidden ITelephony or ITelephonyMSim and ends the call there. It falls back to the bound service
 * only when that path returns false, and moves to the next name only after an exception.
 */
package net.bravidor.utils;

import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.ITelephonyMSim;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallUtils {

    /**
     * Stays null if the lookup fails. getServiceBinder then gets a NullPointerException, which it
     * swallows, so every bound service ends up null.
     */
    public static Method getServiceMethod;
    static {
        try {
            // ServiceManager is hidden from the public API, so it is reached by name, and its
            // static getService is looked up with a single String parameter.
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            getServiceMethod = serviceManager.getMethod("getService", String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Created lazily by getInstance under the class lock. Later calls return it whatever context
     * they pass.
     */
    private static CallUtils instance = null;

    /**
     * Each bound service is null when no service is registered under its name, which is why
     * endCall2 checks it before use.
     */
    private ITelephony phoneService;
    private final String phoneName = "phone";
    private ITelephony phone2Service;
    private final String phone2Name = "phone2";
    private ITelephonyMSim msimService;
    private final String msimName = "phone_msim";

    /**
     * Binds all three services once. The context is not kept, so each later method takes its own.
     */
    private CallUtils(Context context) {
        phoneService = ITelephony.Stub.asInterface(getServiceBinder(phoneName));
        phone2Service = ITelephony.Stub.asInterface(getServiceBinder(phone2Name));
        msimService = ITelephonyMSim.Stub.asInterface(getServiceBinder(msimName));
    }

    /**
     * Invokes the static getService with a null receiver. Any failure, including a wrong result
     * type caught at the cast, yields null instead of an exception.
     */
    private IBinder getServiceBinder(String name) {
        IBinder resultBinder = null;
        try {
            resultBinder = (IBinder) getServiceMethod.invoke(null, name);
        } catch (Exception e) {
        }
        return resultBinder;
    }

    /**
     * Returns null when the name has no service, or when the service is not a TelephonyManager and
     * the failed cast is caught.
     */
    private TelephonyManager getTelephonyManager(Context context, String managerName) {
        TelephonyManager resultManager = null;
        try {
            resultManager = (TelephonyManager) context.getSystemService(managerName);
        } catch (Exception e) {
        }
        return resultManager;
    }

    /**
     * Locking on the class makes concurrent first calls create only one instance.
     */
    public static CallUtils getInstance(Context context) {
        synchronized (CallUtils.class) {
            if (instance == null) {
                instance = new CallUtils(context);
            }
            return instance;
        }
    }

    /**
     * Stops after the first path that does not throw, even if it ends nothing. For example, if
     * endCallPhone returns false and phoneService is null, neither phone2 nor msim is tried.
     */
    private void endCall2(Context context, boolean offhook) {
        // Each telephony service is tried in turn only if the previous one threw
        try {
            if (!endCallPhone(context) && phoneService != null) {
                endCall(phoneService);
            }
        } catch (Exception e) {
            try {
                if (!endCallPhone2(context) && phone2Service != null) {
                    endCall(phone2Service);
                }
            } catch (Exception e1) {
                try {
                    if (!endCallMsim(context) && msimService != null) {
                        // Passes 1, the same argument endCallMsim uses.
                        msimService.endCall(1);
                    }
                } catch (Exception e2) {
                }
            }
        }
    }

    /**
     * ITelephony.endCall() is not in the platform's interface since API 29, so it is looked up at
     * run time; where it is missing, NoSuchMethodException is thrown.
     */
    private static boolean endCall(ITelephony telephony) throws NoSuchMethodException,
            IllegalAccessException, InvocationTargetException {
        // A RemoteException inside endCall arrives wrapped in InvocationTargetException. A null
        // telephony with an existing method gives a NullPointerException from invoke.
        return (Boolean) ITelephony.class.getMethod("endCall").invoke(telephony);
    }

    /**
     * Returns false only when the "phone" service is not a TelephonyManager. Otherwise it returns
     * whatever endCall reports.
     */
    private boolean endCallPhone(Context context) throws RemoteException,
            IllegalAccessException, NoSuchMethodException,
            InvocationTargetException {
        TelephonyManager telephonyManager = getTelephonyManager(context, phoneName);
        if (telephonyManager == null) {
            return false;
        } else {
            // getDeclaredMethod plus setAccessible let the non-public getITelephony be called.
            Method mGetITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            mGetITelephony.setAccessible(true);
            ITelephony sSubITelephony = (ITelephony) mGetITelephony.invoke(telephonyManager, (Object[]) null);
            boolean result = endCall(sSubITelephony);

            return result;
        }
    }

    /**
     * Same path as endCallPhone but under the "phone2" name, so on a device with no such service
     * it returns false.
     */
    private boolean endCallPhone2(Context context) throws RemoteException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        TelephonyManager telephonyManager = getTelephonyManager(context, phone2Name);
        if (telephonyManager != null) {
            Method mGetITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony", (Class[]) null);
            mGetITelephony.setAccessible(true);
            ITelephony sSubITelephony = (ITelephony) mGetITelephony.invoke(telephonyManager, (Object[]) null);
            boolean result = endCall(sSubITelephony);
            return result;
        }
        return false;
    }

    private boolean endCallMsim(Context context) throws RemoteException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelephonyManager telephonyManager = getTelephonyManager(context, msimName);
        if (telephonyManager != null) {
            // Unlike the other two helpers, this looks the method up on the manager's runtime
            // class, so that exact class must declare it, not a superclass.
            Method mGetITelephonyMSim = telephonyManager.getClass().getDeclaredMethod("getITelephonyMSim");
            mGetITelephonyMSim.setAccessible(true);
            ITelephonyMSim sSubITelephonyMSim = (ITelephonyMSim) mGetITelephonyMSim.invoke(telephonyManager, (Object[]) null);
            boolean result = sSubITelephonyMSim.endCall(1);

            return result;
        }
        return false;
    }

    /**
     * Does not report whether any call was ended.
     */
    public void hangUp(Context context) {
        endCall2(context, false);
    }
}
