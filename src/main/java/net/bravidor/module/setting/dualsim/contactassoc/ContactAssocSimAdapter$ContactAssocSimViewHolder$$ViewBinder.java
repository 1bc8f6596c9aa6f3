/*
 * Connects one contact association row's views to its ContactAssocSimViewHolder and releases them
 * on unbind. bind looks up each id with findRequiredView, which fails when a view is missing. It
 * casts the avatar to ImageView and both labels to TextView, and keeps the separator as a plain
 * View. The returned unbinder holds the holder until unbind.
 */
package net.bravidor.module.setting.dualsim.contactassoc;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class ContactAssocSimAdapter$ContactAssocSimViewHolder$$ViewBinder<T extends ContactAssocSimAdapter.ContactAssocSimViewHolder> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ContactAssocSimViewHolderUnbinder<T> unbinder = createUnbinder(target);
    target.icon = (ImageView) finder.castView(finder.findRequiredView(source, R.id.contact_assoc_head, "field 'icon'"), R.id.contact_assoc_head, "field 'icon'");
    target.name = (TextView) finder.castView(finder.findRequiredView(source, R.id.contact_assoc_name, "field 'name'"), R.id.contact_assoc_name, "field 'name'");
    target.info_text = (TextView) finder.castView(finder.findRequiredView(source, R.id.contact_assoc_info, "field 'info_text'"), R.id.contact_assoc_info, "field 'info_text'");
    target.line = (View) finder.findRequiredView(source, R.id.sep_line, "field 'line'");
    return unbinder;
  }

  /**
   * Overridable factory, so bind can return a subclass's unbinder.
   */
  protected ContactAssocSimViewHolderUnbinder<T> createUnbinder(T target) {
    return new ContactAssocSimViewHolderUnbinder<>(target);
  }

  protected static class ContactAssocSimViewHolderUnbinder<T extends ContactAssocSimAdapter.ContactAssocSimViewHolder> implements Unbinder {
    private T target;

    protected ContactAssocSimViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // Unbinding twice throws, because the target is dropped after the first call clears all four
      // fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    /**
     * Clears exactly the fields that bind sets, so the holder keeps no view references.
     */
    protected void clearViews(T target) {
      target.icon = null;
      target.name = null;
      target.info_text = null;
      target.line = null;
    }
  }
}
