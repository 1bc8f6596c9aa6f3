/*
 * Attaches a ContactCallHistoryAdapter.MainViewHolder to the views of its row. bind looks up each
 * required view by resource id in the source, stores it on the target holder cast to that field's
 * type, and returns an unbinder that later nulls the same fields. Each lookup passes a field
 * description to the Finder's required-view call, so the description names the field if its id is
 * missing from the layout. first_header and line are declared as plain View, so they are stored
 * without a cast.
 */
package net.bravidor.module.contacts.contact.detail.callhistory;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import net.bravidor.R;

public class ContactCallHistoryAdapter$MainViewHolder$$ViewBinder<T extends ContactCallHistoryAdapter.MainViewHolder> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    // The unbinder is created before any lookup and only holds the target; createUnbinder is the
    // overridable hook for returning a different unbinder.
    ContactCallHistoryAdapter$MainViewHolder$$ViewBinder.MainViewHolderUnbinder<T> unbinder = createUnbinder(target);
    View view;
    view = finder.findRequiredView(source, R.id.contact_calllog_type, "field 'type'");
    target.type = finder.castView(view, R.id.contact_calllog_type, "field 'type'");
    view = finder.findRequiredView(source, R.id.contact_calllog_time, "field 'time'");
    target.time = finder.castView(view, R.id.contact_calllog_time, "field 'time'");
    view = finder.findRequiredView(source, R.id.contact_calllog_dur, "field 'duration'");
    target.duration = finder.castView(view, R.id.contact_calllog_dur, "field 'duration'");
    view = finder.findRequiredView(source, R.id.contact_calllog_num, "field 'number'");
    target.number = finder.castView(view, R.id.contact_calllog_num, "field 'number'");
    view = finder.findRequiredView(source, R.id.contact_calllog_sim, "field 'sim'");
    target.sim = finder.castView(view, R.id.contact_calllog_sim, "field 'sim'");
    view = finder.findRequiredView(source, R.id.contact_calllog_recorder, "field 'recorder'");
    target.recorder = finder.castView(view, R.id.contact_calllog_recorder, "field 'recorder'");
    view = finder.findRequiredView(source, R.id.recorder_layout, "field 'recorderLayout'");
    target.recorderLayout = finder.castView(view, R.id.recorder_layout, "field 'recorderLayout'");
    view = finder.findRequiredView(source, R.id.first_header, "field 'first_header'");
    target.first_header = view;
    view = finder.findRequiredView(source, R.id.sep_line, "field 'line'");
    target.line = view;
    return unbinder;
  }

  protected ContactCallHistoryAdapter$MainViewHolder$$ViewBinder.MainViewHolderUnbinder<T> createUnbinder(T target) {
    return new MainViewHolderUnbinder<T>(target);
  }

  protected static class MainViewHolderUnbinder<T extends ContactCallHistoryAdapter.MainViewHolder> implements Unbinder {
    private T target;

    protected MainViewHolderUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // unbind works once. The target reference is dropped after clearing, so a second call throws
      // instead of clearing again.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      clearFields(target);
      target = null;
    }

    /**
     * Clears exactly the nine fields that bind set, so the holder no longer refers to those row
     * views.
     */
    protected void clearFields(T target) {
      target.type = null;
      target.time = null;
      target.duration = null;
      target.number = null;
      target.sim = null;
      target.recorder = null;
      target.recorderLayout = null;
      target.first_header = null;
      target.line = null;
    }
  }
}
