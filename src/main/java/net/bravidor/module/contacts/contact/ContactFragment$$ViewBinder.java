/*
 * Binds ContactFragment's contact list, letter sidebar and empty-content layout to their views by
 * id, and returns an unbinder that clears them again. Each lookup is required, so a missing id
 * fails during bind with the quoted field name in the message, and the fragment's fields are
 * usable only after bind returns.
 */
package net.bravidor.module.contacts.contact;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;
import net.bravidor.module.contacts.contact.library.LetterIndexView;
import net.bravidor.module.contacts.contact.library.SwipeMenuRecyclerView;

public class ContactFragment$$ViewBinder<T extends ContactFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    BoundUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.contact_list, "field 'mContactListView'");
    target.mContactListView = finder.castView(view, R.id.contact_list, "field 'mContactListView'");
    view = finder.findRequiredView(source, R.id.section_sidebar, "field 'mLetterIndex'");
    target.mLetterIndex = finder.castView(view, R.id.section_sidebar, "field 'mLetterIndex'");
    view = finder.findRequiredView(source, R.id.empty_content_contact, "field 'mEmptyContent'");
    target.mEmptyContent = finder.castView(view, R.id.empty_content_contact, "field 'mEmptyContent'");
    return unbinder;
  }

  /**
   * Overridable, so a subclass binder can return its own BoundUnbinder.
   */
  protected BoundUnbinder<T> createUnbinder(T target) {
    return new BoundUnbinder<>(target);
  }

  protected static class BoundUnbinder<T extends ContactFragment> implements Unbinder {
    private T target;

    protected BoundUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // unbind works once: the target reference is nulled after releasing, so a second call
      // throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      releaseViews(target);
      target = null;
    }

    /**
     * Only the three bound fields are reset; other fragment state is left as it is.
     */
    protected void releaseViews(T target) {
      target.mContactListView = null;
      target.mLetterIndex = null;
      target.mEmptyContent = null;
    }
  }
}
