package net.bravidor.module.assistant.web;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * Object the error page reaches under the name "error". It keeps the URL that failed.
 */
public class ErrorPageBridge {

    String url = null;
    WebView webView = null;
    /**
     * A no-arg Handler binds to the creating thread's Looper, so this must be built on a thread
     * that has one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: // load webpage again
                    if (msg.obj != null)
                        webView.loadUrl(msg.obj.toString());
                    break;
            }
        }
    };

    public ErrorPageBridge(WebView view, String url) {
        this.webView = view;
        this.url = url;
    }

    /**
     * Called by the error page (error.reload()) on a JavaScript thread: loads the failed page again
     * on the handler's thread.
     */
    @JavascriptInterface
    public void reload() {
        handler.obtainMessage(0, url).sendToTarget();
    }

}
