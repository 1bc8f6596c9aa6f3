/*
 * Builds the call-log rows and routes gestures on them. setRecords turns the record cache into
 * newest-first call groups, and setCards installs the assistant cards; both leave items as all
 * groups followed by all cards, then notify. View type -1 makes a CallHolder here. Every other
 * type is created by cardAdapter, which exists once setCards has run, the only way cards enter
 * items. Swipe-menu clicks arrive through the listener registered when the adapter is attached to
 * a SwipeMenuRecyclerView, and taps through the listeners each CallHolder sets once.
 */
package net.bravidor.module.calllogs;

import android.app.Activity;
import android.content.Context;
import android.provider.CallLog;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravidor.R;
import net.bravidor.calllog.CallLogGroup;
import net.bravidor.calllog.CallRecord;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.LongSparseArray;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.assistant.card.CardAdapter;
import net.bravidor.module.assistant.model.AssistantItem;
import net.bravidor.module.assistant.ui.BindingViewHolder;
import net.bravidor.module.contacts.contact.ContactAdpter;
import net.bravidor.module.contacts.contact.library.DoubleTapListener;
import net.bravidor.module.contacts.contact.library.SwipeMenuRecyclerView;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.Settings2.SwipeAction;
import net.bravidor.settings.Settings2.TapAction;
import net.bravidor.utils.PopupMenu2;

/**
 * Adapter of the call-log list, which mixes call groups and assistant items. Each row item tells
 * its own view type: a call group answers -1, an assistant item the type given by its card.
 * The calls are grouped newest first, one group per run of calls with the same number; a row
 * shows the contact's name or the number, the count, the type of the latest call and its date.
 * A tap, a double tap or a long press runs the phone page's tap action of the settings, and a
 * swipe menu item runs the history swipe action whose ordinal is its action id, as on the
 * contacts page.
 */
public class CalllogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SwipeMenuRecyclerView.OnMenuItemClickListener {

    /**
     * A row of the call-log list that knows its view type.
     */
    public interface ViewTypeItem {
        int getViewType();
    }

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Every row in display order, call groups first and then the cards; RecyclerView positions
     * index straight into it.
     */
    private final ArrayList<ViewTypeItem> items = new ArrayList<>();
    /** The assistant's cards shown, last in items. */
    private final ArrayList<AssistantItem> cards = new ArrayList<>();
    /**
     * Null until setCards. It creates the holders of card rows and owns the card list shared with
     * this adapter.
     */
    private CardAdapter cardAdapter;

    public CalllogAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Rebuilds the call groups from the records (the CallLogManager cache, keyed by call id).
     */
    public void setRecords(LongSparseArray<CallRecord> records) {
        ArrayList<CallRecord> sorted = new ArrayList<>(records.size());
        for (int i = 0; i < records.size(); i++) {
            sorted.add(records.valueAt(i));
        }
        // Newest first by date: dates 300, 100, 200 sort to 300, 200, 100. Equal dates compare as
        // 0, and the stable sort keeps their order from the array.
        Collections.sort(sorted, new Comparator<CallRecord>() {
            @Override
            public int compare(CallRecord r1, CallRecord r2) {
                return r1.getDate() == r2.getDate() ? 0 : r1.getDate() > r2.getDate() ? -1 : 1;
            }
        });
        items.clear();
        CallLogGroup group = null;
        for (CallRecord record : sorted) {
            // A new group starts whenever the number differs from the current group's, so only
            // consecutive calls merge: numbers A, A, B, A give three groups, A (2), B and A.
            // TextUtils.equals treats two null numbers as equal, so consecutive calls without a
            // number share a group.
            if (group == null || !TextUtils.equals(group.getFirstRecord().getPhoneNumber(), record.getPhoneNumber())) {
                group = new CallLogGroup(true);
                items.add(group);
            }
            group.addRecord(record);
        }
        // Clearing items dropped the cards along with the old groups, so they are added back at
        // the end.
        items.addAll(cards);
        notifyDataSetChanged();
    }

