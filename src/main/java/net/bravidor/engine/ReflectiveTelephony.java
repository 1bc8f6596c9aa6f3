/*
 * Calls two system services through reflection; every class, method and service name is passed
 * through StringUtils.decode at run time. TelecomService and DataHelper each fetch a service
 * binder with a reflective static lookup, turn it into an interface object with a static method
 * taking an IBinder, and cache one call wrapper per method name. The wrappers invoke on the
 * helper's current binder, rebind it after a DeadObjectException and disable themselves after a
 * SecurityException. DataHelperFacade and AccountFacade each build one helper in a static
 * initializer and answer with fixed defaults when that helper could not be built.
 */
package net.bravidor.engine;

import android.os.DeadObjectException;
import android.os.IBinder;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;

import net.bravidor.XPhoneApp;
import net.bravidor.engine.reflect.MethodWrapper;
import net.bravidor.engine.reflect.Reflection;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.Logger2;
import net.bravidor.utils.StringUtils;

public class ReflectiveTelephony {
    /**
     * Wraps one method resolved on the helper's subHelperClass; it reads the helper's binder on
     * every call, so a rebind done by any wrapper of the same helper is seen by all of them.
     */
    public static final class ReflectiveCall {

        private DataHelper helper;

        private MethodWrapper method;

        ReflectiveCall(DataHelper helper, String methodName, Class<?>... parameterTypes) {
            this.helper = helper;
            this.method = Reflection.findMethod(helper.subHelperClass, methodName, parameterTypes);
        }

        /**
         * A SecurityException, thrown directly or as the cause, clears the method, so every later
         * call on this wrapper returns null or false without touching the service. A
         * DeadObjectException, direct or wrapped in InvocationTargetException, drops the binder
         * and rebinds; the failed call is not repeated, and callers ignore the returned flag.
         */
        private boolean handleError(Exception e) {
            Throwable cause = e.getCause();

            if ((e instanceof SecurityException) || (cause instanceof SecurityException)) {
                this.method = null;
            } else if ((e instanceof DeadObjectException)
                    || ((e instanceof InvocationTargetException) && (cause instanceof DeadObjectException))) {
                this.helper.binder = null;

                return this.helper.connect();
            }

            return false;
        }

        /**
         * A non-null result is returned as is; a null result is replaced by the fallback only if
         * that is a Number, Boolean or Character, otherwise null comes back. For example, a failed
         * call with fallback Integer 0 returns 0, which the int-returning callers below need
         * before unboxing.
         */
        public final Object invokeWithFallback(Object fallback, Object... args) {
            Object result = invoke(args);
            if ((fallback == null) || (result != null)) {
                fallback = result;
            } else {
                try {
                    // primitive-like fallbacks are returned when the call gave nothing
                    if (((fallback instanceof Number)) || ((fallback instanceof Boolean)) || ((fallback instanceof Character))) {
                        return fallback;
                    }
                } catch (ClassCastException e) {
                    handleError(e);
                } catch (NullPointerException ignored) {
                }
                fallback = result;
            }
            return fallback;
        }

        public final boolean invokeVoid(Object... args) {
            boolean invoked = false;
            try {
                // A null method means the wrapper was disabled or never resolved; a null binder
                // triggers connect() first, so the first call after creation or after a dead
                // binder rebinds lazily.
                if ((this.method != null) && ((this.helper.binder != null) || (this.helper.connect()))) {
                    this.method.invoke(this.helper.binder, args);
                    invoked = true;
                }
            } catch (Exception e) {
                handleError(e);
            }
            return invoked;
        }

        public final Object invoke(Object... args) {
            Object result = null;
            try {
                if ((this.method != null) && ((this.helper.binder != null) || (this.helper.connect()))) {
                    result = this.method.invoke(this.helper.binder, args);
                }
            } catch (Exception e) {
                handleError(e);
            }
            return result;
        }
    }

