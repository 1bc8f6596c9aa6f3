/*
 * Binds and clears the ListView field of CardTypeViewHolder_ActivityList for ButterKnife. bind
 * finds the required lv_activityList view in the source, casts it into the target's field, and
 * returns an Unbinder that later sets that field back to null. Because the lookup is required, a
 * layout without that id fails at bind time instead of leaving the field null.
 */
package net.bravidor.module.assistant.card;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class CardTypeViewHolder_ActivityList$$ViewBinder<T extends CardTypeViewHolder_ActivityList> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    ActivityListUnbinder<T> unbinder = createUnbinder(target);
    target.lv_activityList = finder.castView(finder.findRequiredView(source, R.id.lv_activityList, "field 'lv_activityList'"), R.id.lv_activityList, "field 'lv_activityList'");
    return unbinder;
  }

  /**
   * A subclass binder can override this to return an Unbinder that also clears its own fields.
   */
  protected ActivityListUnbinder<T> createUnbinder(T target) {
    return new ActivityListUnbinder<>(target);
  }

  protected static class ActivityListUnbinder<T extends CardTypeViewHolder_ActivityList> implements Unbinder {
    private T target;

    protected ActivityListUnbinder(T target) {
      this.target = target;
    }

    protected void clear(T target) {
      target.lv_activityList = null;
    }

    @Override public final void unbind() {
      // A second unbind throws, because the target reference is dropped after the first clear.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clear(target);
      target = null;
    }
  }
}
