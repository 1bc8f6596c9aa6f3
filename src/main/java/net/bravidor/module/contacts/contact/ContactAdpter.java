/*
 * Feeds a RecyclerView with contacts, favorites or search results. Each setter replaces its data
 * and calls notifyDataSetChanged. setContacts and setFavorites also rebuild the section arrays
 * first, so counts, view types and header ids are all derived from mode, listType and the current
 * lists. setSearchResults switches to search mode, and only a later setContacts switches back. The
 * header callbacks come from SectionAdapter and read the same contactSections array. The swipe
 * menu listener is registered when the adapter is attached to a SwipeMenuRecyclerView, and a row's
 * tap and long press listeners are set once per holder and read the holder's current item when
 * they fire.
 */
package net.bravidor.module.contacts.contact;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.bravidor.R;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.Contact.DataKind;
import net.bravidor.calllog.Contact.PhoneEntry;
import net.bravidor.calllog.Contact.PhonePick;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.ContactSearch.SearchMatch;
import net.bravidor.engine.DialerLauncher;
import net.bravidor.engine.DualSimSettings.SimSlot;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.module.contacts.contact.library.DoubleTapListener;
import net.bravidor.module.contacts.contact.library.SectionAdapter;
import net.bravidor.module.contacts.contact.library.SwipeMenuRecyclerView;
import net.bravidor.settings.FontManager;
import net.bravidor.settings.Settings2;
import net.bravidor.settings.Settings2.SwipeAction;
import net.bravidor.settings.Settings2.TapAction;
import net.bravidor.utils.PopupMenu2;

/**
 * Rows of the contacts page (list type 0) and of a group's member list (list type 1). In the
 * sectioned mode (2) the contacts page shows, when there are favorites, a favorites tile at
 * position 0 (view type 0) and one tile per favorite (view type 2), then the contacts (view type
 * 1), which fill a row each and get a letter header per section. The search mode (1) shows the
 * search results as contact rows, without favorites or headers. Section positions count the
 * favorites but not the tile, so a caller adds 1 for the tile when there are favorites; section
 * names are read by the contact index, without the favorites and the tile. A tap, a double tap or
 * a long press runs the contacts tap action of the settings (a group member's menu is the group
 * contact menu), and a swipe menu item runs the swipe action whose ordinal is its action id.
 */
public class ContactAdpter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements SectionAdapter<RecyclerView.ViewHolder>, SwipeMenuRecyclerView.OnMenuItemClickListener {
    public static final int TYPE_FAVORITES_HEADER = 0;
    public static final int TYPE_CONTACT = 1;
    public static final int TYPE_FAVORITE = 2;

    public static final int MODE_SEARCH = 1;
    public static final int MODE_SECTIONS = 2;

    /**
     * The favorites' section name, used both as the first entry of sections and as the header text
     * of the favorites rows.
     */
    private static final String FAVORITES_SECTION = "\u2606";

    private final Context context;
    private final LayoutInflater inflater;
    /**
     * 0: contacts page with favorites; 1: group members.
     */
    private final int listType;
    /**
     * setFavorites leaves the mode unchanged, so favorites set during a search appear only after
     * setContacts.
     */
    private int mode = MODE_SECTIONS;
    /**
     * Kept as passed to setContacts, not copied; contactSections and the section arrays are
     * derived from it in buildSections.
     */
    private List<Contact> contacts = new ArrayList<>();
    private List<CallLogInfo> favorites = new ArrayList<>();
    private ArrayList<SearchMatch> searchResults = new ArrayList<>();
    /**
     * Read only by highlight; an empty query leaves the text uncoloured.
     */
    private String query = "";
    /**
     * The section letter of each contact, by contact index.
     */
    private String[] contactSections = new String[0];
    /**
     * Parallel to sectionPositions: sections[i] starts at row sectionPositions[i], and both always
     * have the same length.
     */
    private String[] sections = new String[0];
    private int[] sectionPositions = new int[0];

    public ContactAdpter(Context context, int listType) {
        this.context = context;
        this.listType = listType;
        inflater = LayoutInflater.from(context);
    }

    public void setContacts(List<Contact> contacts) {
        // A null list becomes empty, and sections are rebuilt before the notify so header ids
        // match the new rows.
        this.contacts = contacts != null ? contacts : new ArrayList<Contact>();
        mode = MODE_SECTIONS;
        buildSections();
        notifyDataSetChanged();
    }

