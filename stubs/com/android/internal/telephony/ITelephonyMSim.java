/*
 * A stand-in for com.android.internal.telephony.ITelephonyMSim, the hidden multi-SIM telephony
 * interface of some vendor builds; it is in no platform SDK and no registry serves it. It is here
 * for the compiler, with only what CallEnder uses. On a device whose framework has the interface,
 * the framework's class is loaded instead of this one.
 */
package com.android.internal.telephony;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ITelephonyMSim extends IInterface {

    boolean endCall(int subscription) throws RemoteException;

    abstract class Stub extends Binder implements ITelephonyMSim {
        private static final String DESCRIPTOR = "com.android.internal.telephony.ITelephonyMSim";

        /**
         * Returns the local implementation behind the binder. The stand-in has no remote proxy, so
         * a null or remote binder gives null.
         */
        public static ITelephonyMSim asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof ITelephonyMSim) {
                return (ITelephonyMSim) iin;
            }
            return null;
        }
    }
}
