/*
 * Attaches a ContactCallHistoryAdapter.RecorderHolder to the views of one recording row. bind
 * looks up the play and delete buttons with their masks, the SeekBar, two text views and the
 * separator by resource id in the source, and stores each on the target cast to its field type.
 * The returned unbinder nulls those same fields later. Because every lookup is a required-view
 * call with a field description, the description names the field if an id is missing from the
 * inflated recording layout.
 */
package net.bravidor.module.contacts.contact.detail.callhistory;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class ContactCallHistoryAdapter$RecorderHolder$$ViewBinder<T extends ContactCallHistoryAdapter.RecorderHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder only keeps the target; createUnbinder lets a subclass return its own unbinder.
    ContactCallHistoryAdapter$RecorderHolder$$ViewBinder.RecorderHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.play_btn, "field 'play_btn'");
    target.play_btn = finder.castView(view, R.id.play_btn, "field 'play_btn'");
    view = finder.findRequiredView(source, R.id.play_btn_mask, "field 'play_btn_mask'");
    target.play_btn_mask = finder.castView(view, R.id.play_btn_mask, "field 'play_btn_mask'");
    view = finder.findRequiredView(source, R.id.play_delete, "field 'delete_btn'");
    target.delete_btn = finder.castView(view, R.id.play_delete, "field 'delete_btn'");
    view = finder.findRequiredView(source, R.id.play_delete_mask, "field 'delete_btn_mask'");
    target.delete_btn_mask = finder.castView(view, R.id.play_delete_mask, "field 'delete_btn_mask'");
    view = finder.findRequiredView(source, R.id.play_progress, "field 'progress_bar'");
    target.progress_bar = finder.castView(view, R.id.play_progress, "field 'progress_bar'");
    view = finder.findRequiredView(source, R.id.progress_text, "field 'progress_text'");
    target.progress_text = finder.castView(view, R.id.progress_text, "field 'progress_text'");
    view = finder.findRequiredView(source, R.id.time_text, "field 'time_text'");
    target.time_text = finder.castView(view, R.id.time_text, "field 'time_text'");
    // line is declared as a plain View, so unlike the other fields it is stored without a cast.
    view = finder.findRequiredView(source, R.id.sep_line, "field 'line'");
    target.line = view;
    return unbinder;
  }

  protected ContactCallHistoryAdapter$RecorderHolder$$ViewBinder.RecorderHolderUnbinder<T> createUnbinder(T target) {
    return new RecorderHolderUnbinder<T>(target);
  }

  protected static class RecorderHolderUnbinder<T extends ContactCallHistoryAdapter.RecorderHolder> implements Unbinder {
    private T target;

    protected RecorderHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // Throws on a second call because the target is set to null after the first clear.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Nulls all eight fields that bind assigned, no more and no fewer.
     */
    protected void clearFields(T target) {
      target.play_btn = null;
      target.play_btn_mask = null;
      target.delete_btn = null;
      target.delete_btn_mask = null;
      target.progress_bar = null;
      target.progress_text = null;
      target.time_text = null;
      target.line = null;
    }
  }
}