    public void setFavorites(List<CallLogInfo> favorites) {
        // A copy is kept; sections are rebuilt because the ☆ entry and every contact position
        // shift with the favorite count.
        this.favorites = favorites != null ? new ArrayList<>(favorites) : new ArrayList<CallLogInfo>();
        buildSections();
        notifyDataSetChanged();
    }

    public void setSearchResults(ArrayList<SearchMatch> results, String query) {
        // Sections are not rebuilt here; getHeaderId returns -1 for every row in this mode.
        searchResults = results != null ? results : new ArrayList<SearchMatch>();
        this.query = query != null ? query : "";
        mode = MODE_SEARCH;
        notifyDataSetChanged();
    }

    public int getMode() {
        return mode;
    }

    /**
     * The favorites shown; none in a group list or while search results are shown.
     */
    public int getFavoriteCount() {
        // With 3 favorites this gives 3 on the contacts page in sections mode and 0 in a group
        // list or during a search.
        return listType == 0 && mode == MODE_SECTIONS ? favorites.size() : 0;
    }

    /**
     * Favorites plus their tile, or 0 when there are no favorites.
     */
    private int getFavoriteRows() {
        int count = getFavoriteCount();
        // 3 favorites give 4 rows, the tile at position 0 and the favorites at 1 to 3.
        return count == 0 ? 0 : count + 1;
    }

    /**
     * The sort name of the contact at index (favorites not counted); "" outside the list.
     */
    public String getSectionName(int index) {
        if (index < 0 || index >= contacts.size()) {
            return "";
        }
        return getSortName(contacts.get(index));
    }

    private static String getSortName(Contact contact) {
        // The name key follows the default sort order, so sections follow the sort setting; a null
        // source string counts as "".
        String name = contact.getNameKey(Settings2.getDefaultSortOrder()).getSourceString();
        return name != null ? name : "";
    }

    /**
     * The position of the section's first row, favorites counted but not their tile; -1 for a
     * letter that has no section.
     */
    public int getSectionPosition(String section) {
        // A linear search that returns the first matching entry; buildSections adds each name only
        // once.
        for (int i = 0; i < sections.length; i++) {
            if (sections[i].equals(section)) {
                return sectionPositions[i];
            }
        }
        return -1;
    }

    public String[] getSections() {
        return sections;
    }

    public int[] getSectionPositions() {
        return sectionPositions;
    }

    /**
     * ☆ first when favorites are shown, then the contacts' section letters in list order.
     */
    private void buildSections() {
        ArrayList<String> names = new ArrayList<>();
        ArrayList<Integer> positions = new ArrayList<>();
        // Unlike getFavoriteCount this ignores mode and looks only at the list type.
        int favoriteCount = listType == 0 ? favorites.size() : 0;
        // Worked example: 2 favorites and contacts Anna, Alan and Bob give sections ☆, A and B at
        // positions 0, 2 and 4.
        if (favoriteCount > 0) {
            names.add(FAVORITES_SECTION);
            positions.add(0);
        }
        contactSections = new String[contacts.size()];
        for (int i = 0; i < contacts.size(); i++) {
            // The section letter comes from the first character rule of ContactSearch applied to
            // the contact's sort name.
            String section = String.valueOf(ContactSearch.getSectionChar(getSectionName(i)));
            contactSections[i] = section;
            // Each letter is listed once, at its first contact, so positions are right only when
            // contacts come grouped by letter.
            if (!names.contains(section)) {
                names.add(section);
                positions.add(favoriteCount + i);
            }
        }
        sections = names.toArray(new String[names.size()]);
        sectionPositions = new int[positions.size()];
        for (int i = 0; i < sectionPositions.length; i++) {
            sectionPositions[i] = positions.get(i);
        }
    }

    @Override
    public int getItemCount() {
        // Search results are plain contact rows, with no tile and no favorites.
        if (mode == MODE_SEARCH) {
            return searchResults.size();
        }
        // 3 favorites and 10 contacts give 4 + 10 = 14 rows.
        return getFavoriteRows() + contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // In sections mode with favorites, position 0 is the tile and positions 1 to the favorite
        // count are favorites; everything else is a contact row.
        if (mode == MODE_SECTIONS && position < getFavoriteRows()) {
            return position == 0 ? TYPE_FAVORITES_HEADER : TYPE_FAVORITE;
        }
        return TYPE_CONTACT;
    }

