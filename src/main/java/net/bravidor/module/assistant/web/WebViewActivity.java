/*
 * Full-screen page that shows the web address passed in its Intent extras under a themed title
 * bar. init reads the title and URL, styles the toolbar and sets up the WebView; it relies on the
 * bound view fields already being filled. Navigation goes through MarketRedirectClient: store
 * links open the store app if it is installed, and the inherited client handles everything else.
 * The back key steps through the page history before leaving the activity.
 */
package net.bravidor.module.assistant.web;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.BindView;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.market.AppInstallChecker;
import net.bravidor.module.assistant.market.MarketRedirectHelper;
import net.bravidor.netcommon.request.ServerBase;
import net.bravidor.utils.TitleBarHelper;

public class WebViewActivity extends BaseActivity {

    @BindView(R.id.webview)
    WebView mWebView;
    @BindView(R.id.Toolbar_main)
    View Toolbar_main;
    @BindView(R.id.progressbar)
    ProgressBar progressBar;
    String title = "";
    String url = "";
    Activity activity3;

    @Override
    protected void init() {
        activity3 = this;
        if (getIntent() != null) {
            // Both values are read from the extras bundle. A missing key leaves null, which is
            // passed to setTitle and ServerBase.resolve.
            title = getIntent().getExtras().getString("bundle_key_title");
            url = getIntent().getExtras().getString("bundle_key_url");
        }
        Toolbar_main.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        TitleBarHelper.setTitle(this, title);
        initWebView();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_common_titleweb;
    }

    void initWebView() {
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript must be on for the error page's "error" bridge and for the alerts that
        // ProgressChromeClient turns into toasts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        mWebView.getSettings().setUseWideViewPort(true);
        // Wide viewport plus overview mode fits the page to the screen width, with zoom available
        // to enlarge it.
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.requestFocus();
        mWebView.getSettings().setSaveFormData(false);
        mWebView.setWebChromeClient(new ProgressChromeClient(activity3, progressBar));
        mWebView.setWebViewClient(new MarketRedirectClient());

        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.requestFocus();
        // The extra may be a relative path; ServerBase.resolve turns it into the address actually
        // loaded.
        mWebView.loadUrl(ServerBase.resolve(url));
    }

    /**
     * Adds store-link handling ahead of AssistantWebViewClient's rules for error, action and apk
     * URLs.
     */
    private class MarketRedirectClient extends AssistantWebViewClient {
        MarketRedirectClient() {
            super(activity3, mWebView);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith("market://") && AppInstallChecker.isPackageInstalled(activity3, "com.android.vending")) {
                Intent intent = MarketRedirectHelper.resolveIntent(view.getContext(), url);
                view.getContext().startActivity(intent);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back moves through the WebView's history first; only when there is nothing left to go
        // back to does the activity handle it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
