/*
 * Connects an activity's view fields to views in its layout and later clears them. bind looks up
 * the theme list, title bar and preview image by id in source, casts where the field needs a
 * specific view type, and returns an unbinder tied to the target. Calling unbind nulls those three
 * fields, and it may be called only once.
 */
package net.bravidor.module.setting.theme;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class SettingThemeActivity$$ViewBinder<T extends SettingThemeActivity> implements ViewBinder<T> {
  @Override public Unbinder bind(final Finder finder, final T target, Object source) {
    BoundViewsUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.theme_list, "field 'mlist'");
    target.mlist = finder.castView(view, R.id.theme_list, "field 'mlist'");
    view = finder.findRequiredView(source, R.id.title_layout, "field 'title_layout'");
    target.title_layout = view;
    view = finder.findRequiredView(source, R.id.theme_preview_snap, "field 'snap_view'");
    target.snap_view = finder.castView(view, R.id.theme_preview_snap, "field 'snap_view'");
    return unbinder;
  }

  /**
   * Overridable hook so a subclass can supply its own unbinder.
   */
  protected BoundViewsUnbinder<T> createUnbinder(T target) {
    return new BoundViewsUnbinder<T>(target);
  }

  protected static class BoundViewsUnbinder<T extends SettingThemeActivity> implements Unbinder {
    private T target;

    protected BoundViewsUnbinder(T target) {
      this.target = target;
    }

    protected void releaseViews(T target) {
      target.mlist = null;
      target.title_layout = null;
      target.snap_view = null;
    }

    @Override public final void unbind() {
      // target is nulled after the fields are released, so a second unbind fails here instead of
      // passing silently.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }
  }
}