    /**
     * Resolved when this class is first used; available needs both the class and its first method
     * to be found.
     */
    public static final class ReflectionConstants {
        static final Class phoneAccountHandleClass =
                Reflection.forName(StringUtils.decode("dqgurlg1whohfrp1SkrqhDffrxqwKdqgoh", false));
        static final MethodWrapper idMethod =
                Reflection.findMethod(phoneAccountHandleClass, StringUtils.decode("jhwLg", false));
        static final MethodWrapper componentNameMethod =
                Reflection.findMethod(phoneAccountHandleClass, StringUtils.decode("jhwFrpsrqhqwQdph", false));

        static final String connectionServiceName =
                StringUtils.decode("frp1dqgurlg1vhuylfhv1whohskrq|1Whohskrq|FrqqhfwlrqVhuylfh", false);

        static final boolean available = (phoneAccountHandleClass != null) && (idMethod.available);
    }

    public static final class TelecomService {
        /**
         * Shared by all TelecomService instances and set to null by the static block when
         * unavailable; create() and connect() invoke it without a null check, so callers must test
         * it first, as AccountFacade does.
         */
        static MethodWrapper serviceProxy =
                Reflection.findMethod(Reflection.forName(StringUtils.decode("dqgurlg1rv1VhuylfhPdqdjhu", false)),
                        StringUtils.decode("jhwVhuylfh", false), String.class);

        static {
            if (!serviceProxy.available) {
                serviceProxy = null;
            }
        }

        /**
         * Keyed by method name only: parameter types passed on a later lookup of a cached name are
         * ignored and the first wrapper comes back.
         */
        final HashMap<String, ServiceMethod> methodCache = new HashMap<>();

        Object binder;

        private TelecomService() {
            String str = StringUtils.decode("frp1dqgurlg1lqwhuqdo1whohfrp1LWhohfrpVhuylfh", false);
            this.telecomClass = Reflection.forName(str);
            this.telephonyClass = Reflection.forName(str + StringUtils.decode("'Vwxe", false));
            this.binderInterface = Reflection.findMethod(this.telephonyClass, StringUtils.decode("dvLqwhuidfh", false), new Class[]{IBinder.class});
        }


        /**
         * Returns the helper whenever the lookup finds a service, even if bindBinder fails; the
         * binder then stays null and the first wrapper call retries through connect(). Null is
         * returned only when the lookup finds nothing.
         */
        public static TelecomService create() {
            TelecomService result = null;

            TelecomService helper = new TelecomService();

            String serviceName = helper.getServiceName();

            Object service = serviceProxy.invoke(null, new Object[]{serviceName});
            if (service != null) {
                helper.bindBinder(service);

                result = helper;
            }
            return result;
        }

        protected final ServiceMethod getMethod(String methodName, Class<?>... parameterTypes) {
            ServiceMethod method = this.methodCache.get(methodName);
            if (method == null) {
                // The lookup is repeated under the lock so two threads missing the same name do
                // not both build and store a wrapper.
                synchronized (this.methodCache) {
                    method = this.methodCache.get(methodName);
                    if (method == null) {
                        method = new ServiceMethod(this, methodName, parameterTypes);
                        this.methodCache.put(methodName, method);
                    }
                }
            }
            return method;
        }

        final boolean bindBinder(Object service) {
            boolean result = false;
            if (this.binderInterface != null) {
                this.binder = this.binderInterface.invoke(null, new Object[]{service});
                result = this.binder != null;
            }
            return result;
        }

        final Class telecomClass;
        final Class telephonyClass;
        final MethodWrapper binderInterface;

