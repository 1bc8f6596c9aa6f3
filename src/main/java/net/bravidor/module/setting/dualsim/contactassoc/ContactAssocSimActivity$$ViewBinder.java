/*
 * Binds ContactAssocSimActivity's list and title views from the given source and clears them again
 * on unbind. bind fills mlist, cast to RecyclerView, and title_layout through findRequiredView,
 * which fails when an id is absent. It then returns an unbinder that holds the target.
 */
package net.bravidor.module.setting.dualsim.contactassoc;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class ContactAssocSimActivity$$ViewBinder<T extends ContactAssocSimActivity> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    ContactAssocSimActivityUnbinder<T> unbinder = createUnbinder(target);
    target.mlist = (RecyclerView) finder.castView(finder.findRequiredView(source, R.id.assoc_list, "field 'mlist'"), R.id.assoc_list, "field 'mlist'");
    target.title_layout = (View) finder.findRequiredView(source, R.id.title_layout, "field 'title_layout'");
    return unbinder;
  }

  /**
   * Overridable factory, so bind can return a subclass's unbinder.
   */
  protected ContactAssocSimActivityUnbinder<T> createUnbinder(T target) {
    return new ContactAssocSimActivityUnbinder<>(target);
  }

  protected static class ContactAssocSimActivityUnbinder<T extends ContactAssocSimActivity> implements Unbinder {
    private T target;

    protected ContactAssocSimActivityUnbinder(T target) {
      this.target = target;
    }

    @Override
    public final void unbind() {
      // The target is nulled after clearing, so a second unbind throws instead of running again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearViews(target);
      target = null;
    }

    protected void clearViews(T target) {
      target.mlist = null;
      target.title_layout = null;
    }
  }
}
