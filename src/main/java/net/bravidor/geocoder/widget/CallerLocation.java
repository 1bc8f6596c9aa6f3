/*
 * Looks up the caller's location text from the number and the device's country and floats it over
 * the call screen in a window that takes no input. The text is updated while the call goes on and
 * the window is removed when the call ends. Every call-state event comes to a new instance, so the
 * one shown window lives in the static shownView. show sets it only after WindowManager accepts
 * the view, and hide clears it.
 */
package net.bravidor.geocoder.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

import net.bravidor.XPhoneApp;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.DeviceUtils;

/**
 * Shows where the caller's number is from in a small overlay window during a call, and removes it
 * when the call ends. CallStateListener creates a new instance for each call-state event, so the
 * shown view is kept in static state. Nothing is shown while the caller-location switch
 * (HIDE_CALLRELOCATION) is off, or without the draw-over-apps permission (API 23 and later).
 */
public class CallerLocation {

    /**
     * The overlay currently added to the window manager, or null. While it is non-null, a later
     * event updates its text instead of adding a second window.
     */
    private static TextView shownView = null;

    public CallerLocation() {
    }

    /**
     * Ringing or off-hook with a number shows (or updates) its location; an event without a number
     * keeps what is shown, e.g. off-hook after the ringing of the same call. Idle removes it.
     */
    public void onCallStateChanged(int state, String number) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // The flag is the settings switch "floating caller location" (row 112, on by
                // default): set means shown, whatever its name says.
                if (Settings2.isHideCallRelocation() && !TextUtils.isEmpty(number)) {
                    show(number);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                hide();
                break;
        }
    }

    /**
     * The region a number without "+" is taken from: the device's country, else the default
     * locale's (as MarksActivity does).
     */
    private static String getCountryIso(Context context) {
        String country = DeviceUtils.getCountryCode(context);
        // An empty device country falls back to the locale's country, which may itself be empty
        // for a locale that has only a language.
        if (country == null || country.length() <= 0) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    private static void show(String number) {
        Context context = XPhoneApp.getAppContext();
        String location = ContactActions.getGeoLocation(number, getCountryIso(context));
        // When no location is known for the number nothing is shown, and an overlay already shown
        // keeps its old text.
        if (TextUtils.isEmpty(location)) {
            return;
        }
        // A second event of the same call only changes the text, so at most one overlay window
        // exists.
        if (shownView != null) {
            shownView.setText(location);
            return;
        }
        // Before API 23 this permission is granted at install, so only newer systems are checked
        // at run time.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(context)) {
            return;
        }
        TextView view = new TextView(context);
        int padding = ScreenUtils.dpToPx(context, 8);
        // Sides get twice the padding of top and bottom: 16 dp left and right, 8 dp above and
        // below.
        view.setPadding(padding * 2, padding, padding * 2, padding);
        view.setTextColor(Color.WHITE);
        // The background is translucent black behind white text; the TRANSLUCENT pixel format set
        // below lets its alpha show.
        view.setBackgroundColor(0xB0000000);
        view.setTextSize(18);
        view.setText(location);

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        // A quarter down the screen, clear of the status bar and the caller's name.
        params.y = context.getResources().getDisplayMetrics().heightPixels / 4;
        // Neither focusable nor touchable, so the call screen underneath keeps all input.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        // API 26 and later refuse TYPE_PHONE for app windows and require TYPE_APPLICATION_OVERLAY,
        // which older systems lack.
        params.type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.TRANSLUCENT;

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        try {
            // shownView is set only after addView succeeds, so hide never tries to remove a view
            // that was never added.
            windowManager.addView(view, params);
            shownView = view;
        } catch (Exception e) {
            // A refused window leaves nothing shown.
        }
    }

    private static void hide() {
        if (shownView != null) {
            WindowManager windowManager = (WindowManager) XPhoneApp.getAppContext()
                    .getSystemService(Context.WINDOW_SERVICE);
            try {
                windowManager.removeView(shownView);
            } catch (Exception e) {
                // Already gone.
            }
            // Cleared even when removal failed, so the next call starts with a fresh overlay.
            shownView = null;
        }
    }
}
