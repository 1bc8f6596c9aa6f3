/*
 * Base activity that inflates the layout chosen by the subclass, applies the light or dark
 * no-title theme and the full-screen setting, binds views with ButterKnife, and then calls init.
 * applyTheme runs again on every resume, so a changed theme flag or full-screen setting is picked
 * up. onDestroy releases the presenter and unbinds the views, and onStop saves the preferences.
 */
package net.bravidor.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.dalneno.analytics.PageTracker;

import net.bravidor.R;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.Settings2;

public abstract class BaseActivity<T extends BasePresenter> extends AppCompatActivity {
    protected Activity activity;
    /**
     * Tracks the window's current full-screen state. It starts false, so the first applyTheme
     * switches to full screen only if the setting asks for it.
     */
    private boolean fullScreen;

    protected T presenter;
    protected View contentView;
    protected Unbinder unbinder;

    protected abstract void init();

    protected abstract int getLayoutId();

    public void applyTheme() {
        setTheme(ThemeManager.isDarkTheme() ? R.style.BraviDorThemeDarkNoTitle : R.style.BraviDorThemeLightNoTitle);
        // Window flags change only when the setting differs from the tracked state, and the
        // content view is then asked for a new layout pass.
        if (fullScreen != Settings2.getInstance().isFullScreen()) {
            fullScreen = !fullScreen;
            if (fullScreen) {
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            contentView.requestLayout();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The theme is set before the layout is inflated and set, so that it takes effect.
        setTheme(ThemeManager.isDarkTheme() ? R.style.BraviDorThemeDarkNoTitle : R.style.BraviDorThemeLightNoTitle);
        // Inflated with no parent and kept in contentView, which applyTheme uses for
        // requestLayout, so it must be set before applyTheme runs.
        contentView = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        applyTheme();
        //绑定ButterKnife
        unbinder = ButterKnife.bind(this);
        // init runs after binding, so subclasses can use their bound views there.
        init();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Subclasses may leave presenter unset, hence the null check.
        if (presenter != null) {
            presenter.release();
        }
        //解绑ButterKnife
        unbinder.unbind();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            PageTracker.onPause(this);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            PageTracker.onResume(this);
        } catch (Exception e) {
        }
        applyTheme();
    }

    @Override
    protected void onStop() {
        super.onStop();
        DataPreferencesManager.save();
    }


}
