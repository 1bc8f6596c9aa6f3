/*
 * Lists a contact's phone numbers, each row showing the formatted number, a type label and icon,
 * and a favorite star; tapping a row toggles that number in the favorites store. setContact must
 * run before the list is bound: it copies the contact's PHONE entries into items and fixes the
 * item count. On each bind a CallLogInfo is filled from the contact and the entry and passed to
 * FavoriteManager to look up, insert or delete the favorite. Text size and colors come from
 * FontManager and ThemeManager on every bind.
 */
package net.bravidor.module.contacts.contact.detail;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.data.FavoriteManager;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;

class FavoriteNumbersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * Zero until setContact, so an adapter without a contact shows no rows.
     */
    private int itemCount = 0;
    private Contact contact;
    private List<Contact.PhoneEntry> items = new ArrayList<>();

    FavoriteNumbersAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * 绑定数据
     */
    private void bindHolder(final ViewHolderFavoriteNumber holder, int position) {
        // Styles are reapplied on every bind because recycled holders keep the settings of their
        // previous row.
        holder.mMainContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontManager.getTitleSize());
        holder.mSubContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, FontManager.getSubSize());
        holder.mMainContent.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        holder.mSubContent.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
        final Contact.PhoneEntry entry = items.get(position);
        // Fields are filled as the code maps them: start time gets the contact id cast to int,
        // number gets the display name, label gets the phone number, timestamp gets the entry id
        // and end time gets the photo id.
        final CallLogInfo callLog = new CallLogInfo();
        callLog.setStartTime((int) contact.getId());
        callLog.setNumber(contact.getDisplayName(Settings2.getSortOrder()));
        callLog.setType(entry.getType());
        callLog.setLabel(entry.getNumber());
        callLog.setTimestamp(entry.getId());
        // The note holds the current time in milliseconds, so it differs on every bind.
        callLog.setNote("" + System.currentTimeMillis());
        callLog.setEndTime(contact.getPhotoId());
        // The star is shown only when the store already holds a match for this record.
        if (FavoriteManager.findFavorite(callLog) != null) {
            holder.mFavorite.setVisibility(View.VISIBLE);
            holder.mFavorite.setImageResource(R.drawable.favorite_icon);
        } else {
            holder.mFavorite.setVisibility(View.GONE);
        }
        holder.mSubContent.setVisibility(View.VISIBLE);
        holder.mMainContent.setText(entry.getFormattedNumber());
        // Work and work-mobile share one label, as do pager and work pager; custom and unknown
        // types fall to the default "other" label and icon.
        switch (entry.getType()) {
            case Phone.TYPE_MOBILE:
                holder.mICon.setImageResource(R.drawable.phone_mobile_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_mobile));
                break;
            case Phone.TYPE_HOME:
                holder.mICon.setImageResource(R.drawable.phone_home_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_home));
                break;
            case Phone.TYPE_WORK:
            case Phone.TYPE_WORK_MOBILE:
                holder.mICon.setImageResource(R.drawable.phone_work_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_work));
                break;
            case Phone.TYPE_FAX_WORK:
                holder.mICon.setImageResource(R.drawable.phone_work_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_fax_work));
                break;
            case Phone.TYPE_FAX_HOME:
                holder.mICon.setImageResource(R.drawable.phone_home_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_fax_home));
                break;
            case Phone.TYPE_PAGER:
            case Phone.TYPE_WORK_PAGER:
                holder.mICon.setImageResource(R.drawable.phone_pager_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_pager));
                break;
            case Phone.TYPE_CAR:
                holder.mICon.setImageResource(R.drawable.phone_car_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_car));
                break;
            case Phone.TYPE_COMPANY_MAIN:
                holder.mICon.setImageResource(R.drawable.phone_work_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_company));
                break;
            case Phone.TYPE_RADIO:
                holder.mICon.setImageResource(R.drawable.phone_radio_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_radio));
                break;
            case Phone.TYPE_ASSISTANT:
                holder.mICon.setImageResource(R.drawable.phone_other_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_assistant));
                break;
            case Phone.TYPE_OTHER_FAX:
                holder.mICon.setImageResource(R.drawable.phone_other_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_fax_other));
                break;
            default:
                holder.mICon.setImageResource(R.drawable.phone_other_icon);
                holder.mSubContent.setText(context.getString(R.string.details_title_phone_other));
                break;
        }
        // The listener captures this bind's holder and record, so a tap toggles the number the row
        // is showing.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 切换此号码的收藏状态
                CallLogInfo log = FavoriteManager.findFavorite(callLog);
                // Not found means insert the record built above and show the star; found means
                // delete the stored record returned by the lookup and hide the star.
                if (log == null) {
                    holder.mFavorite.setVisibility(View.VISIBLE);
                    FavoriteManager.insertFavorite(callLog);
                    holder.mFavorite.setImageResource(R.drawable.favorite_icon);
                } else {
                    holder.mFavorite.setVisibility(View.GONE);
                    FavoriteManager.deleteFavorite(log);
                }
            }
        });
    }

    /**
     * 当前联系人
     */
    public void setContact(Contact contact) {
        // A new list drops the previous contact's entries; nothing here notifies the RecyclerView
        // of the change.
        items = new ArrayList<>();
        this.contact = contact;
        // The contact must not be null; the count is also the number of entries copied below.
        itemCount = this.contact.countEntries(Contact.DataKind.PHONE);
        for (int entryIndex = 0; entryIndex < itemCount; entryIndex++) {
            // Each PHONE entry is cast to PhoneEntry, which bindHolder relies on for type, number
            // and id.
            Contact.PhoneEntry entry = (Contact.PhoneEntry) contact.getEntryAt(Contact.DataKind.PHONE, entryIndex);
            items.add(entry);
        }
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    /**
     * 绑定数据到item
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // With no contact set the count is zero, so this guard leaves the holder unbound.
        if (this.itemCount != 0)
            bindHolder((ViewHolderFavoriteNumber) holder, position);
    }

    /**
     * 创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is inflated without attaching to the parent, since RecyclerView attaches item
        // views itself.
        View v = inflater.inflate(R.layout.item_contact_favorite_number, parent, false);
        return new ViewHolderFavoriteNumber(v);
    }

    /**
     * 联系人的号码ViewHolder
     */
    class ViewHolderFavoriteNumber extends RecyclerView.ViewHolder {
        @BindView(R.id.icon_img)
        ImageView mICon;
        @BindView(R.id.main_content)
        TextView mMainContent;
        @BindView(R.id.sub_content)
        TextView mSubContent;
        @BindView(R.id.favorite_num_img)
        ImageView mFavorite;

        public ViewHolderFavoriteNumber(View view) {
            super(view);
            // Butter Knife fills the four annotated fields from this view, so they are ready
            // before any bind.
            ButterKnife.bind(this, view);
        }
    }
}
