/*
 * Shows a WebView's load progress in a ProgressBar and turns JavaScript alerts into toasts. The
 * bar is hidden at 100 percent and shown again with the current value whenever a new load reports
 * less.
 */
package net.bravidor.module.assistant.web;

import android.content.Context;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import net.bravidor.utils.ToastUtils;

public class ProgressChromeClient extends WebChromeClient {

    private Context context;
    private ProgressBar progressBar;

    public ProgressChromeClient(Context c, ProgressBar progress) {
        context = c;
        progressBar = progress;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        try {
            if (progressBar != null) {
                // Hiding at exactly 100 means the bar stays visible for every earlier value,
                // including 0.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
            }
        } catch (Exception ignore) {
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        try {
            // Confirming at once lets the page's script continue, since no dialog is shown.
            result.confirm();
            ToastUtils.show(context, message);
            // Returning true tells the WebView the alert was handled, so it does not show its own
            // dialog.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
