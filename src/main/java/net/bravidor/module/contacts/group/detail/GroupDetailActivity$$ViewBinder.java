/*
 * Connects the group detail activity's layout to its fields and click handlers when bind is
 * called, and undoes that through the returned unbinder. bind looks up eight required views in the
 * source and casts each into the matching target field. The back, option and add views also get a
 * debouncing click listener that calls the target's back, showOption or addContactToGroup. Those
 * three views are kept in the unbinder, which later clears their listeners and nulls every bound
 * field.
 */
package net.bravidor.module.contacts.group.detail;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;
import net.bravidor.module.contacts.contact.library.LetterIndexView;
import net.bravidor.module.contacts.contact.library.SwipeMenuRecyclerView;

public class GroupDetailActivity$$ViewBinder<T extends GroupDetailActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, final T target, Object source) {
    GroupDetailUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The description string is only used in the error raised when the id is not found, so a
    // missing view fails the bind here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.action_back, "field 'mActionBack' and method 'back'");
    target.mActionBack = finder.castView(view, R.id.action_back, "field 'mActionBack'");
    unbinder.backView = view;
    // DebouncingOnClickListener drops further clicks until the current one has been handled, so a
    // fast double tap runs back only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.action_option, "field 'mOptionImageView' and method 'showOption'");
    target.mOptionImageView = finder.castView(view, R.id.action_option, "field 'mOptionImageView'");
    unbinder.optionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showOption();
      }
    });
    view = finder.findRequiredView(source, R.id.action_add_contact, "field 'mActionAdd' and method 'addContactToGroup'");
    target.mActionAdd = finder.castView(view, R.id.action_add_contact, "field 'mActionAdd'");
    unbinder.addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addContactToGroup();
      }
    });
    // These five views have no click handler, so the unbinder does not keep them; unbinding only
    // nulls their fields.
    target.mTitle = finder.castView(finder.findRequiredView(source, R.id.title, "field 'mTitle'"), R.id.title, "field 'mTitle'");
    target.mCount = finder.castView(finder.findRequiredView(source, R.id.count, "field 'mCount'"), R.id.count, "field 'mCount'");
    target.title_layout = finder.castView(finder.findRequiredView(source, R.id.title_layout, "field 'title_layout'"), R.id.title_layout, "field 'title_layout'");
    target.mGroupContactList = finder.castView(finder.findRequiredView(source, R.id.group_contact_list, "field 'mGroupContactList'"), R.id.group_contact_list, "field 'mGroupContactList'");
    target.mLetterIndex = finder.castView(finder.findRequiredView(source, R.id.section_sidebar, "field 'mLetterIndex'"), R.id.section_sidebar, "field 'mLetterIndex'");
    return unbinder;
  }

  /**
   * Kept as a separate protected step so a subclass binder can supply its own unbinder subtype.
   */
  protected GroupDetailUnbinder<T> createUnbinder(T target) {
    return new GroupDetailUnbinder<>(target);
  }

  protected static class GroupDetailUnbinder<T extends GroupDetailActivity> implements Unbinder {
    private T target;

    View backView;

    View optionView;

    View addView;

    protected GroupDetailUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // target doubles as the bound flag: it is nulled after release, so a second unbind fails
      // instead of running releaseViews on a cleared activity.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    protected void releaseViews(T target) {
      backView.setOnClickListener(null);
      target.mActionBack = null;
      optionView.setOnClickListener(null);
      target.mOptionImageView = null;
      addView.setOnClickListener(null);
      target.mActionAdd = null;
      target.mTitle = null;
      target.mCount = null;
      target.title_layout = null;
      target.mGroupContactList = null;
      target.mLetterIndex = null;
    }
  }
}
