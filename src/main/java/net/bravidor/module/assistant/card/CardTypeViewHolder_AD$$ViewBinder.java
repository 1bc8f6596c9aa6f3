/*
 * Butter Knife binder for CardTypeViewHolder_AD. bind finds seven required views by id, casts each
 * one to its field's type, and assigns image, title, desc, source, layout, text_layout and
 * adTagLayout. It then returns an AdUnbinder from createUnbinder. The unbinder holds the holder
 * until unbind, which nulls those seven fields and then its own reference, so a second unbind
 * throws IllegalStateException. text_layout and adTagLayout are package-private, which this binder
 * can reach because it is in the same package.
 */
package net.bravidor.module.assistant.card;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class CardTypeViewHolder_AD$$ViewBinder<T extends CardTypeViewHolder_AD> implements ViewBinder<T> {
  @Override
  public Unbinder bind(Finder finder, T target, Object source) {
    CardTypeViewHolder_AD$$ViewBinder.AdUnbinder<T> unbinder = createUnbinder(target);
    View view;
    // The last argument names the target field in error messages; card_item_image fills the field
    // called image.
    view = finder.findRequiredView(source, R.id.card_item_image, "field 'image'");
    target.image = finder.castView(view, R.id.card_item_image, "field 'image'");
    view = finder.findRequiredView(source, R.id.card_item_title, "field 'title'");
    target.title = finder.castView(view, R.id.card_item_title, "field 'title'");
    view = finder.findRequiredView(source, R.id.card_item_content, "field 'desc'");
    target.desc = finder.castView(view, R.id.card_item_content, "field 'desc'");
    view = finder.findRequiredView(source, R.id.card_item_source, "field 'source'");
    target.source = finder.castView(view, R.id.card_item_source, "field 'source'");
    view = finder.findRequiredView(source, R.id.card_item1_layout, "field 'layout'");
    target.layout = finder.castView(view, R.id.card_item1_layout, "field 'layout'");
    view = finder.findRequiredView(source, R.id.card_item1_text_layout, "field 'text_layout'");
    target.text_layout = finder.castView(view, R.id.card_item1_text_layout, "field 'text_layout'");
    view = finder.findRequiredView(source, R.id.adTagLayout, "field 'adTagLayout'");
    target.adTagLayout = finder.castView(view, R.id.adTagLayout, "field 'adTagLayout'");
    return unbinder;
  }

  /**
   * Overridable factory for the unbinder that bind returns.
   */
  protected CardTypeViewHolder_AD$$ViewBinder.AdUnbinder<T> createUnbinder(T target) {
    return new CardTypeViewHolder_AD$$ViewBinder.AdUnbinder<T>(target);
  }

  protected static class AdUnbinder<T extends CardTypeViewHolder_AD> implements Unbinder {
    private T target;

    protected AdUnbinder(T target) {
      this.target = target;
    }

    /**
     * Must cover every field that bind assigns, so the holder keeps no views after unbind.
     */
    protected void unbindFields(T target) {
      target.image = null;
      target.title = null;
      target.desc = null;
      target.source = null;
      target.layout = null;
      target.text_layout = null;
      target.adTagLayout = null;
    }

    @Override
    public final void unbind() {
      // Clearing target after the fields makes a repeated unbind fail rather than run twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      unbindFields(target);
      target = null;
    }
  }
}
