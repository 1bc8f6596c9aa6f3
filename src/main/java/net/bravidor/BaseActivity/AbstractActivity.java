/*
 * Base activity that keeps the window's fullscreen flags, theme and screen orientation in step
 * with the global settings, and reports each lifecycle callback to ActivityEvents with itself as
 * the source. Fullscreen and theme are reapplied in onCreate, onResume and onConfigurationChanged;
 * orientation is reapplied in onStart. Subclasses receive the launch intent in onCreate and later
 * intents in onNewIntent through handleIntent. DataManager gets the first chance at back presses.
 */
package net.bravidor.BaseActivity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import net.bravidor.data.DataManager;
import net.bravidor.data.Settings;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener$AppEvent;
import net.bravidor.engine.SkinManager;

public abstract class AbstractActivity extends AnalyticsActivity {
    /**
     * Last fullscreen state applied to the window; it starts false, so the flags are only changed
     * once the setting differs.
     */
    private boolean fullscreen;
    public void updateFullscreen() {
        if (fullscreen != Settings.isFullscreen()) {
            fullscreen = !fullscreen;
            if (fullscreen) {
                // Clearing the force-not-fullscreen flag first keeps it from overriding the
                // fullscreen flag added next.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            // Asks the decor view for a new layout so the changed flags take effect.
            getWindow().getDecorView().requestLayout();
        }
    }

    public abstract void handleIntent(Intent intent);

    public void applyTheme() {
        setTheme(SkinManager.isLightSkin() ? 2131493042 : 2131493053);
    }

    @Override
    public void onBackPressed() {
        // The default back behaviour runs only when DataManager returns false.
        if (!DataManager.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        updateFullscreen();
        applyTheme();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);

        ActivityEvents.initWindow(getWindow());
        updateFullscreen();
        applyTheme();
        // Runs after window setup and theme, and before ON_CREATE is dispatched, so listeners see
        // the intent already handled.
        handleIntent(getIntent());
        ActivityEvents.dispatchEvent(ActivityEvents$ActivityListener$AppEvent.ON_CREATE, this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityEvents.dispatchEvent(ActivityEvents$ActivityListener$AppEvent.ON_DESTROY, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
        ActivityEvents.dispatchEvent(ActivityEvents$ActivityListener$AppEvent.ON_NEW_INTENT, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityEvents.dispatchEvent(ActivityEvents$ActivityListener$AppEvent.ON_PAUSE, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateFullscreen();
        applyTheme();
        ActivityEvents.dispatchEvent(ActivityEvents$ActivityListener$AppEvent.ON_RESUME, this);
        // Clears the stored intent after listeners have run, so later getIntent calls no longer
        // return it.
        setIntent(null);
    }

    @Override
    public boolean onSearchRequested() {
        ActivityEvents.dispatchEvent(ActivityEvents$ActivityListener$AppEvent.ON_SEARCH_REQUESTED, this);
        return super.onSearchRequested();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Read on every start, so a changed orientation setting applies when the activity becomes
        // visible again.
        setRequestedOrientation(Settings.getScreenOrientation().toActivityOrientation());
        ActivityEvents.dispatchEvent(ActivityEvents$ActivityListener$AppEvent.ON_START, this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityEvents.dispatchEvent(ActivityEvents$ActivityListener$AppEvent.ON_STOP, this);
    }
}
