/*
 * Binds and clears the grid field of CardTypeViewHolder_TWO_ROW for ButterKnife. bind finds the
 * required gv_card view in the source, casts it into the target's field, and returns an Unbinder
 * that sets that field back to null. A layout without that id fails during bind.
 */
package net.bravidor.module.assistant.card;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class CardTypeViewHolder_TWO_ROW$$ViewBinder<T extends CardTypeViewHolder_TWO_ROW> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, T target, Object source) {
    TwoRowUnbinder<T> unbinder = createUnbinder(target);
    target.gv_card = finder.castView(finder.findRequiredView(source, R.id.gv_card, "field 'gv_card'"), R.id.gv_card, "field 'gv_card'");
    return unbinder;
  }

  /**
   * A subclass binder can override this to return an Unbinder that also clears its own fields.
   */
  protected TwoRowUnbinder<T> createUnbinder(T target) {
    return new TwoRowUnbinder<>(target);
  }

  protected static class TwoRowUnbinder<T extends CardTypeViewHolder_TWO_ROW> implements Unbinder {
    private T target;

    protected TwoRowUnbinder(T target) {
      this.target = target;
    }

    protected void clear(T target) {
      target.gv_card = null;
    }

    @Override public final void unbind() {
      // Unbinding twice throws, since the target is set to null after the first clear.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clear(target);
      target = null;
    }
  }
}
