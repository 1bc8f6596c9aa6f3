/*
 * Decides how to open a download link. Market links go to the Play Store app when
 * com.android.vending is installed, and otherwise to a browser showing the same listing. Any other
 * link is loaded in an off-screen WebView whose client follows the page until a market link
 * appears. resolveIntent is the entry point and returns null on the WebView path, because that
 * path starts its own activities.
 */
package net.bravidor.module.assistant.market;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import net.bravidor.R;
import net.bravidor.module.assistant.ui.GoogleSkipActivity;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.StringUtils2;

public class MarketRedirectHelper {
    /**
     * 谷歌市场的域名
     */
    public static final String[] marketHosts = {"play.google.com", "market.android" + ".com"};

    /**
     * Returns the intent for the caller to start, or null when the link went to the WebView or no
     * intent could be built.
     */
    public static Intent resolveIntent(final Context context, String url) {
        Intent targetIntent = null;

        if (isMarketUrl(url)) {
            //判断获取的链接是否是符合规范的市场链接
            if (AppInstallChecker.isPackageInstalled(context, "com.android" +
                    ".vending")) {
                //判断是否安装某个应用的包名
                targetIntent = buildVendingIntent(context, url);
            } else {
                targetIntent = buildBrowserIntent(context, url);
            }
        } else {
            //如果获取的下载链接不是符合规范的链接，那么就用内嵌的webview打开。
            openInWebView(context, url);
        }

        return targetIntent;
    }

    /**
     * 判断获取的下载链接是否是谷歌市场的链接
     */
    public static boolean isMarketUrl(String url) {
        if (!StringUtils2.isEmpty(url)) {
            //不为空
            if (url.startsWith("market://")) {
                //判断是否符合谷歌市场的规则
                return true;
            } else if (marketHosts != null && marketHosts.length > 0) {
                for (String host : marketHosts) {
                    if (!StringUtils2.isEmpty(host) && url.contains(host)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 创建Vending Intent
     */
    public static Intent buildVendingIntent(Context context, String url) {
        Intent vendingIntent = null;
        try {
            Uri intentUri = Uri.parse(url);
            vendingIntent = new Intent(Intent.ACTION_VIEW, intentUri);
            // Pins the Play Store's AssetBrowserActivity so the view intent goes to that app;
            // NEW_TASK lets it start from a non-activity context.
            vendingIntent.setClassName("com.android.vending", "com.android" + ".vending.AssetBrowserActivity");
            vendingIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vendingIntent;
    }

    /**
     * 如果没有安装谷歌市场，那么就打开浏览器
     */
    public static Intent buildBrowserIntent(final Context context, String url) {
        Intent browserIntent = null;
        try {
            String builtUrl = url;
            if (!TextUtils.isEmpty(url) && url.contains("market://details")) {
                builtUrl = url.replace("market://", "https://play" + ".google.com/store/apps/");
            }
            Uri intentUri = Uri.parse(builtUrl);
            browserIntent = new Intent(Intent.ACTION_VIEW, intentUri);
            // When no app can handle the view intent, the user gets a toast and the method returns
            // null.
            if (!AppInstallChecker.canResolveIntent(context, browserIntent)) {
                try {
                    // A Toast needs a Looper thread, so it is only shown on the main thread; on
                    // other threads the failure is silent.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        Toast.makeText(context, R.string.intent_no_browser,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                browserIntent = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return browserIntent;
    }

    public static void openInWebView(final Context context, final String url) {
        if (context == null || StringUtils2.isEmpty(url)) {
            return;
        }

        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one; the work runs on that thread after the current message.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //打开GoogleSkipActivity
                Intent intent = new Intent(context, GoogleSkipActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // GoogleSkipActivity starts first and then the WebView begins loading; the WebView
                // is never attached to a layout and only drives MarketRedirectWebViewClient.
                AppUtils.tryStartActivity(context, intent);

                //通过内嵌的WebView加载下载链接
                long start = System.currentTimeMillis();
                WebView webView = new WebView(context);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                settings.setAllowFileAccess(false);
                settings.setBuiltInZoomControls(true);
                webView.setWebViewClient(new MarketRedirectWebViewClient(context));
                webView.loadUrl(url);
            }
        });
    }

}