    /**
     * Shows the assistant's cards after the call groups. CardAdapter builds and binds their rows
     * by uiType, and its "got it" takes the welcome card out of the list it shares with them.
     */
    public void setCards(final List<AssistantItem> shown) {
        for (AssistantItem card : shown) {
            // Card types must differ from -1, the view type of call groups, or onCreateViewHolder
            // would build a call row for them.
            card.viewType = card.uiType;
        }
        cardAdapter = new CardAdapter((Activity) context, shown);
        // Only onChanged is watched: whenever CardAdapter reports its whole data changed, the
        // shared list is copied in again.
        cardAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                showCards(shown);
            }
        });
        showCards(shown);
    }

    private void showCards(List<AssistantItem> shown) {
        // The old cards are removed by equality before the new set is added. The groups keep their
        // place, the cards stay last, and a list that shrank leaves no stale card rows.
        items.removeAll(cards);
        cards.clear();
        cards.addAll(shown);
        items.addAll(cards);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list; a caller that changes it must notify this adapter itself.
     */
    public List<ViewTypeItem> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // -1 is the view type of call groups; every other type belongs to a card.
        if (viewType != -1) {
            return cardAdapter.onCreateViewHolder(parent, viewType);
        }
        return new CallHolder(inflater.inflate(R.layout.calllog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewTypeItem item = items.get(position);
        // Card holders come from cardAdapter and must be BindingViewHolders for this cast.
        if (item instanceof CallLogGroup) {
            ((CallHolder) holder).bind((CallLogGroup) item);
        } else {
            ((BindingViewHolder) holder).bind(item);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only the swipe-menu list has menu items to report, so a plain RecyclerView gets no
        // listener.
        if (recyclerView instanceof SwipeMenuRecyclerView) {
            ((SwipeMenuRecyclerView) recyclerView).setOnMenuItemClickListener(this);
        }
    }

    @Override
    public void onMenuItemClick(int position, int direction, int actionId) {
        // The id is a SwipeAction ordinal, so 0 is the first constant. Ids outside the enum, and
        // swipes on card rows, do nothing.
        if (items.get(position) instanceof CallLogGroup && actionId >= 0 && actionId < SwipeAction.values().length) {
            performSwipeAction(SwipeAction.values()[actionId], (CallLogGroup) items.get(position));
        }
    }

    private void performSwipeAction(SwipeAction action, CallLogGroup group) {
        // Swipe and tap map their shared actions to the same SIM slots and ContactActions codes;
        // only swipe has DELETE, and only tap has the popup menu.
        switch (action) {
            case MAKE_CALL:      dial(group, null); break;
            case MAKE_CALL_SIM:  dial(group, SimSlot.SIM_SELECT); break;
            case MAKE_CALL_SIM1: dial(group, SimSlot.SIM1); break;
            case MAKE_CALL_SIM2: dial(group, SimSlot.SIM2); break;
            case MAKE_CALL_SIM3: dial(group, SimSlot.SIM3); break;
            case SEND_MESSAGE:   ContactActions.handleContactAction(1, group, context); break;
            case OPEN_CONTACT:   ContactActions.handleContactAction(3, group, context); break;
            case OPEN_HISTORY:   ContactActions.handleContactAction(4, group, context); break;
            case DELETE:         ContactActions.handleContactAction(12, group, context); break;
            default: break;
        }
    }

    /**
     * title is the name shown in the row, passed on as the popup menu's title.
     */
    private void performTapAction(TapAction action, CallLogGroup group, String title) {
        switch (action) {
            case MAKE_CALL:       dial(group, null); break;
            case MAKE_CALL_SIM:   dial(group, SimSlot.SIM_SELECT); break;
            case MAKE_CALL_SIM1:  dial(group, SimSlot.SIM1); break;
            case MAKE_CALL_SIM2:  dial(group, SimSlot.SIM2); break;
            case MAKE_CALL_SIM3:  dial(group, SimSlot.SIM3); break;
            case SEND_MESSAGE:    ContactActions.handleContactAction(1, group, context); break;
            case OPEN_CONTACT:    ContactActions.handleContactAction(3, group, context); break;
            case OPEN_HISTORY:    ContactActions.handleContactAction(4, group, context); break;
            case OPEN_POPUP_MENU: ContactAdpter.showMenu(context, PopupMenu2.createCallDetailsMenu(group, context), title); break;
            default: break;
        }
    }

    /**
     * Calls the group's number; a null sim dials the default way. A call without a number is not
     * called back.
     */
    private void dial(CallLogGroup group, SimSlot sim) {
        // setRecords groups calls by number, so all records of a group share it and the first
        // record's number stands for the group.
        String number = group.getFirstRecord().getPhoneNumber();
        if (!TextUtils.isEmpty(number)) {
            DialerLauncher.dialWithSim(context, number, sim);
        }
    }

    class CallHolder extends RecyclerView.ViewHolder {
        final ImageView type;
        final TextView name;
        final TextView count;
        final TextView date;
        /**
         * Set by bind and read by the listeners below, which are made once per holder, so a
         * recycled row acts on the group it shows now.
         */
        CallLogGroup group;

        CallHolder(View itemView) {
            super(itemView);
            type = (ImageView) itemView.findViewById(R.id.calllog_type);
            name = (TextView) itemView.findViewById(R.id.calllog_name);
            count = (TextView) itemView.findViewById(R.id.calllog_count);
            date = (TextView) itemView.findViewById(R.id.calllog_date);
            itemView.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            itemView.setOnClickListener(new DoubleTapListener() {
                @Override
                protected TapAction getAction(boolean doubleTap) {
                    // The setting is read at tap time, so a changed preference applies without
                    // rebinding.
                    return doubleTap ? Settings2.getPhonepadDoubleTap() : Settings2.getPhonepadShortTap();
                }

                @Override
                protected void onTap(TapAction action) {
                    if (group != null) {
                        performTapAction(action, group, name.getText().toString());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (group != null) {
                        performTapAction(Settings2.getPhonepadLongPress(), group, name.getText().toString());
                    }
                    // Returning true consumes the long press, so no tap action follows it.
                    return true;
                }
            });
        }

        void bind(CallLogGroup group) {
            this.group = group;
            CallRecord record = group.getFirstRecord();
            Contact contact = group.getGroup();
            // A number with no contact shows as formatted in the record.
            name.setText(contact != null ? contact.getDisplayName(Settings2.getSortOrder()) : record.getFormattedNumber());
            // For example, a group of 3 calls shows "(3)" when the count setting is on; a single
            // call, or the setting off, shows nothing.
            count.setText(group.getCount() > 1 && Settings2.getInstance().isFlagEnabled(Settings2.Flag.HISTORY_SHOW_COUNT_OF_CALLS)
                    ? "(" + group.getCount() + ")" : "");
            date.setText(group.getDateLabel());
            int iconRes;
            // Voicemail shares the outgoing icon; incoming calls and any other type get the
            // received icon.
            switch (record.getType()) {
                case CallLog.Calls.MISSED_TYPE:
                    iconRes = R.drawable.list_call_miss;
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                case CallLog.Calls.VOICEMAIL_TYPE:
                    iconRes = R.drawable.list_call_outgoing;
                    break;
                default:
                    iconRes = R.drawable.list_call_receive;
                    break;
            }
            type.setImageBitmap(ThemeManager.getThemeBitmap(iconRes));
            // Font size and colours are set on every bind, so theme and font settings changed
            // since the row was made take effect.
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getTitleSize());
            name.setTextColor(ThemeManager.getThemeColor(record.isMissed() ? R.color.miss_call_text_color : R.color.list_main_text));
            count.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
            date.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
        }
    }
}
