/*
 * Watches an off-screen WebView's navigation and hands the link to the right app.
 * shouldOverrideUrlLoading checks each URL the page navigates to; for a market link it starts the
 * intent built by MarketRedirectHelper and marks the flow redirected. If no market link was seen
 * first, onPageFinished opens the finished URL in a browser. The redirected flag is the only state
 * the two callbacks share, and every other override only logs and keeps the default WebViewClient
 * behaviour.
 */
package net.bravidor.module.assistant.market;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dalneno.common.log.LogUtil;

import net.bravidor.R;
import net.bravidor.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Follows a non-market link in an off-screen WebView. The first market link is passed to the store
 * app or a browser. If loading finishes with no market link, the finished page is opened in a
 * browser. Both paths post "MARKET_REDIRECT_FINISH" on EventBus.
 */
public class MarketRedirectWebViewClient extends WebViewClient {

    /**
     * Used for intent checks, toasts and starting activities; shouldOverrideUrlLoading checks it
     * for null before starting one.
     */
    private Context context;
    /**
     * Set once a market link has been handled or a finished page has been handed to a browser.
     * After that, onPageFinished neither opens a browser nor posts the finish event.
     */
    private boolean redirected = false;

    public MarketRedirectWebViewClient(Context context) {
        this.context = context;
    }

    @Override
    public void doUpdateVisitedHistory(WebView webView, String url, boolean isReload) {
        // Logging-only override that delegates to the default, so history handling is unchanged;
        // the same pattern repeats for the other callbacks down to shouldOverrideKeyEvent.
        LogUtil.debug("MarketRedirectWebViewClient", "isReload:" + isReload + "=doUpdateVisitedHistory" + ":" + url);
        super.doUpdateVisitedHistory(webView, url, isReload);
    }

    @Override
    public void onFormResubmission(WebView webView, Message dontResend, Message resend) {
        LogUtil.debug("MarketRedirectWebViewClient", "onFormResubmission:Message");
        super.onFormResubmission(webView, dontResend, resend);
    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        LogUtil.debug("MarketRedirectWebViewClient", "onLoadResource:" + url);
        super.onLoadResource(webView, url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        LogUtil.debug("MarketRedirectWebViewClient", "onPageFinished:" + url);
        super.onPageFinished(webView, url);
        // The flag is set before any intent work, so however many times a page finishes, this
        // method launches at most one browser and posts at most one finish event.
        if (!redirected) {
            redirected = true;
            Uri intentUri = Uri.parse(url);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, intentUri);
            // Same check as MarketRedirectHelper.buildBrowserIntent: with no handler the user sees
            // a toast and no activity starts, but the finish event is still posted.
            if (!AppInstallChecker.canResolveIntent(context, browserIntent)) {
                try {
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(context, R.string.intent_no_browser,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                browserIntent = null;
            }
            if (browserIntent != null) {
                // NEW_TASK is needed because the stored context may not be an activity.
                browserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                AppUtils.tryStartActivity(context, browserIntent);
            }
            //发送跳转结束事件
            EventBus.getDefault().post("MARKET_REDIRECT_FINISH");
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        LogUtil.debug("MarketRedirectWebViewClient", "onPageStarted:" + url);
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        LogUtil.debug("MarketRedirectWebViewClient", "onReceivedError：errorCode:" + errorCode + ":failingUrl" + ":" +
                failingUrl);
        super.onReceivedError(webView, errorCode, description, failingUrl);
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView webView, HttpAuthHandler handler, String host, String realm) {
        LogUtil.debug("MarketRedirectWebViewClient", "onReceivedHttpAuthRequest:host:" + host + "realm" + ":" + realm);
        super.onReceivedHttpAuthRequest(webView, handler, host, realm);
    }

    @Override
    public void onReceivedLoginRequest(WebView webView, String realm, String account, String args) {
        LogUtil.debug("MarketRedirectWebViewClient", "onReceivedLoginRequest:realm:" + realm + "account" + ":" + account +
                "args" + ":" + args);
        super.onReceivedLoginRequest(webView, realm, account, args);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
        LogUtil.debug("MarketRedirectWebViewClient", "onReceivedSslError:");
        // The default implementation cancels the load, so pages with certificate errors are not
        // loaded.
        super.onReceivedSslError(webView, handler, error);
    }

    @Override
    public void onScaleChanged(WebView webView, float oldScale, float newScale) {
        LogUtil.debug("MarketRedirectWebViewClient", "onScaleChanged:");
        super.onScaleChanged(webView, oldScale, newScale);
    }

    @Override
    public void onTooManyRedirects(WebView webView, Message cancelMsg, Message continueMsg) {
        LogUtil.debug("MarketRedirectWebViewClient", "onTooManyRedirects:");
        super.onTooManyRedirects(webView, cancelMsg, continueMsg);
    }

    @Override
    public void onUnhandledKeyEvent(WebView webView, KeyEvent event) {
        LogUtil.debug("MarketRedirectWebViewClient", "onUnhandledKeyEvent:");
        super.onUnhandledKeyEvent(webView, event);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView webView, String url) {
        LogUtil.debug("MarketRedirectWebViewClient", "shouldInterceptRequest:" + url);
        return super.shouldInterceptRequest(webView, url);
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebView webView, KeyEvent event) {
        LogUtil.debug("MarketRedirectWebViewClient", "shouldOverrideKeyEvent:");
        return super.shouldOverrideKeyEvent(webView, event);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        LogUtil.debug("MarketRedirectWebViewClient", "shouldOverrideUrlLoading:" + url);
        //判断获取的下载链接是否是谷歌市场链接
        if (MarketRedirectHelper.isMarketUrl(url)) {
            //打开下载链接
            Intent targetIntent = MarketRedirectHelper.resolveIntent(context, url);
            // resolveIntent only receives market URLs here, so it never opens another WebView; a
            // null result (no browser, or building failed) starts nothing.
            if (targetIntent != null && context != null) {
                AppUtils.tryStartActivity(context, targetIntent);
            }
            // This branch does not read the flag, so each market URL reaching this callback starts
            // its own activity and posts its own event; setting the flag only stops onPageFinished
            // from opening a browser afterwards.
            redirected = true;
            //发送跳转结束事件
            EventBus.getDefault().post("MARKET_REDIRECT_FINISH");
        }
        // UNKNOWN_TYPE hit results, where no tapped element caused the navigation, are logged as
        // redirects such as a 302; this only changes the log line.
        WebView.HitTestResult hit = webView.getHitTestResult();
        if (hit != null && hit.getType() == WebView.HitTestResult.UNKNOWN_TYPE) {
            LogUtil.debug("MarketRedirectWebViewClient", "302+url:" + url);
        } else {
            LogUtil.debug("MarketRedirectWebViewClient", "url:" + url);
        }

        // The default returns false, so the WebView still loads the URL itself even after a market
        // link was handed off.
        return super.shouldOverrideUrlLoading(webView, url);
    }

}
