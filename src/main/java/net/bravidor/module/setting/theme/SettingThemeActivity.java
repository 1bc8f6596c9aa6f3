/*
 * Shows the list of themes and reacts when the active theme changes. init creates the presenter,
 * and onReady builds the list with its adapter and section decoration, paints the backgrounds from
 * the current theme and registers with ThemeManager. Themes supplied before onReady are ignored
 * because no adapter exists yet. Theme changes repaint the backgrounds and the list, a blocking
 * progress dialog stays up until hideLoading, and the preview image hides on tap or back.
 */
package net.bravidor.module.setting.theme;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.theme.ThemeItem;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.contacts.contact.library.SectionDecoration;
import net.bravidor.utils.TitleBarHelper;

public class SettingThemeActivity extends BaseActivity<ThemePresenter> implements ThemeManager.OnThemeChangeListener,ThemeView {
    /**
     * Holds the dialog last created by showMessage; hideLoading dismisses it and resets the field
     * to null, so a second call does nothing.
     */
    ProgressDialog progressDialog;
    @BindView(R.id.theme_list)
    RecyclerView mlist;
    @BindView(R.id.title_layout)
    View title_layout;
    @BindView(R.id.theme_preview_snap)
    ImageView snap_view;
    SettingThemeAdapter adapter;

    @Override
    protected void init() {
        presenter = new ThemePresenter(this,this);
        presenter.init();
    }

    @Override
    public void showMessage(String message) {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        // Not cancelable, so only hideLoading removes it.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        // swallow all keys so the dialog cannot be dismissed
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        progressDialog.show();
    }

    @Override
    public void showThemes(ArrayList<ThemeItem> themes, ArrayList<ThemeItem> removed) {
        // adapter is created in onReady, so themes that arrive earlier are dropped.
        if(adapter!=null) {
            adapter.setThemes(themes, removed);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.setting_theme_layout;
    }

    @Override
    public void onReady() {
        TitleBarHelper.setupTitle(this,R.string.prefs_general_theme);
        // Backgrounds come from ThemeManager instead of fixed resources, so they follow the
        // current theme.
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
        title_layout.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        mlist.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SettingThemeAdapter(this,presenter);
        // The decoration takes the adapter and is kept in a field so onThemeApplied can refresh
        // it.
        decoration = new SectionDecoration(adapter);
        mlist.addItemDecoration(decoration);
        mlist.setAdapter(adapter);
        snap_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview hides it; onBackPressed does the same.
                snap_view.setVisibility(View.GONE);
            }
        });
        // Registration is undone in onDestroy.
        ThemeManager.addListener(this);
    }

    private SectionDecoration decoration;
    @Override
    public void onThemeChanged() {
        onThemeApplied();
    }

    @Override
    public void hideLoading() {
        if(progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onThemeApplied() {
        applyTheme();
        // When either view is null, only applyTheme runs; otherwise the backgrounds, decoration
        // and list items are redrawn for the new theme.
        if(contentView!=null && title_layout!=null) {
            contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
            title_layout.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
            decoration.refresh();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBackPressed() {
        // While the preview is showing, back closes it instead of leaving the screen.
        if(snap_view.getVisibility()==View.VISIBLE)
            snap_view.setVisibility(View.GONE);
        else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops ThemeManager from calling back into a destroyed activity.
        // hideLoading then dismisses any progress dialog still showing.
        ThemeManager.removeListener(this);
        hideLoading();
        presenter.release2();
    }
}