        boolean connect() {
            boolean result = false;

            // Up to 19 lookup-and-bind attempts with no delay, always with the same service name;
            // the first success stops the loop, and false means all of them failed.
            for (int i = 0; i < 19; i++) {
                String serviceName = getServiceName();

                Object service = serviceProxy.invoke(null, new Object[]{serviceName});
                if ((service != null) && (bindBinder(service))) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        public final String getServiceName() {
            return StringUtils.decode("whohfrp", false);
        }

        public List getCallAccounts() {
            // Takes no arguments; null comes back when the method is missing or disabled, the
            // binder cannot be obtained, or the call throws.
            return (List) getMethod(StringUtils.decode("jhwFdooFdsdeohSkrqhDffrxqwv", false), new Class[0]).invoke();
        }
    }

    /**
     * Same invoke and error policy as ReflectiveCall, but resolved on the helper's telecomClass
     * and with no void or fallback variant.
     */
    public static final class ServiceMethod {
        private MethodWrapper method;

        ServiceMethod(TelecomService helper, String methodName, Class<?>... parameterTypes) {
            this.helper = helper;
            this.method = Reflection.findMethod(helper.telecomClass, methodName, parameterTypes);
        }

        private boolean handleError(Exception e) {
            Throwable cause = e.getCause();

            if ((e instanceof SecurityException) || (cause instanceof SecurityException)) {
                this.method = null;
            } else if ((e instanceof DeadObjectException)
                    || ((e instanceof InvocationTargetException) && (cause instanceof DeadObjectException))) {
                this.helper.binder = null;

                return this.helper.connect();
            }

            return false;
        }

        private TelecomService helper;

        public final Object invoke(Object... args) {
            Object result = null;
            try {
                if ((this.method != null) && ((this.helper.binder != null) || (this.helper.connect()))) {
                    result = this.method.invoke(this.helper.binder, args);
                }
            } catch (Exception e) {
                handleError(e);
            }
            return result;
        }


    }

    public static final class DataHelper {
        final HashMap<String, ReflectiveCall> methodCache =
                new HashMap<>();

        Object binder;

        /**
         * A separate copy of the lookup held by TelecomService, cleared by this class's own static
         * block further down.
         */
        static MethodWrapper serviceProxy =
                Reflection.findMethod(Reflection.forName(StringUtils.decode("dqgurlg1rv1VhuylfhPdqdjhu", false)),
                        StringUtils.decode("jhwVhuylfh", false), String.class);

        private DataHelper() {
            String str = StringUtils.decode("frp1dqgurlg1lqwhuqdo1whohskrq|1LVxe", false);
            this.subHelperClass = Reflection.forName(str);
            this.telephonyClass = Reflection.forName(str + StringUtils.decode("'Vwxe", false));
            this.binderInterface =
                    Reflection.findMethod(this.telephonyClass, StringUtils.decode("dvLqwhuidfh", false), new Class[]{IBinder.class});
        }

        public static DataHelper create() {
            DataHelper result = null;

            DataHelper helper = new DataHelper();

            String serviceName = helper.getServiceName();

            Object service = serviceProxy.invoke(null, new Object[]{serviceName});
            if (service != null) {
                helper.bindBinder(service);

                result = helper;
            }

            return result;
        }

        /**
         * Parameter type for the decoded method names called below, on the same version check as
         * toNumber().
         */
        static final Class longType = AppUtils.hasLollipopMr1() ? Integer.TYPE : Long.TYPE;

        /**
         * From Lollipop MR1 on, the id is truncated to int, so 4294967297L is passed as 1.
         */
        private static Number toNumber(long value) {
            return AppUtils.hasLollipopMr1() ? Integer.valueOf((int) value) : Long.valueOf(value);
        }

        protected final ReflectiveCall getMethod(String methodName, Class<?>... parameterTypes) {
            ReflectiveCall call = this.methodCache.get(methodName);
            if (call == null) {
                synchronized (this.methodCache) {
                    call = this.methodCache.get(methodName);
                    if (call == null) {
                        call = new ReflectiveCall(this, methodName, parameterTypes);
                        this.methodCache.put(methodName, call);
                    }
                }
            }
            return call;
        }

        public final void setDefaultDataSubId(long subId) {
            // The parameter type longType and the argument from toNumber follow the same version
            // check, so an int parameter receives an Integer on Lollipop MR1 and later, and a long
            // parameter a Long before that.
            getMethod(StringUtils.decode("vhwGhidxowYrlfhVxeLg", false), new Class[]{longType}).invokeVoid(new Object[]{toNumber(subId)});
        }

        /**
         * Lets getSlotIndex replace a cached wrapper with one built for other parameter types,
         * since the cache ignores types.
         */
        public void removeMethod(String methodName) {
            if (this.methodCache != null) {
                this.methodCache.remove(methodName);
            }
        }

        public final void setDataEnabledFlag(boolean enabled) {
            getMethod(StringUtils.decode("vhwYrlfhSurpswHqdeohg", false), new Class[]{Boolean.TYPE}).invokeVoid(new Object[]{Boolean.valueOf(enabled)});
        }

        final boolean bindBinder(Object service) {
            boolean result = false;
            if (this.binderInterface != null) {
                this.binder = this.binderInterface.invoke(null, new Object[]{service});
                result = this.binder != null;
            }
            return result;
        }

        /**
         * A zero-length array has no elements to change, so one instance is handed to every
         * caller.
         */
        final static long[] EMPTY_LONGS = new long[0];

        public final int getSlotIndex(long subId) {
            Class<?> clazz = AppUtils.hasLollipopMr1() ? Integer.TYPE : Long.TYPE;

            int result = -1;

            ReflectiveCall call = getMethod(StringUtils.decode("jhwVorwLg", false), new Class[]{clazz});
            // If the version-chosen parameter type finds no method, the other integer type is
            // tried; the failed wrapper is removed first because the cache would otherwise return
            // it again.
            if (call.method == Reflection.NO_METHOD) {
                // retry with the other integer parameter type
                clazz = clazz == Integer.TYPE ? Long.TYPE : Integer.TYPE;

                removeMethod(StringUtils.decode("jhwVorwLg", false));

                call = getMethod(StringUtils.decode("jhwVorwLg", false), new Class[]{clazz});
            }
            // Returns -1 only when neither type resolves; a call that fails or returns null yields
            // the fallback 0. A wrapper whose method was cleared by a SecurityException is not
            // NO_METHOD, so it also yields 0.
            if (call.method != Reflection.NO_METHOD) {
                Object arg = clazz == Integer.TYPE ? (Object) Integer.valueOf((int) subId) : (Object) Long.valueOf(subId);
                result = ((Integer) call.invokeWithFallback(Integer.valueOf(0), new Object[]{arg})).intValue();
            }

            return result;
        }

        final Class telephonyClass;
        final Class subHelperClass;
        final MethodWrapper binderInterface;

        boolean connect() {
            boolean result = false;

            for (int i = 0; i < 19; i++) {
                String serviceName = getServiceName();

                Object service = serviceProxy.invoke(null, new Object[]{serviceName});
                if ((service != null) && (bindBinder(service))) {
                    result = true;
                    break;
                }
            }
            return result;
        }

        public final String getServiceName() {
            return StringUtils.decode("lvxe", false);
        }

        public final long getDefaultDataSubId() {
            // The fallback -1 is an Integer or a Long depending on the version, and either result
            // type is read through Number, so a missing service or failed call gives -1.
            Object value = getMethod(StringUtils.decode("jhwGhidxowYrlfhVxeLg", false), new Class[0]).invokeWithFallback(toNumber(-1L), new Object[0]);

            return ((Number) value).longValue();
        }

        static boolean useInt = false;

        static {
            // Static initializers run in textual order, so useInt was already set to false by its
            // declaration above and this block's assignment is the final one; useInt becomes true
            // only when the lookup method exists, the device runs Lollipop or later, and one
            // further class resolves.
            if (!serviceProxy.available) {
                serviceProxy = null;
            }
            if (serviceProxy != null) {
                if (AppUtils.hasLollipop()) {
                    useInt = Reflection.forName(StringUtils.decode("dqgurlg1whohskrq|1VxevfulswlrqPdqdjhu", false)) != null;
                }
            }
        }

        public final int getActiveSubCount() {
            int result = 0;
            // From Marshmallow on, the method gets this app's package name, before that no
            // arguments; both share one cache key, which works because the version check picks the
            // same branch every time on a given device.
            if (AppUtils.hasMarshmallow()) {
                result = ((Integer) getMethod(StringUtils.decode("jhwDfwlyhVxeLqirFrxqw", false), new Class[]{String.class}).invokeWithFallback(Integer.valueOf(0), new Object[]{XPhoneApp.c().getPackageName()})).intValue();
            } else {
                result = ((Integer) getMethod(StringUtils.decode("jhwDfwlyhVxeLqirFrxqw", false), new Class[0]).invokeWithFallback(Integer.valueOf(0), new Object[0])).intValue();
            }
            Logger2.logWithCaller("DataHelper getActiveSubInfoCount n=" + result);

            return result;
        }

        /**
         * Accepts any primitive array: a long[] is returned as the very object from the call,
         * while other element types are widened one by one, so an int[] of {1, 2} becomes {1L,
         * 2L}. A null result, a non-array or an array of objects gives the shared empty array.
         */
        public final long[] getActiveSubIds() {
            long[] result = EMPTY_LONGS;
            Object obj = getMethod(StringUtils.decode("jhwDfwlyhVxeLgOlvw", false), new Class[0]).invokeWithFallback(null, new Object[0]);
            if (obj == null) {
                result = EMPTY_LONGS;
            } else {
                Class<?> arrayType = obj.getClass();
                if (!arrayType.isArray()) {
                    result = EMPTY_LONGS;
                } else {
                    Class<?> componentType = arrayType.getComponentType();
                    if (!componentType.isPrimitive()) {
                        result = EMPTY_LONGS;
                    } else if (componentType == Long.TYPE) {
                        result =
                                (long[]) obj;
                    } else {
                        // widen other primitive arrays to long values
                        result = new long[Array.getLength(obj)];
                        for (int i = 0; i < result.length; i++) {
                            long j = ((Number) Array.get(obj, i)).longValue();
                            result[i] = j;
                        }
                    }
                }
            }

            return result;
        }

        public final boolean isDataEnabledFlag() {
            // The false fallback keeps the unboxing from failing when the call gives nothing.
            return (Boolean) getMethod(StringUtils.decode("lvYrlfhSurpswHqdeohg", false), new Class[0]).invokeWithFallback(Boolean.valueOf(false), new Object[0]);
        }

    }

    /**
     * Creates its DataHelper once, when the class is first used, and only if useInt is true;
     * available stays false otherwise or when create() finds no service. Each method checks
     * available first and otherwise returns -1, false or the empty array, or does nothing.
     */
    public static final class DataHelperFacade {
        public static boolean available = false;
        private static DataHelper helper;

        static {
            if (DataHelper.useInt) {
                helper = DataHelper.create();
                available = helper != null;
            } else {
                helper = null;
                available = false;
            }
        }

        public static int getSlotIndex(long subId) {
            if (!available) {
                return -1;
            }
            return helper.getSlotIndex(subId);
        }

        public static void setDataEnabled(boolean enabled) {
            if (available) {
                helper.setDataEnabledFlag(enabled);
            }
        }

        public static boolean isMultiSim() {
            // True only for more than one active subscription; the failure count of 0 reads as
            // single-SIM.
            return (available) && (helper.getActiveSubCount() > 1);
        }

        public static void setDefaultDataSub(long subId) {
            if (available) {
                helper.setDefaultDataSubId(subId);
            }
        }

        public static long[] getSubIds() {
            return available ? helper.getActiveSubIds() : DataHelper.EMPTY_LONGS;
        }

        public static long getDefaultDataSub() {
            return !available ? -1 : helper.getDefaultDataSubId();
        }

        public static boolean isDataEnabled() {
            return (available) && (helper.isDataEnabledFlag());
        }

    }

    public static final class AccountFacade {
        private static TelecomService service;
        public static final boolean available;

        static {
            // The lookup is checked for null here because TelecomService.create() invokes it
            // without a check; available is then fixed for the life of the class.
            if (TelecomService.serviceProxy != null) {
                service = TelecomService.create();
            } else {
                service = null;
            }
            available = service != null;
        }

        public static List getCallAccounts() {
            return !available ? null : service.getCallAccounts();
        }
    }
}
