/*
 * Looks up the six views of a blacklist row by id, stores them on BlackListViewHolder and returns
 * an unbinder that nulls them again. No listeners are bound here; the holder sets its own click
 * handlers after binding.
 */
package net.bravidor.module.setting.blacklist;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class BlacklistAdapter$BlackListViewHolder$$ViewBinder<T extends BlacklistAdapter.BlackListViewHolder>
        implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ViewHolderUnbinder<T> unbinder = createUnbinder(target);
    // Each lookup fails at once if the row layout lacks the id or the view has the wrong type,
    // instead of leaving the field null.
    target.head = (ImageView) finder.castView(finder.findRequiredView(source, R.id.black_head, "field 'head'"), R.id.black_head, "field 'head'");
    target.mask = finder.findRequiredView(source, R.id.black_head_mask, "field 'mask'");
    target.name = (TextView) finder.castView(finder.findRequiredView(source, R.id.black_name, "field 'name'"), R.id.black_name, "field 'name'");
    target.info_text = (TextView) finder.castView(finder.findRequiredView(source, R.id.black_info, "field 'info_text'"), R.id.black_info, "field 'info_text'");
    target.del_btn = (ImageView) finder.castView(finder.findRequiredView(source, R.id.black_delete, "field 'del_btn'"), R.id.black_delete, "field 'del_btn'");
    target.line = finder.findRequiredView(source, R.id.sep_line, "field 'line'");
    return unbinder;
  }

  protected ViewHolderUnbinder<T> createUnbinder(T target) {
    return new ViewHolderUnbinder<T>(target);
  }

  protected static class ViewHolderUnbinder<T extends BlacklistAdapter.BlackListViewHolder> implements Unbinder {
    private T target;

    protected ViewHolderUnbinder(T target) {
      this.target = target;
    }

    /**
     * Only the holder's fields are reset; the views themselves are left unchanged.
     */
    protected void clearViews(T target) {
      target.head = null;
      target.mask = null;
      target.name = null;
      target.info_text = null;
      target.del_btn = null;
      target.line = null;
    }

    @Override public final void unbind() {
      // Unbinding twice throws, because the first call clears target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }
  }
}
