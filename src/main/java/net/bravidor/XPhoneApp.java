/*
 * Application subclass that keeps its single instance and a main-thread Handler in static fields,
 * so static helpers elsewhere can reach a Context without one being passed. onCreate sets those
 * fields first, then starts the shared subsystems in a fixed order. It registers the call-state,
 * call-log and package-change listeners, which live as long as the process, and finally starts or
 * stops the background service. LifecycleForwarder sends every activity's lifecycle steps to
 * AppStoreUtils. The static getters return null until onCreate has run.
 */
package net.bravidor;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.dalneno.common.task.BoundedTaskExecutor;

import java.util.concurrent.Executors;

import net.bravidor.engine.CallStateListener;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.DualSimSettings;
import net.bravidor.engine.MissedCallNotifier;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.engine.XPhoneService;
import net.bravidor.engine.stats.SystemInfo;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.geocoder.support.AssetCopier;
import net.bravidor.module.marks.MarkManager;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.SpeedDial;
import net.bravidor.utils.AppStoreUtils;
import net.bravidor.utils.AppUtils;

/**
 * The application: holds the app context for the static helpers and does the start-up work that
 * no screen does (settings, themes, SIMs, call listeners, the licence start and the service).
 */
public class XPhoneApp extends Application {

    private static XPhoneApp instance;
    private static Handler handler;
    private static boolean settingsLoaded;

    /**
     * One executor per Application object, handed out by getTaskManager; its threads come from the
     * default thread factory.
     */
    private final BoundedTaskExecutor taskManager =
            new BoundedTaskExecutor(Executors.defaultThreadFactory(), "xphone-task", 3);

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any other step because helpers called below reach the app through the static
        // getters; for example, getTelephonyManager further down dereferences instance.
        instance = this;
        handler = new Handler(Looper.getMainLooper());
        AssetCopier.copyAssets();
        ScreenUtils.init(this);
        SystemInfo.initDisplayMetrics(this);
        ThemeManager.init(this, getPackageName() + ".THEME", getPackageName() + ".theme", 0, 0,
                R.integer.theme_palette_index);
        // LicenseGate registers with DataPreferencesManager here, so its state loads with the rest.
        AppStoreUtils.setStore(false, AppStoreUtils.Store.GOOGLE_PLAY);
        // All listeners are added before load() runs, and the steps that read settings come after
        // it: collectSystemInfo, and updateService through Settings2. Moving load() earlier would
        // break that order.
        DataPreferencesManager.addListener(Settings2.getInstance());
        DataPreferencesManager.addListener(new FontManager(this));
        DataPreferencesManager.addListener(SpeedDial.getInstance());
        DataPreferencesManager.load();
        // Reads the language from the loaded settings.
        SystemInfo.collectSystemInfo(this);
        MarkManager.requestMarks(this);
        DualSimSettings.initializeDualSim();
        registerActivityLifecycleCallbacks(new LifecycleForwarder());
        // Registered through the telephony service with no matching unregister, so the listener
        // stays attached for the life of the process.
        getTelephonyManager().listen(CallStateListener.getInstance(), PhoneStateListener.LISTEN_CALL_STATE);
        MissedCallNotifier.registerCallLogObserver();
        IntentFilter packages = new IntentFilter();
        packages.addAction(Intent.ACTION_PACKAGE_ADDED);
        packages.addAction(Intent.ACTION_PACKAGE_REPLACED);
        packages.addAction(Intent.ACTION_PACKAGE_CHANGED);
        packages.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry package: URIs, and an IntentFilter with no data scheme does not
        // match intents that have data, so without this line the receiver would get none of the
        // four actions.
        packages.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                ThemeManager.onPackageChanged(intent);
            }
        }, packages);
        // true only asks for a start, which still happens only while KEEP_IN_MEMORY is set in the
        // settings loaded above.
        updateService(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppUtils.applyConfiguration(newConfig);
    }

    public static XPhoneApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Context c() {
        return instance;
    }

    public static Application getApp() {
        return instance;
    }

    public static Handler getHandler() {
        return handler;
    }

    /**
     * Works from any thread and even before onCreate, since it goes through the static main Looper
     * rather than instance.
     */
    public static Thread getMainThread() {
        return Looper.getMainLooper().getThread();
    }

    public static TelephonyManager getTelephonyManager() {
        // Throws NullPointerException when called before onCreate, because instance is still null.
        return (TelephonyManager) instance.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static void setSettingsLoaded(boolean loaded) {
        settingsLoaded = loaded;
    }

    /** Starts XPhoneService while "keep in memory" is on and stops it otherwise. */
    public static void updateService(boolean start) {
        // stopService matches the service by component, so the extra only matters for starts.
        // updateService(false) stops the service even with the flag on, and updateService(true)
        // with the flag off also stops it.
        Intent service = new Intent(instance, XPhoneService.class).putExtra("msg", XPhoneService.APPLY_BACKGROUND);
        if (start && Settings2.getInstance().isFlagEnabled(Settings2.Flag.KEEP_IN_MEMORY)) {
            instance.startService(service);
        } else {
            instance.stopService(service);
        }
    }

    public BoundedTaskExecutor getTaskManager() {
        return taskManager;
    }

    /** Hands the activities' lifecycle on to the listeners of AppStoreUtils (LicenseGate counts its uses there). */
    private static class LifecycleForwarder implements ActivityLifecycleCallbacks {
        private static void dispatch(AppStoreUtils.LifecycleListener.LifecycleEvent event, Activity activity) {
            AppStoreUtils.dispatchLifecycle(event, activity);
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            dispatch(AppStoreUtils.LifecycleListener.LifecycleEvent.ON_CREATE, activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            dispatch(AppStoreUtils.LifecycleListener.LifecycleEvent.ON_START, activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            dispatch(AppStoreUtils.LifecycleListener.LifecycleEvent.ON_RESUME, activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            dispatch(AppStoreUtils.LifecycleListener.LifecycleEvent.ON_PAUSE, activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
            dispatch(AppStoreUtils.LifecycleListener.LifecycleEvent.ON_STOP, activity);
        }

        /**
         * The only callback here that forwards nothing.
         */
        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            dispatch(AppStoreUtils.LifecycleListener.LifecycleEvent.ON_DESTROY, activity);
        }
    }
}
