package net.bravidor.module.main;

import android.content.Intent;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;

/**
 * The launcher: the app's main screen with the contacts page and the phone page. MainPresenter
 * rebuilds the contact, group and favorite models and calls refresh() when they are ready.
 */
public class XPhoneActivity extends BaseActivity<MainPresenter> implements MainView {

    /**
     * Set by screens that change the whole look (swipe actions, theme, a restore): the main
     * screen finishes when it comes back, so that it is built anew.
     */
    public static boolean finishPending;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        presenter = new MainPresenter(this, getSupportLoaderManager(), this);
        presenter.init();
    }

    @Override
    public void onReady() {
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onRingtoneSaved() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }
}
