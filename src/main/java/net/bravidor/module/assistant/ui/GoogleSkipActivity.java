/*
 * Shows a static screen and closes itself when the user comes back to it, or when a matching
 * String event arrives on the EventBus. It is registered for events only between onCreate and
 * onDestroy.
 */
package net.bravidor.module.assistant.ui;

import android.app.Activity;
import android.os.Bundle;

import net.bravidor.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GoogleSkipActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.google_skip_view);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Coming back from another activity, such as a store page it led to, closes this screen
        // instead of showing it again.
        finish();
    }

    /**
     * Delivered on the main thread, so finish() can be called directly here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveCheckResult(String result) {
        if (result == "MARKET_REDIRECT_FINISH") {
            finish();
        }
    }
}
