/*
 * Binds ArticleActivity's views for ButterKnife. bind looks up each required view by id, casts the
 * typed ones, stores them in the activity's fields and wires the retry button's click to Refrash.
 * It returns an ArticleViewUnbinder that remembers the target and the button; its unbind clears
 * the click listener and nulls each bound field. unbind may be called only once.
 */
package net.bravidor.module.assistant.article;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class ArticleActivity$$ViewBinder<T extends ArticleActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    ArticleViewUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView throws with the quoted field description when the layout lacks the id, so
    // every id used here must exist in the inflated layout.
    target.mRecyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerview, "field 'mRecyclerView'"), R.id.recyclerview, "field 'mRecyclerView'");
    target.mSwipe_refresh_layout = finder.castView(finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'mSwipe_refresh_layout'"), R.id.swipe_refresh_layout, "field 'mSwipe_refresh_layout'");
    target.tv_title = finder.castView(finder.findRequiredView(source, R.id.title, "field 'tv_title'"), R.id.title, "field 'tv_title'");
    target.Toolbar_main = finder.findRequiredView(source, R.id.Toolbar_main, "field 'Toolbar_main'");
    target.view_loading = finder.findRequiredView(source, R.id.view_loading, "field 'view_loading'");
    target.ll_net_error = finder.findRequiredView(source, R.id.ll_net_error, "field 'll_net_error'");
    View view;
    view = finder.findRequiredView(source, R.id.ll_net_error_button, "field 'll_net_error_button' and method 'Refrash'");
    target.ll_net_error_button = view;
    // Kept on the unbinder so releaseViews can still remove the listener after the activity's
    // field is nulled.
    unbinder.refreshButton = view;
    // DebouncingOnClickListener ignores clicks that arrive before the previous click has been
    // handled, so rapid taps on retry call Refrash once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.Refrash();
      }
    });
    target.ll_data_empty_view = finder.findRequiredView(source, R.id.ll_data_empty, "field 'll_data_empty_view'");
    return unbinder;
  }

  /**
   * Subclasses can override this to supply their own unbinder.
   */
  protected ArticleViewUnbinder<T> createUnbinder(T target) {
    return new ArticleViewUnbinder<>(target);
  }

  protected static class ArticleViewUnbinder<T extends ArticleActivity> implements Unbinder {
    private T target;

    View refreshButton;

    protected ArticleViewUnbinder(T target) {
      this.target = target;
    }

    /**
     * target is nulled after the first call, so a second call throws IllegalStateException.
     */
    @Override
    public final void unbind() {
      if (this.target == null) {
        throw new IllegalStateException("Bindings already cleared.");
      }
      releaseViews(this.target);
      this.target = null;
    }

    /**
     * The listener is cleared before the button field is nulled, so the detached button no longer
     * holds the anonymous listener that references the activity.
     */
    protected void releaseViews(T target) {
      T t = target;
      t.mRecyclerView = null;
      t.mSwipe_refresh_layout = null;
      t.tv_title = null;
      t.Toolbar_main = null;
      t.view_loading = null;
      t.ll_net_error = null;
      this.refreshButton.setOnClickListener(null);
      t.ll_net_error_button = null;
      t.ll_data_empty_view = null;
    }
  }
}
