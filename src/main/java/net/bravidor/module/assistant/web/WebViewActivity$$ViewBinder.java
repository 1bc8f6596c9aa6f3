/*
 * ButterKnife binder for WebViewActivity: bind looks up the web view, toolbar and progress bar in
 * the source and assigns them to the activity's fields. The returned unbinder nulls the same three
 * fields and can be used once.
 */
package net.bravidor.module.assistant.web;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class WebViewActivity$$ViewBinder<T extends net.bravidor.module.assistant.web.WebViewActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    ViewUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // A required view: the description string names the field in the error raised if R.id.webview
    // is missing.
    view = finder.findRequiredView(source, R.id.webview, "field 'mWebView'");
    target.mWebView = finder.castView(view, R.id.webview, "field 'mWebView'");
    view = finder.findRequiredView(source, R.id.Toolbar_main, "field 'Toolbar_main'");
    // Assigned without castView because the field is a plain View.
    target.Toolbar_main = view;
    view = finder.findRequiredView(source, R.id.progressbar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progressbar, "field 'progressBar'");
    return unbinder;
  }

  protected ViewUnbinder<T> createUnbinder(T target) {
    return new ViewUnbinder<T>(target);
  }

  protected static class ViewUnbinder<T extends net.bravidor.module.assistant.web.WebViewActivity> implements Unbinder {
    private T target;

    protected ViewUnbinder(T target) {
      this.target = target;
    }

    protected void unbindViews(T target) {
      target.mWebView = null;
      target.Toolbar_main = null;
      target.progressBar = null;
    }

    @Override
    public final void unbind() {
      // Unbinding twice fails here, because target was cleared by the first call.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindViews(target);

      target = null;
    }
  }
}
