/*
 * Wires BlackListActivity's fields to views in its layout and hooks the add button to onAddClick.
 * It returns an unbinder that nulls those fields again and removes the click listener. bind must
 * run before the activity touches mList, empty_layout or block_unknown_check, and unbind may run
 * only once.
 */
package net.bravidor.module.setting.blacklist;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class BlackListActivity$$ViewBinder<T extends BlackListActivity>
        implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    BlackListUnbinder<T> unbinder = createUnbinder(target);
    // findRequiredView fails at once when the layout lacks the id, and castView checks the view
    // against the field type, so a layout change shows up here rather than as a null field later.
    target.mList = (RecyclerView) finder.castView(finder.findRequiredView(source, R.id.black_list_view, "field 'mList'"), R.id.black_list_view, "field 'mList'");
    target.empty_layout = finder.findRequiredView(source, R.id.empty_layout, "field 'empty_layout'");
    target.block_unknown_check = (CheckBox) finder.castView(finder.findRequiredView(source, R.id.setting_checkbox, "field 'block_unknown_check'"), R.id.setting_checkbox, "field 'block_unknown_check'");
    View view;
    view = finder.findRequiredView(source, R.id.black_add_btn, "method 'onAddClick'");
    // Kept on the unbinder because clearViews needs this view to detach its click listener after
    // the activity's fields have been nulled.
    unbinder.addButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAddClick();
      }
    });
    return unbinder;
  }

  protected BlackListUnbinder<T> createUnbinder(T target) {
    return new BlackListUnbinder<T>(target);
  }

  protected static class BlackListUnbinder<T extends BlackListActivity> implements Unbinder {
    private T target;

    View addButton;

    protected BlackListUnbinder(T target) {
      this.target = target;
    }

    protected void clearViews(T target) {
      target.mList = null;
      target.empty_layout = null;
      target.block_unknown_check = null;

      addButton.setOnClickListener(null);
    }

    @Override public final void unbind() {
      // A second unbind throws, because the first call clears target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }
  }
}
