/*
 * Base WebView client that keeps most navigation inside the app. On each page load it holds back
 * network images and sets the user agent to the app's package name, then releases the images when
 * the page finishes. When a load fails, it registers a JavaScript "error" bridge that can reload
 * the failed page. Link clicks go to a local error page, an in-app action, the same view, or the
 * default WebView handling.
 */
package net.bravidor.module.assistant.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.bravidor.engine.url.UrlBuilder;
import net.bravidor.module.assistant.business.IntentHelper;

public class AssistantWebViewClient extends WebViewClient {

    protected Context context;
    private boolean errorMode = false;
    private boolean errorOccurred = false;
    private boolean jsInterfaceAdded = false;
    private WebView webView;

    public AssistantWebViewClient(Context c, WebView wv) {
        context = c;
        webView = wv;
    }

    protected boolean isErrorPage(WebView view) {
        return errorMode && webView == null;
    }

    /**
     * Returns true for every URL not containing ".apk", marking it handled here. URLs that contain
     * it return false, so the WebView handles them by default.
     */
    protected boolean handleCustomUrl(WebView view, String url) {
        if (!url.contains(".apk")) {
            if (url.contains("cact")) {
                int cact = 0;
                UrlBuilder builder = new UrlBuilder(url);
                // A missing or unparsable cact falls back to 0, which is still passed on to
                // IntentHelper.
                cact = builder.getInt("cact", 0);
                IntentHelper.jumpByAction(context, cact, url,"");
            } else {
                view.loadUrl(url);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        if (errorMode) {
        }
        // Lets images load only after the page structure is done, undoing the block set in
        // onPageStarted.
        view.getSettings().setBlockNetworkImage(false);
    }

    @Override
    public void onPageStarted(final WebView view, String url, Bitmap icon) {
        if (isErrorPage(view)) {
            try {
                if (errorOccurred) {
                }
            } catch (Exception ignore) {
            }
        }
        // Holding back images while the page loads gets the text on screen sooner; onPageFinished
        // lifts the block.
        view.getSettings().setBlockNetworkImage(true);
        view.getSettings().setUserAgentString(context.getPackageName());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (errorMode) {
            errorOccurred = true;
        }
        // Prefers the view's original URL, so the bridge reloads the page that was requested
        // rather than whatever resource failed.
        String url = view.getOriginalUrl();
        if (url != null) {
            failingUrl = url;
        }
        // The bridge is added once per client, so its reload target is the URL from the first
        // error only.
        if (!jsInterfaceAdded) {
            view.addJavascriptInterface(new ErrorPageBridge(view, failingUrl), "error");
            jsInterfaceAdded = true;
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any link whose URL contains act=103 is replaced by the bundled error page instead of
        // being followed.
        if (url.contains("act=103")) {
            view.loadUrl("file:///android_asset/error_en.html");
            return true;
        } else {
            return handleCustomUrl(view, url);
        }
    }
}
