/*
 * Opens an article page. It sets the toolbar and the title from the intent, then asks
 * ArticleBusiness for the article detail at the given address. The returned HTML is loaded into
 * the web view, or the bundled error page when fetching fails. The web view client is set before
 * any content loads, so every page shown goes through it.
 */
package net.bravidor.module.assistant.article;

import android.view.View;
import android.webkit.WebView;

import com.dalneno.common.task.TaskCallback;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.article.bean.ArticleInfo;
import net.bravidor.module.assistant.business.ArticleBusiness;
import net.bravidor.module.assistant.web.AssistantWebViewClient;
import net.bravidor.utils.TitleBarHelper;

/**
 * Shows one article (click actions 0 and 4): extras "bundle_key_title" and "bundle_key_url", the
 * address of the article's detail on the server. The detail's HTML content is shown in a web
 * view whose links run their click actions; a failed load shows the bundled error page.
 */
public class ArticleDetailActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void init() {
        String title = getIntent().getStringExtra("bundle_key_title");
        String url = getIntent().getStringExtra("bundle_key_url");
        findViewById(R.id.Toolbar_main).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        TitleBarHelper.setTitle(this, title);
        // The progress bar stays hidden throughout, so nothing shows loading while the detail is
        // fetched.
        findViewById(R.id.progressbar).setVisibility(View.GONE);
        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new AssistantWebViewClient(this, webView));
        ArticleBusiness.getInstance(this).fetchArticleDetail(new TaskCallback<ArticleInfo>() {
            @Override
            public void onSuccess(ArticleInfo article) {
                // The fetch finishes later; once the activity is closing, its web view is left
                // alone.
                if (isFinishing()) {
                    return;
                }
                // With a null base URL, relative links and images in the HTML resolve against
                // about:blank.
                webView.loadDataWithBaseURL(null, article.getContent(), "text/html", "UTF-8", null);
            }

            @Override
            public void onFailed(Exception e) {
                if (isFinishing()) {
                    return;
                }
                webView.loadUrl("file:///android_asset/error_en.html");
            }
        }, url);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.main_common_titleweb;
    }
}