    /**
     * The contact of a contact row, or null for the favorites rows.
     */
    private Contact getContactAt(int position) {
        if (mode == MODE_SEARCH) {
            return position >= 0 && position < searchResults.size() ? searchResults.get(position).getContact() : null;
        }
        // With 3 favorites, position 4 is contact index 0; favorites rows give a negative index
        // and so null.
        int index = position - getFavoriteRows();
        return index >= 0 && index < contacts.size() ? contacts.get(index) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The tile and the favorites share one layout and one holder class.
        if (viewType == TYPE_CONTACT) {
            return new ContactHolder(inflater.inflate(R.layout.contact_list_item, parent, false));
        }
        return new FavoriteHolder(inflater.inflate(R.layout.contact_favorite_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder class picks the binding; favorite holders exist only in sections mode, so
        // position 1 binds favorites.get(0).
        if (holder instanceof ContactHolder) {
            ContactHolder contactHolder = (ContactHolder) holder;
            if (mode == MODE_SEARCH) {
                contactHolder.bind(searchResults.get(position));
            } else {
                contactHolder.bind(getContactAt(position));
            }
        } else if (position == 0) {
            ((FavoriteHolder) holder).bindHeader();
        } else {
            ((FavoriteHolder) holder).bind(favorites.get(position - 1));
        }
    }

    @Override
    public long getHeaderId(int position) {
        // Only contact rows in sections mode get a header; -1 means no header.
        if (mode == MODE_SEARCH || position < getFavoriteRows()) {
            return -1;
        }
        int index = position - getFavoriteRows();
        // The id is the section letter's char code, so all rows of one letter share one header;
        // rows past contactSections get -1.
        return index < contactSections.length ? contactSections[index].charAt(0) : -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = inflater.inflate(R.layout.section_header, parent, false);
        // Theme drawables are applied once when the header view is made; bind only sets the text
        // and its style.
        view.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.header_bg));
        view.findViewById(R.id.header_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.header_list_line_s5));
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView.findViewById(R.id.sector_header);
        textView.setTextColor(ThemeManager.getThemeColor(R.color.header_text));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getValueSize());
        // Negative indices are the tile and favorites rows, labelled ☆; search mode and indices
        // past the array get an empty header.
        int index = position - getFavoriteRows();
        if (mode == MODE_SECTIONS && index < 0) {
            textView.setText(FAVORITES_SECTION);
        } else if (mode == MODE_SECTIONS && index < contactSections.length) {
            textView.setText(contactSections[index]);
        } else {
            textView.setText("");
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Only a SwipeMenuRecyclerView delivers swipe menu clicks; in other lists no swipe action
        // runs.
        if (recyclerView instanceof SwipeMenuRecyclerView) {
            ((SwipeMenuRecyclerView) recyclerView).setOnMenuItemClickListener(this);
        }
    }

    @Override
    public void onMenuItemClick(int position, int direction, int actionId) {
        // Positions pass through getContactAt, so favorites rows give null and do nothing. The
        // action id is taken as a SwipeAction ordinal, and ids outside the enum are ignored.
        Contact contact = getContactAt(position);
        if (contact != null && actionId >= 0 && actionId < SwipeAction.values().length) {
            performSwipeAction(SwipeAction.values()[actionId], contact);
        }
    }

    private void performSwipeAction(SwipeAction action, Contact contact) {
        switch (action) {
            // The numeric codes passed to handleContactAction are ContactActions action ids, the
            // same kind of id showMenu forwards from menu items.
            case MAKE_CALL:      dial(contact, null); break;
            case MAKE_CALL_SIM:  dial(contact, SimSlot.SIM_SELECT); break;
            case MAKE_CALL_SIM1: dial(contact, SimSlot.SIM1); break;
            case MAKE_CALL_SIM2: dial(contact, SimSlot.SIM2); break;
            case MAKE_CALL_SIM3: dial(contact, SimSlot.SIM3); break;
            case SEND_MESSAGE:   ContactActions.handleContactAction(1, contact, context); break;
            case OPEN_CONTACT:   ContactActions.handleContactAction(3, contact, context); break;
            case OPEN_HISTORY:   ContactActions.handleContactAction(4, contact, context); break;
            case DELETE:         ContactActions.handleContactAction(13, contact, context); break;
            default: break;
        }
    }

    private void performTapAction(TapAction action, Contact contact) {
        switch (action) {
            case MAKE_CALL:       dial(contact, null); break;
            case MAKE_CALL_SIM:   dial(contact, SimSlot.SIM_SELECT); break;
            case MAKE_CALL_SIM1:  dial(contact, SimSlot.SIM1); break;
            case MAKE_CALL_SIM2:  dial(contact, SimSlot.SIM2); break;
            case MAKE_CALL_SIM3:  dial(contact, SimSlot.SIM3); break;
            case SEND_MESSAGE:    ContactActions.handleContactAction(1, contact, context); break;
            case OPEN_CONTACT:    ContactActions.handleContactAction(3, contact, context); break;
            case OPEN_HISTORY:    ContactActions.handleContactAction(4, contact, context); break;
            // A group member gets the group contact menu and others the contact menu, titled with
            // the display name in the current sort order.
            case OPEN_POPUP_MENU: showMenu(context, listType == 1 ? PopupMenu2.createGroupContactMenu(contact, context) : PopupMenu2.createContactMenu(contact, context), contact.getDisplayName(Settings2.getSortOrder())); break;
            default: break;
        }
    }

    /**
     * Calls the contact's primary number, or its mobile or first one; a null sim dials the
     * default way. A contact without a number is not called.
     */
    private void dial(Contact contact, SimSlot sim) {
        // Picks the mobile number or else the first, going by the PhonePick name.
        PhoneEntry phone = contact.getPrimaryPhone(PhonePick.MOBILE_OR_FIRST);
        if (phone == null || TextUtils.isEmpty(phone.getNumber())) {
            return;
        }
        // A null sim dials the default way; SIM_SELECT, like a fixed slot, goes to dialWithSim.
        if (sim == null) {
            DialerLauncher.dialDefault(context, phone.getNumber());
        } else {
            DialerLauncher.dialWithSim(context, phone.getNumber(), sim);
        }
    }

    /**
     * Each menu item id is a ContactActions action run on the menu's tag.
     */
    public static void showMenu(final Context context, final PopupMenu2 menu, String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        // The clicked index becomes the menu item id, and the action runs on the menu's tag, not
        // on a contact given here.
        builder.setItems(menu.getLabels(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ContactActions.handleContactAction(menu.getItemId(which), menu.getTag(), context);
            }
        });
        builder.show();
    }

    private static void setPhoto(ImageView photo, Bitmap bitmap) {
        if (bitmap != null) {
            photo.setImageBitmap(bitmap);
        } else {
            // The placeholder is tinted with the icon colour; a null theme drawable is set as it
            // is, which leaves the photo empty.
            Drawable placeholder = ThemeManager.getThemeDrawable(R.drawable.setting_contact);
            if (placeholder != null) {
                placeholder.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            }
            photo.setImageDrawable(placeholder);
        }
    }

    /**
     * A contact or search result row. The second line shows the matched value of a search result
     * that did not match on the name.
     */
    class ContactHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        final TextView info;
        /**
         * Set on every bind; the click listeners read it when they fire, so a recycled holder acts
         * on the contact it shows now.
         */
        Contact contact;

        ContactHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.contact_item_photo);
            name = (TextView) itemView.findViewById(R.id.contact_item_name);
            info = (TextView) itemView.findViewById(R.id.contact_item_info);
            // Theme backgrounds are set once per holder; bind restyles only the text.
            itemView.findViewById(R.id.contact_item_mask).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_icon_bg));
            itemView.findViewById(R.id.sep_line).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_line_s5));
            itemView.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            itemView.setOnClickListener(new DoubleTapListener() {
                @Override
                protected TapAction getAction(boolean doubleTap) {
                    // DoubleTapListener asks for the action once it knows whether the tap was
                    // single or double.
                    return doubleTap ? Settings2.getContactsDoubleTap() : Settings2.getContactsShortTap();
                }

                @Override
                protected void onTap(TapAction action) {
                    if (contact != null) {
                        performTapAction(action, contact);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (contact != null) {
                        performTapAction(Settings2.getContactsLongPress(), contact);
                    }
                    // The long press is consumed even when no contact is bound.
                    return true;
                }
            });
        }

        private void applyStyle() {
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getTitleSize());
            info.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());
            name.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
            info.setTextColor(ThemeManager.getThemeColor(R.color.list_second_text));
            // A theme colour of 0 means no shadow layer is added.
            if (ThemeManager.getThemeColor(R.color.text_shadow_color) != 0) {
                name.setShadowLayer(1f, 1f, 1f, ThemeManager.getThemeColor(R.color.text_shadow_color));
                info.setShadowLayer(1f, 1f, 1f, ThemeManager.getThemeColor(R.color.text_shadow_color));
            }
        }

        void bind(Contact contact) {
            this.contact = contact;
            applyStyle();
            name.setText(contact.getDisplayName(Settings2.getSortOrder()));
            // Plain contact rows never show the second line.
            info.setVisibility(View.GONE);
            setPhoto(photo, contact.getThumbnail());
        }

        void bind(SearchMatch match) {
            contact = match.getContact();
            applyStyle();
            name.setText(highlight(contact.getDisplayName(Settings2.getSortOrder())));
            int[] entries = match.getPositions();
            String value = null;
            // The first matched position is taken as the entry index within the matched kind; a
            // name match or a negative position shows no second line.
            if (match.getFieldType() != DataKind.NAME && entries != null && entries.length > 0 && entries[0] >= 0) {
                value = contact.getEntryValueAt(match.getFieldType(), entries[0]);
            }
            if (TextUtils.isEmpty(value)) {
                info.setVisibility(View.GONE);
            } else {
                info.setVisibility(View.VISIBLE);
                info.setText(highlight(value));
            }
            setPhoto(photo, contact.getThumbnail());
        }

        /**
         * Colours the first case-insensitive occurrence of the query.
         */
        private CharSequence highlight(String text) {
            if (text == null || TextUtils.isEmpty(query)) {
                return text;
            }
            // Worked example: query "an" in "Joanna" is found at 2, so characters 2 to 3 are
            // coloured.
            int start = text.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
            if (start < 0) {
                return text;
            }
            SpannableString span = new SpannableString(text);
            span.setSpan(new ForegroundColorSpan(ThemeManager.getThemeColor(R.color.main_color_normal)),
                    start, Math.min(text.length(), start + query.length()), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }
    }

    /**
     * A favorite tile, or the favorites tile at position 0. A favorite keeps the contact id in
     * startTime, the display name in number and the phone number in label (FavoriteManager).
     */
    class FavoriteHolder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final TextView name;
        /**
         * Null on the tile, so its click and long press do nothing.
         */
        CallLogInfo favorite;

        FavoriteHolder(View itemView) {
            super(itemView);
            photo = (ImageView) itemView.findViewById(R.id.contact_item_photo);
            name = (TextView) itemView.findViewById(R.id.contact_item_name);
            itemView.setBackgroundColor(ThemeManager.getThemeColor(R.color.list_item_bg));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a favorite with a non-empty stored number is dialled, always in the
                    // default way.
                    if (favorite != null && !TextUtils.isEmpty(favorite.getLabel())) {
                        DialerLauncher.dialDefault(context, favorite.getLabel());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (favorite == null) {
                        // Returning false lets the long press on the tile go unhandled.
                        return false;
                    }
                    showMenu(context, PopupMenu2.createFavoriteMenu(favorite, context), favorite.getNumber());
                    return true;
                }
            });
        }

        private void applyStyle() {
            name.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FontManager.getSubSize());
            name.setTextColor(ThemeManager.getThemeColor(R.color.list_main_text));
        }

        void bindHeader() {
            favorite = null;
            applyStyle();
            name.setText(R.string.app_name_favorites);
            Drawable star = ThemeManager.getThemeDrawable(R.drawable.favorite_icon);
            if (star != null) {
                star.setColorFilter(ThemeManager.getThemeColor(R.color.main_color_icon), PorterDuff.Mode.SRC_IN);
            }
            photo.setImageDrawable(star);
            // The tile drops the photo mask, and bind sets it again, because holders are reused
            // between the tile and favorites.
            itemView.findViewById(R.id.contact_item_mask).setBackgroundDrawable(null);
        }

        void bind(CallLogInfo favorite) {
            this.favorite = favorite;
            applyStyle();
            name.setText(favorite.getNumber());
            // The contact id held in startTime finds the photo; an unknown contact gets the
            // placeholder.
            Contact contact = ContactData.getContact(favorite.getStartTime());
            setPhoto(photo, contact != null ? contact.getThumbnail() : null);
            itemView.findViewById(R.id.contact_item_mask).setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.list_icon_bg));
        }
    }
}
