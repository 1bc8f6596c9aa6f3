/*
 * Ends the current phone call by trying several telephony routes in turn. A lazily created
 * singleton looks up three hidden binder interfaces once, through reflection on ServiceManager.
 * endCall2 first tries TelecomManager on API 28 and later, then the default, second-SIM and
 * multi-SIM interfaces, where each later route runs only after the previous one throws. Exceptions
 * are swallowed, so the caller gets no sign of whether the call ended.
 */
package net.bravidor.engine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;
import com.android.internal.telephony.ITelephonyMSim;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallEnder {

    private static CallEnder instance = null;
    private ITelephony phone;
    private ITelephony phone2;
    private ITelephonyMSim phoneMsim;
    /**
     * Stays null if the static lookup fails; getService then throws inside its try, which is
     * caught, so every binder comes out null.
     */
    private static Method getServiceMethod;

    static {
        try {
            Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
            getServiceMethod = serviceManagerClass.getMethod("getService", String.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each binder is fetched once; an AIDL asInterface returns null for a null binder, so any of
     * the three fields may be null, and endCallInternal checks each before use.
     */
    private CallEnder(Context context) {
        phone = ITelephony.Stub.asInterface(getService("phone"));
        phone2 = ITelephony.Stub.asInterface(getService("phone2"));
        phoneMsim = ITelephonyMSim.Stub.asInterface(getService("phone_msim"));
    }

    private IBinder getService(String serviceName) {
        IBinder iBinder = null;
        try {
            iBinder = (IBinder) getServiceMethod.invoke(null, serviceName);
        } catch (Exception e) {
        }
        return iBinder;
    }

    private TelephonyManager getTelephonyManager(Context context, String serviceName) {
        TelephonyManager telephonyManager = null;
        try {
            telephonyManager = (TelephonyManager) context.getSystemService(serviceName);
        } catch (Exception e) {
        }
        return telephonyManager;
    }

    /**
     * Synchronized so concurrent first calls build one instance; later calls return it whatever
     * context they pass.
     */
    public static synchronized CallEnder getInstance(Context context) {
        if (instance == null) {
            instance = new CallEnder(context);
        }
        return instance;
    }

    // Tries the public TelecomManager call (API 28+), then the default phone, then the second
    // SIM, then the multi-SIM service
    private void endCallInternal(Context context, boolean isCallingEnded) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && endCallTelecom(context)) {
            return;
        }
        try {
            // The cached binder is used only when endCallDefault returns false without throwing;
            // an exception from either call moves on to the second SIM, and the multi-SIM route
            // likewise runs only after that branch throws.
            if (!endCallDefault(context) && phone != null) {
                endCall(phone);
            }
        } catch (Exception e) {
            try {
                if (!endCallSecondSim(context) && phone2 != null) {
                    endCall(phone2);
                }
            } catch (Exception e1) {
                try {
                    if (!endCallMsim(context) && phoneMsim != null) {
                        // The cached multi-SIM binder gets the same argument as the call in
                        // endCallMsim.
                        phoneMsim.endCall(1);
                    }
                } catch (Exception e2) {

                }
            }

        }
    }

    private boolean endCallDefault(Context context) throws RemoteException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelephonyManager telephonyManager = getTelephonyManager(context, Context.TELEPHONY_SERVICE);
        boolean isSuccess = false;
        if (telephonyManager == null) {
            isSuccess = false;
        } else {
            // The method is not public, so it is found with getDeclaredMethod and made accessible;
            // a NoSuchMethodException propagates and starts the next route.
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            ITelephony iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
            isSuccess = endCall(iTelephony);
        }
        return isSuccess;
    }

    private boolean endCallSecondSim(Context context) throws RemoteException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        TelephonyManager telephonyManager = getTelephonyManager(context, "phone2");
        boolean isSuccess = false;
        if (telephonyManager != null) {
            Method getITelephonyMethod = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephonyMethod.setAccessible(true);
            ITelephony iTelephony1 = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
            isSuccess = endCall(iTelephony1);
        }
        return isSuccess;

    }

    private boolean endCallMsim(Context context) throws RemoteException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        boolean isSuccess = false;
        TelephonyManager telephonyManager = getTelephonyManager(context, "phone_msim");

        if (telephonyManager != null) {
            // This lookup uses the manager's runtime class rather than TelephonyManager, and
            // getDeclaredMethod sees only methods declared directly in that class, not inherited
            // ones.
            Method getMethod = telephonyManager.getClass().getDeclaredMethod("getITelephonyMSim");
            getMethod.setAccessible(true);
            ITelephonyMSim tempPhoneMsim = (ITelephonyMSim) getMethod.invoke(telephonyManager);
            isSuccess = tempPhoneMsim.endCall(1);
        }
        return isSuccess;
    }

    /**
     * Newer platforms' ITelephony has no endCall() (API 35 has none), so it is looked up at run
     * time. A missing method propagates like any other failure.
     */
    private static boolean endCall(ITelephony telephony) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        return (Boolean) ITelephony.class.getMethod("endCall").invoke(telephony);
    }

    /**
     * Needs ANSWER_PHONE_CALLS. Any failure returns false, so the hidden interfaces are tried.
     */
    @SuppressLint("MissingPermission")
    private boolean endCallTelecom(Context context) {
        try {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
            // A missing manager gives false, as does any exception, including a denied permission.
            return telecomManager != null && telecomManager.endCall();
        } catch (Exception e) {
        }
        return false;
    }

    public void endCall2(Context context) {
        endCallInternal(context, false);
    }
}
