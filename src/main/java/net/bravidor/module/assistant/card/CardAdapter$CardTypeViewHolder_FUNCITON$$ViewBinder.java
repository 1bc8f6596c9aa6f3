/*
 * Butter Knife binder for CardAdapter.CardTypeViewHolder_FUNCITON. bind finds four required views
 * in source by resource id and casts three of them to their field types. ll_main is kept as a
 * plain View. It stores all four on the holder and returns the unbinder made by createUnbinder.
 * That unbinder keeps the holder until unbind, which nulls the same four fields. A second call to
 * unbind throws IllegalStateException.
 */
package net.bravidor.module.assistant.card;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class CardAdapter$CardTypeViewHolder_FUNCITON$$ViewBinder<T extends CardAdapter.CardTypeViewHolder_FUNCITON> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    CardAdapter$CardTypeViewHolder_FUNCITON$$ViewBinder.FunctionUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.tv_got_it, "field 'tv_got_it'");
    target.tv_got_it = finder.castView(view, R.id.tv_got_it, "field 'tv_got_it'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.tv_context, "field 'tv_context'");
    target.tv_context = finder.castView(view, R.id.tv_context, "field 'tv_context'");
    view = finder.findRequiredView(source, R.id.ll_main, "field 'll_main'");
    // ll_main is declared as View, so the found view is assigned without a cast.
    target.ll_main = view;
    return unbinder;
  }

  /**
   * Overridable factory; bind returns whatever unbinder this method yields.
   */
  protected CardAdapter$CardTypeViewHolder_FUNCITON$$ViewBinder.FunctionUnbinder<T> createUnbinder(
      T target) {
    return new CardAdapter$CardTypeViewHolder_FUNCITON$$ViewBinder.FunctionUnbinder<T>(target);
  }

  protected static class FunctionUnbinder<T extends CardAdapter.CardTypeViewHolder_FUNCITON> implements Unbinder {
    private T target;

    protected FunctionUnbinder(T target) {
      this.target = target;
    }

    /**
     * Must clear every field that bind assigns, so the holder no longer references views after
     * unbind.
     */
    protected void unbindFields(T target) {
      target.tv_got_it = null;
      target.tv_title = null;
      target.tv_context = null;
      target.ll_main = null;
    }

    @Override
    public final void unbind() {
      // Because target is nulled after the fields are cleared, unbind can only succeed once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindFields(target);
      target = null;
    }
  }
}
