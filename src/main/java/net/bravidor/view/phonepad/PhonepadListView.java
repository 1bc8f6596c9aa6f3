/*
 * Renders the phone pad's scrolling list, which shows one of three contents chosen in updateItems:
 * grouped call history when the dial query is empty, call and contact search hits when it is not,
 * or speed-dial slots in the speed-dial view. rebuildItems turns the chosen source into
 * ScrollWindow$Item rows, each sized once by measureItemHeight and tagged with the index of its
 * header. The overridden drawItemView and drawOverlay then paint the rows through drawItem,
 * drawItemContent and drawSearchLines. Touch callbacks store the pressed row and touched area in
 * fields that the drawing code reads back. Taps, long presses and swipes are resolved against
 * Settings actions and handed to DataManager, DataHelper or the hosting XPhoneActivity, while
 * three child views added in the constructor carry the pressed row, the swiped row and the action
 * shown beside it.
 */
package net.bravidor.view.phonepad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import net.bravidor.XPhoneActivity;
import net.bravidor.data.DataContacts;
import net.bravidor.data.DataContacts$DefaultAvatar;
import net.bravidor.data.DataDualSIM;
import net.bravidor.data.DataDualSIM$SIM;
import net.bravidor.data.DataFavorites$Action;
import net.bravidor.data.DataHelper;
import net.bravidor.data.DataHelper$IconDataType;
import net.bravidor.data.DataManager;
import net.bravidor.data.DataPhonepad$CallsGroup;
import net.bravidor.data.DataPhonepad$SpeedDial;
import net.bravidor.data.DataPhonepad$ViewType;
import net.bravidor.data.Settings;
import net.bravidor.data.Settings$CallConfirmation;
import net.bravidor.data.Settings$Flag;
import net.bravidor.data.Settings$Font;
import net.bravidor.data.Settings$HistoryGroup;
import net.bravidor.data.Settings$ListItemAction;
import net.bravidor.data.Settings$SwipeAction;
import net.bravidor.engine.ActivityEvents;
import net.bravidor.engine.ActivityEvents$ActivityListener;
import net.bravidor.engine.BitmapManager;
import net.bravidor.engine.Call;
import net.bravidor.engine.Contact;
import net.bravidor.engine.Contact$DataField;
import net.bravidor.engine.Contact$DataFieldName;
import net.bravidor.engine.Contact$DataFieldPhone;
import net.bravidor.engine.Contact$FieldType;
import net.bravidor.engine.ContactsAvatarManager$AvatarUpdateListener;
import net.bravidor.engine.ContactsHelper;
import net.bravidor.engine.ContactsHelper$FieldsGroup;
import net.bravidor.engine.ContactsHelper$SearchRanges;
import net.bravidor.engine.ContactsHelper$SearchResult;
import net.bravidor.engine.DisplayUtils;
import net.bravidor.engine.HashHelper;
import net.bravidor.engine.ResourcesManager;
import net.bravidor.engine.ScrollWindow;
import net.bravidor.engine.ScrollWindow$Item;
import net.bravidor.engine.ScrollWindow$ItemView;
import net.bravidor.engine.TimeHelper;
import net.bravidor.engine.TimeHelper$DateLength;
import net.bravidor.engine.TimeHelper$DateType;
import net.bravidor.engine.data.DataDBCalls;
import net.bravidor.engine.data.DataDBContacts;
import net.bravidor.utils.LogUtil;
import net.bravidor.utils.ui.ScreenUtil;
import net.bravidor.view.LayoutPanel;
import net.bravidor.view.contacts.ContactsListView;

public final class PhonepadListView
        extends ScrollWindow
        implements ContactsAvatarManager$AvatarUpdateListener,
        ActivityEvents$ActivityListener {

    /**
     * Set just before a popup dialog is requested in handleItemClick and read back through the
     * static getters. Because these fields are static, the last value is shared by every instance,
     * and nothing in this class clears it.
     */
    private static DataPhonepad$CallsGroup optionsMenuHistoryData;
    private static Contact optionsMenuContactData;
    /**
     * Tinted copies of icon resources, keyed by resource id and shared by all instances.
     * drawCachedIcon fills it lazily for unselected icons, and clearBitmapCache recycles and
     * empties it on every rebuild and every activity state change.
     */
    private static final SparseArray<Bitmap> bitmapCache = new SparseArray<Bitmap>(16);
    /**
     * Static scratch rectangle for the width checks in drawSearchLines; its contents only mean
     * something right after a measureText call.
     */
    private static final Rect textMeasureRect = new Rect();
    private boolean contactsShowPhoneNumber;
    private boolean contactsShowAvatar;
    /**
     * Heights of a capital X in the title and value fonts, measured on each rebuild.
     * measureItemHeight and drawSearchLines use them as the unit for one line.
     */
    private int titleTextHeight;
    private int valueTextHeight;
    private int maxValueLines;
    private int itemHeight;
    /**
     * Dial query copied in updateItems. It is empty in the history and speed-dial views. It is
     * used to re-run highlight matching in drawItemContent and as the number for the
     * add-to-contacts and SMS rows.
     */
    private String searchQuery;
    private Set<ContactsHelper$SearchResult> searchResults;
    /**
     * Call groups that matched the query, each paired with the search result that describes the
     * match. updateItems sets it only together with searchResults, and only when the query is not
     * empty.
     */
    private Set<Pair<ContactsHelper$SearchResult, DataPhonepad$CallsGroup>> t9CallResults;
    /**
     * History list in which null entries stand for date headers. When it is non-null, rebuildItems
     * uses it in preference to the search sets.
     */
    private List<DataPhonepad$CallsGroup> callsGroups;
    private boolean selectMode;
    private boolean historyReversed;
    private boolean showCallCount;
    private boolean phoneShowOrganization;
    private boolean phoneShowNumber;
    private boolean contactsShowOrganization;
    /**
     * Index of the row under the finger, or -1. onItemDown sets it, resetPressedItem clears it,
     * and every click handler reads it.
     */
    private int pressedItem = -1;
    /**
     * Index of the row being swiped, or -1 when no swipe is active. drawItem uses it to draw only
     * the background for that row in the list itself.
     */
    private int swipedItem = -1;
    /**
     * Which part of the pressed row was touched. onItemDown narrows it to ITEM unless an icon area
     * is active, and drawing uses it to repaint only the touched part.
     */
    private PhonepadListView$ItemArea touchArea = PhonepadListView$ItemArea.ITEM;
    /**
     * Scratch rectangle reused by rebuildItems, measureItemHeight, drawOverlay and drawItemView.
     * drawItemView hands it to drawItem, which shifts its edges, so every user sets all four edges
     * first.
     */
    private final Rect itemRect = new Rect();
    private ArrayList<Contact> contacts = new ArrayList<Contact>(8);
    /**
     * Index of the header pinned at the top by drawOverlay, or -1. drawItem skips that header in
     * place so it is not painted twice.
     */
    private int stickyItem = -1;
    /**
     * Number of contact results under each contact header type. rebuildItems fills it and
     * drawHeader shows it beside the header title.
     */
    private TreeMap<PhonepadListView$HeaderType, Integer> headerCounts = new TreeMap<PhonepadListView$HeaderType, Integer>();
    /**
     * Reusable output holder for ContactsHelper.match. drawItemContent reads its ranges right
     * after each successful match, before the next match overwrites them.
     */
    private ContactsHelper$SearchRanges searchRanges = new ContactsHelper$SearchRanges();
    /**
     * Maps a group's date to its date type plus a formatted date string. The key is the date of
     * the group that follows each header in callsGroups, and drawHeader looks it up the same way.
     */
    private HashMap<Long, Pair<TimeHelper$DateType, String>> dateHeaders = new HashMap<Long, Pair<TimeHelper$DateType, String>>();
    DataPhonepad$CallsGroup placeholderGroup = new DataPhonepad$CallsGroup(false);
    /**
     * Child views laid over the list. leftActionView shows the swipe action beside the swiped row,
     * swipeItemView carries the swiped row as it moves, and pressedItemView draws the pressed row
     * on top.
     */
    private PhonepadListView$ActionView leftActionView;
    private ScrollWindow$ItemView swipeItemView;
    private ScrollWindow$ItemView pressedItemView;

    /**
     * Adds the three overlay children once. They stay invisible until startSwipe or a press shows
     * them, and onLayout parks them at the top while they hold no row.
     */
    public PhonepadListView(Context context) {
        super(context);
        leftActionView = new PhonepadListView$ActionView(this, context);
        addView(leftActionView);

        swipeItemView = new ScrollWindow$ItemView(this, context);
        addView(swipeItemView);

        pressedItemView = new ScrollWindow$ItemView(this, context);
        addView(pressedItemView);

        leftActionView.setVisibility(INVISIBLE);
        swipeItemView.setVisibility(INVISIBLE);
        pressedItemView.setVisibility(INVISIBLE);
    }

    /**
     * Read by the popup dialog opened from handleItemClick. Holds the contact of the last
     * speed-dial or contact row whose menu was opened, or null for an empty speed-dial slot.
     */
    public static Contact getOptionsMenuContactData() {
        return optionsMenuContactData;
    }

    public static DataPhonepad$CallsGroup getOptionsMenuHistoryData() {
        return optionsMenuHistoryData;
    }

    /**
     * Rebuilds every row from whichever source updateItems left non-null: callsGroups first, then
     * the pair of search sets, otherwise speed dial. Display settings and text heights are
     * reloaded first because measureItemHeight depends on them. Date headers, the sticky header
     * and the icon cache are reset so nothing from the old rows is carried over. The w argument
     * only sizes wrapped values; the trailing filler row uses getHeight().
     */
    private void rebuildItems(int w, int h, boolean animation) {
        dateHeaders.clear();
        stickyItem = -1;
        clearBitmapCache();

        // Settings are copied into fields here so that measuring now and drawing later agree, even
        // if a setting changes before the next rebuild.
        phoneShowOrganization = Settings.isEnabled(Settings$Flag.PHONE_SHOW_ORGANIZATION);
        phoneShowNumber = Settings.isEnabled(Settings$Flag.PHONE_SHOW_PHONE_NUMBER);
        contactsShowOrganization = Settings.isEnabled(Settings$Flag.CONTACTS_SHOW_ORGANIZATION);
        contactsShowPhoneNumber = Settings.isEnabled(Settings$Flag.CONTACTS_SHOW_PHONE_NUMBER);
        contactsShowAvatar = Settings.isEnabled(Settings$Flag.CONTACTS_SHOW_AVATAR);

        itemHeight = Settings.getItemHeight();
        maxValueLines = Settings.getMaxValueLines();

        // Call counts are only shown when history is grouped, so the flag is forced off for the
        // NONE grouping.
        showCallCount = Settings.isEnabled(Settings$Flag.HISTORY_SHOW_COUNT_OF_CALLS) && Settings.getHistoryGroup() != Settings$HistoryGroup.NONE;
        historyReversed = Settings.isEnabled(Settings$Flag.HISTORY_REVERSE);

        // Index of the header that the following rows belong to. Each row stores it so
        // onPositionChanged can find the header to pin; -1 means no header has been added yet.
        int headerPosition = -1;

        {
            // A single capital X is measured, not real text, so every row gets the same line unit
            // whatever its content.
            DisplayUtils.measureText("X", itemRect, Settings$Font.LIST_TITLE, 0);
            titleTextHeight = itemRect.height();
            DisplayUtils.measureText("X", itemRect, Settings$Font.LIST_VALUE, 0);
            valueTextHeight = itemRect.height();
        }

        ArrayList<ScrollWindow$Item> items;

        // History mode: each null entry becomes a HISTORY_DATE header and each group a
        // HISTORY_CALLS row. In reversed history every row is inserted at index 0, so the list
        // ends up upside down. Those rows get -1 as header index, which matches onPositionChanged
        // not pinning headers in reversed mode.
        if (callsGroups != null) {
            final int groups = callsGroups.size();
            items = new ArrayList<ScrollWindow$Item>(groups + 1);
            if (groups != 0) {
                for (int j = 0; j < groups; ++j) {
                    DataPhonepad$CallsGroup g = callsGroups.get(j);
                    if (g == null) {
                        // a null entry marks a date header for the group that follows it
                        Long date = callsGroups.get(j + 1).getDate();
                        // Only date types ordered before THIS_MONTH get a formatted date string.
                        // The other types keep an empty string, so drawHeader shows only the
                        // type's title for them.
                        TimeHelper$DateType dt = TimeHelper.getDateType(date);
                        Pair<TimeHelper$DateType, String> info = Pair.create(dt,
                                (dt.ordinal() < TimeHelper$DateType.THIS_MONTH.ordinal()) ? TimeHelper.formatDate(date.longValue(), TimeHelper$DateLength.MEDIUM) : "");
                        // Example in reversed history with entries null, g1, g2: the header is
                        // inserted first, then g1 and g2 each go to index 0. The result is g2, g1,
                        // header, so drawHeader finds the header's group at index - 1 instead of
                        // index + 1.
                        headerPosition = items.size();
                        items.add(historyReversed ? 0 : items.size(), new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), PhonepadListView$HeaderType.HISTORY_DATE));
                        dateHeaders.put(date, info);
                    } else {
                        g.getDateLabel();
                        // Each row's height is computed here, once per build, so scrolling never
                        // re-measures. The last argument links the row to its date header, except
                        // in reversed history.
                        ScrollWindow$Item i = new ScrollWindow$Item(PhonepadListView$ItemType.HISTORY_CALLS, measureItemHeight(w, g.getContact(), g, null, null), g, true, historyReversed ? -1 : headerPosition);
                        items.add(historyReversed ? 0 : items.size(), i);
                    }
                }
            }
        } else if (t9CallResults != null && searchResults != null) {
            // Search mode, built top to bottom: matching calls under one HISTORY header, then
            // contact matches grouped by the field that matched, then the add-to-contacts and SMS
            // action rows.
            final int history = t9CallResults.size();
            items = new ArrayList<ScrollWindow$Item>(t9CallResults.size() + searchResults.size() + 10);
            if (history != 0) {
                headerPosition = items.size();
                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), PhonepadListView$HeaderType.HISTORY));
                for (Pair<ContactsHelper$SearchResult, DataPhonepad$CallsGroup> history_res : t9CallResults) {
                    history_res.second.getDateLabel();
                    ScrollWindow$Item i = new ScrollWindow$Item(PhonepadListView$ItemType.T9_CALL, measureItemHeight(w, history_res.second.getContact(), history_res.second, null, history_res.first), history_res, true, headerPosition);
                    items.add(items.size(), i);
                }
            }
            // Contact matches are left out in select mode, where only call groups can be toggled.
            // Consecutive results with the same header type share one header. A change of type
            // records the count of the run that just ended and opens a new header.
            if (!selectMode && searchResults.size() != 0) {
                headerPosition = items.size();
                int items_count = 0;
                PhonepadListView$HeaderType currentHeader = null;
                for (ContactsHelper$SearchResult contacts_res : searchResults) {
                    Contact$FieldType ft = contacts_res.getType();
                    PhonepadListView$HeaderType newHeader = null;
                    // EMAIL, IM and WEB matches all fall under CONTACTS_WEB; NAME and NICKNAME
                    // fall under CONTACTS_NAME.
                    switch (ft) {
                        case NAME:
                        case NICKNAME:
                            newHeader = PhonepadListView$HeaderType.CONTACTS_NAME;
                            break;
                        case ORGANIZATION:
                            newHeader = PhonepadListView$HeaderType.CONTACTS_ORGANIZATION;
                            break;
                        case EMAIL:
                            newHeader = PhonepadListView$HeaderType.CONTACTS_WEB;
                            break;
                        case PHONE:
                            newHeader = PhonepadListView$HeaderType.CONTACTS_PHONE;
                            break;
                        case ADDRESS:
                            newHeader = PhonepadListView$HeaderType.CONTACTS_ADDRESS;
                            break;
                        case NOTE:
                            newHeader = PhonepadListView$HeaderType.CONTACTS_NOTE;
                            break;
                        case IM:
                        case WEB:
                            newHeader = PhonepadListView$HeaderType.CONTACTS_WEB;
                            break;
                        default:
                            break;
                    }
                    // Example: result types NAME, NAME, PHONE give a CONTACTS_NAME header, two
                    // rows, a CONTACTS_PHONE header and one row. headerCounts gets 2 for names
                    // when the phone header opens, and 1 for phones after the loop.
                    if (currentHeader != newHeader) {
                        if (currentHeader != null && items_count != 0)
                            headerCounts.put(currentHeader, items_count);
                        currentHeader = newHeader;
                        headerPosition = items.size();
                        items.add(new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), currentHeader));
                        items_count = 0;
                    }
                    ScrollWindow$Item i = new ScrollWindow$Item(PhonepadListView$ItemType.T9_CONTACT, measureItemHeight(w, contacts_res.getContact(), null, null, contacts_res), contacts_res, true, headerPosition);
                    items.add(items.size(), i);
                    items_count++;
                }
                if (currentHeader != null && items_count != 0)
                    headerCounts.put(currentHeader, items_count);
            }
            // The two action rows are offered only outside select mode and when the contacts
            // database accepts writes. Both rows act on the raw query.
            if (!selectMode && DataDBContacts.getInstance().isWritable()) {
                // Action rows hold a title and one value line, so they get at least those two
                // heights plus spacing, and never less than the configured item height.
                final int ih = Math.max(itemHeight, titleTextHeight + valueTextHeight + DisplayUtils.padding / 2 + DisplayUtils.spacing * 2);
                headerPosition = items.size();
                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), PhonepadListView$HeaderType.ACTION));
                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.ADD_TO_CONTACTS, ih, null, true, headerPosition));
                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.SEND_SMS, ih, null, true, headerPosition));
            }
        } else {
            // Speed-dial mode, used when neither history nor search sets were provided. With a
            // query, the current slot and the slots whose shown number extends it are listed; with
            // no query, every assigned slot is listed.
            DataPhonepad$SpeedDial sd = DataManager.getPhonepad().getSpeedDial();
            items = new ArrayList<ScrollWindow$Item>(sd.getCount() + 3);

            String view_t9 = DataManager.getPhonepad().getQuery(false);
            int t9_number = DataManager.getPhonepad().getSpeedDial().getCurrentSlot();

            // The current slot gets a row when it is assigned. Slot 0 gets a row even when it is
            // not, and drawItemContent then shows a fixed title and the voicemail number for it.
            if (view_t9.length() != 0) {
                boolean found_grouping = false;
                if (sd.isAssigned(t9_number) || t9_number == 0) {
                    found_grouping = true;
                    headerPosition = items.size();
                    items.add(new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), PhonepadListView$HeaderType.SPEED_DIAL));
                    Pair contact_data = sd.getSlot(t9_number);
                    ScrollWindow$Item i = new ScrollWindow$Item(PhonepadListView$ItemType.SPEED_DIAL_CONTACT, measureItemHeight(w, contact_data == null ? null : (Contact) contact_data.first, null, contact_data, null), Integer.valueOf(t9_number), true, headerPosition);
                    items.add(items.size(), i);
                }
                if (t9_number >= 0) {
                    // The two loops list slots whose shown number, the stored slot plus one,
                    // begins with the current slot's shown number. Example: current slot 1, shown
                    // as 2. The first loop covers slots 19 to 28 (shown as 20 to 29), and the
                    // second covers 199 to 298 (shown as 200 to 299). The clamps keep the loops
                    // below slot 998 and slot 999 respectively.
                    int from = Math.min(998, (t9_number + 1) * 10 - 1);
                    int to = Math.min(998, (t9_number + 2) * 10 - 1);
                    for (int j = from; j < to; ++j) {
                        if (sd.isAssigned(j)) {
                            // The SPEED_DIAL header is added lazily before the first listed slot,
                            // so when nothing matches no header is added.
                            if (!found_grouping) {
                                found_grouping = true;
                                headerPosition = items.size();
                                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), PhonepadListView$HeaderType.SPEED_DIAL));
                            }
                            Pair contact_data = sd.getSlot(j);
                            ScrollWindow$Item i = new ScrollWindow$Item(PhonepadListView$ItemType.SPEED_DIAL_CONTACT, measureItemHeight(w, contact_data == null ? null : (Contact) contact_data.first, null, contact_data, null), Integer.valueOf(j), true, headerPosition);
                            items.add(items.size(), i);
                        }
                    }
                    from = Math.min(999, (t9_number + 1) * 100 - 1);
                    to = Math.min(999, (t9_number + 2) * 100 - 1);
                    for (int j = from; j < to; ++j) {
                        if (sd.isAssigned(j)) {
                            if (!found_grouping) {
                                found_grouping = true;
                                headerPosition = items.size();
                                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), PhonepadListView$HeaderType.SPEED_DIAL));
                            }
                            Pair contact_data = sd.getSlot(j);
                            ScrollWindow$Item i = new ScrollWindow$Item(PhonepadListView$ItemType.SPEED_DIAL_CONTACT, measureItemHeight(w, contact_data == null ? null : (Contact) contact_data.first, null, contact_data, null), Integer.valueOf(j), true, headerPosition);
                            items.add(items.size(), i);
                        }
                    }
                }
            } else if (view_t9.length() == 0 || t9_number == -1) {
                headerPosition = items.size();
                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), PhonepadListView$HeaderType.SPEED_DIAL));
                // With no query, all 999 slot positions are scanned. Slot 0 is always listed; any
                // other slot is listed only when assigned.
                for (int i = 0; i < 999; ++i) {
                    if (sd.isAssigned(i) || i == 0) {
                        Pair contact_data = sd.getSlot(i);
                        ScrollWindow$Item it = new ScrollWindow$Item(PhonepadListView$ItemType.SPEED_DIAL_CONTACT, measureItemHeight(w, contact_data == null ? null : (Contact) contact_data.first, null, contact_data, null), Integer.valueOf(i), true, headerPosition);
                        items.add(items.size(), it);
                    }
                }
            }
            // When the query names a slot that is not assigned, an ACTION header is added followed
            // by one row offering to assign it. The row height reserves a single title line.
            if (view_t9.length() != 0 && t9_number != -1 && !sd.isAssigned(t9_number)) {
                final int ih = Math.max(itemHeight, titleTextHeight + DisplayUtils.spacing * 2);
                headerPosition = items.size();
                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.HEADER, ResourcesManager.getHeight(2130838054).intValue(), PhonepadListView$HeaderType.ACTION));
                items.add(new ScrollWindow$Item(PhonepadListView$ItemType.SPEED_DIAL_CONTACT_NEW, ih, Integer.valueOf(t9_number), true, headerPosition));
            }
        }

        // Sums the row heights to size the trailing PANEL row. If the rows are shorter than the
        // view minus the panel, the filler extends them to the full view height; otherwise it is
        // exactly the panel height. Example: view 1000, panel 150 and rows of 600 give a filler of
        // 400; rows of 900 give 150.
        int ithv = 0;
        for (int j = 0; j < items.size(); ++j) {
            ithv += items.get(j).getHeight();
        }
        int panelHeight = LayoutPanel.getPanelHeight(true, false);
        if (ithv < getHeight() - panelHeight) {
            items.add(new ScrollWindow$Item(PhonepadListView$ItemType.PANEL, getHeight() - ithv, null, false, headerPosition));
        } else {
            items.add(new ScrollWindow$Item(PhonepadListView$ItemType.PANEL, panelHeight, null, false, headerPosition));
        }

        setItems(items, animation, false);
        setListPadding(0, LayoutPanel.getPanelHeight(false, false), 0);

        // On an animated rebuild the press highlight is dropped, because its index may now point
        // to another row. Reversed history is scrolled to the end, where the first entries of
        // callsGroups end up.
        if (animation) {
            resetPressedItem(false);
            if (historyReversed)
                scrollToPosition(getListHeight(), false);
        }
    }

    /**
     * Recycles every cached tinted icon through BitmapManager before emptying the map, so the next
     * draw creates fresh copies.
     */
    public static void clearBitmapCache() {
        Settings$Font primary_font = Settings$Font.LIST_TITLE;
        Settings$Font secondary_font = Settings$Font.LIST_VALUE;
        for (int i = 0; i < bitmapCache.size(); ++i) {
            BitmapManager.recycle(bitmapCache.valueAt(i));
        }
        bitmapCache.clear();
    }

    /**
     * When drawDirect is set, the raw resource is drawn unless the icon is selected and the
     * boolean resource checked here is true. Otherwise an unselected icon comes from the cache. A
     * selected icon, or one whose cached bitmap could not be created, is tinted at draw time with
     * the selected or normal color.
     */
    public static void drawCachedIcon(Canvas canvas, int resId, boolean selected, int anchor, int x, int y, boolean drawDirect) {
        Bitmap bmp = null;
        // Only unselected icons are cached, since they all use one tint color. The lookup and
        // creation happen even when drawDirect later bypasses the cached copy.
        if (!selected) {
            bmp = bitmapCache.get(resId);
            if (bmp == null) {
                bmp = BitmapManager.createBitmap(ResourcesManager.getWidth(resId).intValue(), ResourcesManager.getHeight(resId).intValue(), Bitmap.Config.ARGB_8888);
                if (bmp != null) {
                    Canvas brush = new Canvas(bmp);
                    DisplayUtils.drawTintedBitmap(brush, ResourcesManager.getColor(2131624089), ResourcesManager.getBitmap(resId), 0, 0, 0);
                    bitmapCache.put(resId, bmp);
                }
            }
        }
        if (drawDirect && (!selected || !ResourcesManager.getBoolean(2131296267))) {
            DisplayUtils.drawImage(canvas, resId, anchor, x, y);
        } else if (bmp != null && !selected) {
            DisplayUtils.drawBitmap(canvas, bmp, anchor, x, y);
        } else {
            DisplayUtils.drawTintedBitmap(canvas, ResourcesManager.getColor(selected ? 2131624093 : 2131624089), ResourcesManager.getBitmap(resId), anchor, x, y);
        }
    }

    /**
     * Same rule as drawCachedIcon, for a bitmap that is already loaded. It is drawn as is unless
     * it is selected and the boolean resource is true, in which case it is tinted; nothing is
     * cached.
     */
    public static void drawBitmapIcon(Canvas canvas, Bitmap icon, boolean selected, int anchor, int x, int y) {
        if (!selected || !ResourcesManager.getBoolean(2131296267)) {
            DisplayUtils.drawBitmap(canvas, icon, anchor, x, y);
        } else {
            DisplayUtils.drawTintedBitmap(canvas, ResourcesManager.getColor(selected ? 2131624093 : 2131624089), icon, anchor, x, y);
        }
    }

    /**
     * Draws a section header. The title comes from the header type stored as the row's data, and
     * an optional count or date goes on the right. Contact header counts appear only when there is
     * more than one contact result. Every contact header has a stored count, because rebuildItems
     * adds at least one row right after opening it.
     */
    private void drawHeader(Canvas canvas, Rect clip, int index) {
        String text = "";
        String additional = "";
        PhonepadListView$HeaderType type = (PhonepadListView$HeaderType) getListItem(index).getData();
        switch (type) {
            case ACTION:
                text = ActivityEvents.getString(2131231418);
                break;
            case HISTORY:
                text = ActivityEvents.getString(2131231420);
                // The HISTORY header counts the matching call groups directly, since they all sit
                // under this one header.
                if (t9CallResults.size() > 1)
                    additional = Integer.toString(t9CallResults.size());
                break;
            case CONTACTS_NAME:
                text = ActivityEvents.getString(2131230807);
                if (searchResults.size() > 1)
                    additional = Integer.toString(headerCounts.get(type).intValue());
                break;
            case CONTACTS_PHONE:
                text = ActivityEvents.getString(2131230810);
                if (searchResults.size() > 1)
                    additional = Integer.toString(headerCounts.get(type).intValue());
                break;
            case CONTACTS_ADDRESS:
                text = ActivityEvents.getString(2131230804);
                if (searchResults.size() > 1)
                    additional = Integer.toString(headerCounts.get(type).intValue());
                break;
            case CONTACTS_WEB:
                text = ActivityEvents.getString(2131230811);
                if (searchResults.size() > 1)
                    additional = Integer.toString(headerCounts.get(type).intValue());
                break;
            case CONTACTS_NOTE:
                text = ActivityEvents.getString(2131230808);
                if (searchResults.size() > 1)
                    additional = Integer.toString(headerCounts.get(type).intValue());
                break;
            case CONTACTS_ORGANIZATION:
                text = ActivityEvents.getString(2131230805);
                if (searchResults.size() > 1)
                    additional = Integer.toString(headerCounts.get(type).intValue());
                break;
            case SPEED_DIAL:
                text = ActivityEvents.getString(2131231020);
                break;
            // A date header reads its group from the neighbouring row: normally the next row, but
            // the previous row in reversed history, where the header sits below its groups. The
            // group's date keys dateHeaders, which gives the date type for the title and the
            // formatted date for the right-hand text.
            case HISTORY_DATE: {
                ScrollWindow$Item item = getListItem(historyReversed ? index - 1 : index + 1);
                DataPhonepad$CallsGroup grouped_calls = (DataPhonepad$CallsGroup) item.getData();
                Pair<TimeHelper$DateType, String> date_it = dateHeaders.get(grouped_calls.getDate());
                int res_id;
                if (date_it != null) {
                    switch (date_it.first) {
                        case THIS_MONTH:
                            res_id = 2131230932;
                            break;
                        case TODAY:
                            res_id = 2131230934;
                            break;
                        case MONDAY:
                            res_id = 2131230925;
                            break;
                        case THURSDAY:
                            res_id = 2131230933;
                            break;
                        case WEDNESDAY:
                            res_id = 2131230936;
                            break;
                        case TUESDAY:
                            res_id = 2131230935;
                            break;
                        case SUNDAY:
                            res_id = 2131230931;
                            break;
                        case SATURDAY:
                            res_id = 2131230929;
                            break;
                        case FRIDAY:
                            res_id = 2131230918;
                            break;
                        case YESTERDAY:
                            res_id = 2131230938;
                            break;
                        case PREV_MONTH:
                            res_id = 2131230928;
                            break;
                        case LONG_AGO:
                            res_id = 2131230922;
                            break;
                        default:
                            res_id = 2131230922;
                            break;
                    }
                } else {
                    res_id = 2131230922;
                }
                text = ActivityEvents.getString(res_id);
                additional = date_it.second;
                break;
            }
            default:
                break;
        }
        // The header background is stretched across the clip width. The title is inset by the
        // ScreenUtil.getScreenSize() value. The extra text keeps clear of the same right-hand
        // width that drawItemContent reserves on list rows.
        DisplayUtils.drawImageHorizontal(canvas, 2130838054, 0, (float) clip.left, (float) clip.top, clip.width());
        int padding = ScreenUtil.getScreenSize();
        DisplayUtils.drawText(canvas, text, clip.left + padding, clip.top, clip.right - DisplayUtils.padding, clip.bottom, 8, Settings$Font.SEPARATOR, 2131558468);
        if (additional != null)
            DisplayUtils.drawText(canvas, additional, clip.left + DisplayUtils.padding, clip.top, clip.right - ResourcesManager.getWidth(2130838101).intValue() - padding, clip.bottom, 9, Settings$Font.SEPARATOR, 2131558468);
    }

    /**
     * Paints one row into clip. restricted is true when this is the swiped row drawn outside
     * swipeItemView; then only the background is painted. system_call is true when drawing into
     * pressedItemView and, for enabled rows, becomes selected.
     */
    private void drawItem(Canvas canvas, Rect clip, int index, boolean restricted, boolean system_call) {
        ScrollWindow$Item item = getListItem(index);
        PhonepadListView$ItemType type = (PhonepadListView$ItemType) item.getType();
        // item_pressed means the whole row is pressed. When the press landed on an icon, area
        // holds that icon instead, so only the icon is repainted highlighted over the list's own
        // drawing.
        boolean selected = system_call && item.isEnabled();
        boolean item_pressed = !restricted && selected && touchArea == PhonepadListView$ItemArea.ITEM;
        PhonepadListView$ItemArea area = !item_pressed && selected ? touchArea : PhonepadListView$ItemArea.ITEM;
        if (type != PhonepadListView$ItemType.HEADER) {
            // The background is skipped for the swiped row inside swipeItemView itself, and
            // whenever only an icon press is being redrawn. It is stretched from a resource, and
            // rows taller than that resource are filled with a color below it.
            if (index != swipedItem || restricted) {
                if (area == PhonepadListView$ItemArea.ITEM) {
                    DisplayUtils.drawImageHorizontal(canvas, item_pressed ? 2130838039 : 2130838035, 0, (float) clip.left, (float) clip.top, clip.width());
                    int bh = ResourcesManager.getHeight(item_pressed ? 2130838039 : 2130838035);
                    if (clip.height() > bh) {
                        DisplayUtils.fillRect(canvas, item_pressed ? 2131624101 : 2131624097, clip.left, clip.top + bh, clip.right, clip.bottom);
                    }
                    // Separators start past the avatar column and use half the separator
                    // resource's height. One half is drawn at the bottom when the next row is not
                    // a header, the other half at the top when the previous row is not, so two
                    // neighbouring rows together show one full separator.
                    int offset = clip.left + ResourcesManager.getWidth(Settings.getAvatarResource()).intValue() + ScreenUtil.getScreenSize() * 2;
                    int separator_width = ResourcesManager.getHeight(2130838058).intValue() >> 1;
                    ScrollWindow$Item prev = getListItem(index - 1);
                    ScrollWindow$Item next = getListItem(index + 1);
                    if (next != null && next.getType() != PhonepadListView$ItemType.HEADER) {
                        DisplayUtils.drawImagePart(canvas, 2130838058, offset, clip.bottom - separator_width, clip.width(), separator_width, 0, 0, 0, separator_width);
                    }
                    if (prev != null && prev.getType() != PhonepadListView$ItemType.HEADER) {
                        DisplayUtils.drawImagePart(canvas, 2130838058, offset, clip.top, clip.width(), separator_width, 0, separator_width, 0, separator_width);
                    }
                }
            }
        } else {
            // The pinned header is left to drawOverlay so it is not painted twice.
            if (stickyItem != index) {
                drawHeader(canvas, clip, index);
            }
        }
        // A restricted row stops after its background, because its content is drawn in
        // swipeItemView.
        if (restricted)
            return;
        // The content is shifted in by the ScreenUtil.getScreenSize() value. Each case passes only
        // the data its row type carries. For speed-dial rows, the slot's stored pair supplies the
        // contact and a Long that drawItemContent uses to pick the phone field.
        clip.left += ScreenUtil.getScreenSize();
        switch (type) {
            case ADD_TO_CONTACTS:
                drawItemContent(canvas, selected, clip, null, null, null, null, null, type, area, index);
                break;
            case SEND_SMS:
                drawItemContent(canvas, selected, clip, null, null, null, null, null, type, area, index);
                break;
            case SPEED_DIAL_CONTACT_NEW:
                drawItemContent(canvas, selected, clip, null, null, null, null, (Integer) item.getData(), type, area, index);
                break;
            case SPEED_DIAL_CONTACT: {
                Integer speeddial_slot = (Integer) item.getData();
                Pair speed_dial_data = DataManager.getPhonepad().getSpeedDial().getSlot(speeddial_slot);
                drawItemContent(canvas, selected, clip, speed_dial_data != null ? (Contact) speed_dial_data.first : null, null, null,
                        speed_dial_data != null ? (Long) ((Pair) speed_dial_data.second).first : null, speeddial_slot, type, area, index);
                break;
            }
            case T9_CALL: {
                Pair history_search_data = (Pair) item.getData();
                drawItemContent(canvas, selected, clip, null, (ContactsHelper$SearchResult) history_search_data.first,
                        (DataPhonepad$CallsGroup) history_search_data.second, null, null, type, area, index);
                break;
            }
            case HISTORY_CALLS:
                drawItemContent(canvas, selected, clip, null, null, (DataPhonepad$CallsGroup) item.getData(), null, null, type, area, index);
                break;
            case T9_CONTACT:
                drawItemContent(canvas, selected, clip, null, (ContactsHelper$SearchResult) item.getData(), null, null, null, type, area, index);
                break;
            default:
                break;
        }
    }

    /**
     * Draws the icon for one value line at clip.left and then advances clip.left by the icon's
     * width, which is how drawSearchLines moves text right of the icon. A null field, a field type
     * with no favorites action, or a field without icon info draws nothing and leaves clip
     * unchanged.
     */
    private static void drawDataFieldIcon(Canvas canvas, Rect clip, boolean system_call, Contact contact, Contact$DataField contact_data) {
        if (contact_data != null) {
            DataFavorites$Action action = null;
            switch (contact_data.getType()) {
                case PHONE:
                    action = DataFavorites$Action.PHONE;
                    break;
                case EMAIL:
                    action = DataFavorites$Action.EMAIL;
                    break;
                case IM:
                    action = DataFavorites$Action.IM;
                    break;
                case WEB:
                    action = DataFavorites$Action.WEB;
                    break;
                case ADDRESS:
                    action = DataFavorites$Action.ADDRESS;
                    break;
                case NOTE:
                    action = DataFavorites$Action.NOTE;
                    break;
                case SIP:
                    action = DataFavorites$Action.SIP;
                    break;
                default:
                    break;
            }
            if (action != null) {
                Pair icon_info = DataHelper.getActionIcon(contact, action, contact.getFieldData(contact_data.getType(), contact_data.getIndex()));
                if (icon_info != null) {
                    Rect ref_it = new Rect();
                    DisplayUtils.measureTextBounds("X", ref_it, Settings$Font.LIST_VALUE);
                    int res_id = DataHelper.getIconResource((DataHelper$IconDataType) icon_info.second);
                    // The icon is placed half a capital-X height below the line top, using a fresh
                    // measurement of the value font.
                    drawCachedIcon(canvas, res_id, system_call, 8, clip.left, clip.top + (ref_it.height() >> 1), false);
                    clip.left += ResourcesManager.getWidth(res_id).intValue();
                }
            }
        }
    }

    /**
     * Moves view to left, top at once. When duration is non-zero, it plays a decelerating
     * translation that starts at the old position minus the new one and ends at zero, so the view
     * appears to slide. With a delay the animation is only attached and starts after its offset;
     * without one it starts immediately.
     */
    private void animateLayout(View view, int left, int top, int duration, int delay, Animation.AnimationListener listener) {
        int width = view.getWidth();
        int height = view.getHeight();
        if (duration != 0) {
            Animation animation = new TranslateAnimation(0, view.getLeft() - left, 0, 0.0F, 0, view.getTop() - top, 0, 0.0F);
            animation.setDuration(duration);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.setAnimationListener(listener);
            if (delay == 0) {
                view.startAnimation(animation);
            } else {
                animation.setStartOffset(delay);
                view.setAnimation(animation);
            }
        }
        view.layout(left, top, left + width, top + height);
    }

    /**
     * Settles the swiped row after the finger lifts. Returns the 150 ms the slide animations take,
     * or 0 when no swipe is active. The press highlight is cleared either way.
     */
    @Override
    public int finishSwipe(boolean delete, boolean left) {
        if (swipedItem != -1) {
            int la_width = leftActionView.getWidth();
            // For a delete: with left true, the row ends shifted left by the action view's width
            // and the action view sits flush against the right edge; with left false, the row
            // returns to zero and the action view moves just past the right edge. The action view
            // moves only when canSwipe allows that direction.
            if (delete) {
                if (canSwipe(delete)) {
                    animateLayout(leftActionView, left ? getWidth() - la_width : getWidth(), leftActionView.getTop(), 150, 0, null);
                    animateLayout(swipeItemView, left ? -la_width : 0, swipeItemView.getTop(), 150, 0, null);
                } else {
                    animateLayout(swipeItemView, left ? -la_width : 0, swipeItemView.getTop(), 150, 0, null);
                }
            } else {
                // For the other direction: with left true, the row shifts right by the action
                // view's width and the action view sits at x 0; with left false, the row returns
                // to zero and the action view moves to minus its width.
                if (canSwipe(delete)) {
                    animateLayout(leftActionView, left ? 0 : -la_width, leftActionView.getTop(), 150, 0, null);
                }
                animateLayout(swipeItemView, left ? la_width : 0, swipeItemView.getTop(), 150, 0, null);
            }
            resetPressedItem(false);
            return 150;
        }
        return 0;
    }

    @Override
    public int getSwipeThreshold(ScrollWindow$Item item, boolean small) {
        return Settings.getSwipeThreshold();
    }

    /**
     * Shows the pressed row again in pressedItemView; nothing happens unless onItemDown has
     * recorded a press.
     */
    @Override
    public void showPressedItem() {
        if (pressedItem != -1) {
            pressedItemView.setPressedItem(pressedItem, true, true);
        }
    }

    /**
     * Draws the pinned header over the list. When the row just below the current top row is
     * another header, the pinned header is pushed up by the amount they would overlap. Example:
     * pinned height 40 and the next header 25 px below the scroll position give an offset of -15.
     * While over-scrolled the offset stays 0.
     */
    @Override
    public void drawOverlay(Canvas canvas) {
        if (stickyItem != -1) {
            ScrollWindow$Item sticky_item = getListItem(stickyItem);
            if (sticky_item != null) {
                int offset = 0;
                if (!isOverScrolled()) {
                    ScrollWindow$Item first_item_below = getListItem(getPositionItem() + 1);
                    if (first_item_below != null && first_item_below.getType() == PhonepadListView$ItemType.HEADER) {
                        int clamped_sticky_item_pos = first_item_below.getTop() - getPosition();
                        offset = -Math.max(0, sticky_item.getHeight() - clamped_sticky_item_pos);
                    } else {
                        offset = 0;
                    }
                }
                itemRect.left = 0;
                itemRect.top = offset;
                itemRect.right = getWidth() - itemRect.left;
                itemRect.bottom = itemRect.top + sticky_item.getHeight();
                drawHeader(canvas, itemRect, stickyItem);
            }
        }
    }

    /**
     * Paints one row for a child view at its clamped on-screen position. A null item stands for
     * space outside the rows. Index -1 (above the first row) and getItemsCount() (below the last
     * row) also get half a separator on the edge facing the rows, drawn over a background fill.
     */
    @Override
    public void drawItemView(Canvas canvas, ScrollWindow$ItemView view, int clamped_pos, int index, int height) {
        itemRect.left = 0;
        itemRect.right = getWidth();
        itemRect.top = clamped_pos;
        itemRect.bottom = itemRect.top + height;
        ScrollWindow$Item item = getListItem(index);
        if (item == null) {
            DisplayUtils.fillImage(canvas, 2130838049, 0.0F, clamped_pos, getWidth(), height);
            if (getItemsCount() != 0) {
                int separator_thickness = ResourcesManager.getHeight(2130838053).intValue() / 2;
                if (index == -1) {
                    DisplayUtils.drawImagePart(canvas, 2130838053, itemRect.left, itemRect.bottom - separator_thickness, itemRect.width(), separator_thickness, 0, 0, 0, separator_thickness);
                } else if (index == getItemsCount()) {
                    DisplayUtils.drawImagePart(canvas, 2130838053, itemRect.left, itemRect.top, itemRect.width(), separator_thickness, 0, separator_thickness, 0, separator_thickness);
                }
            }
        } else {
            if (item != null) {
                // The row is restricted when it is the swiped row but this view is not
                // swipeItemView. It counts as pressed only when this view is pressedItemView.
                drawItem(canvas, itemRect, index, view != swipeItemView && swipedItem == index, view == pressedItemView);
            }
        }
    }

    /**
     * Builds the text lines for one row and draws the avatar, the right-hand marker and, for ITEM
     * presses, the lines via drawSearchLines. data_lines holds the title at 0, the organization or
     * null at 1, and value lines from 2 on. data_fields runs parallel to the value lines: field k
     * belongs to line k + 2, and drawSearchLines relies on this when placing icons.
     */
    public void drawItemContent(Canvas canvas, boolean selected, Rect clip, Contact contact_data, ContactsHelper$SearchResult result, DataPhonepad$CallsGroup group, Long contact_it_update_token, Integer speeddial_slot, PhonepadListView$ItemType type, PhonepadListView$ItemArea item_area, int index) {
        boolean item_pressed = selected && touchArea == PhonepadListView$ItemArea.ITEM;
        int mark_primary_index = -1;
        // A contact passed in directly, as speed-dial rows do, takes precedence over the contact
        // of the group or the search result.
        if (contact_data == null) {
            if (group != null)
                contact_data = group.getContact();
            else if (result != null)
                contact_data = result.getContact();
        }
        ArrayList<String> data_lines = new ArrayList<String>();
        ArrayList<Contact$DataField> data_fields = new ArrayList<Contact$DataField>();
        // set for number-only entries that still get an avatar
        boolean primary_history_line;
        // Each case fills the title, organization and value lines for its row type.
        switch (type) {
            case ADD_TO_CONTACTS:
            // The two action rows show the query, formatted as a number, on a value line whose
            // field is null, so no icon is drawn beside it.
            case SEND_SMS: {
                data_lines.add(ActivityEvents.getString(type == PhonepadListView$ItemType.SEND_SMS ? 2131230973 : 2131230976));
                data_lines.add(null);
                data_lines.add(ContactsHelper.formatNumber(searchQuery, true, null));
                data_fields.add(null);
                primary_history_line = false;
                break;
            }
            case SPEED_DIAL_CONTACT_NEW: {
                data_lines.add(ActivityEvents.getString(2131230794));
                data_lines.add(null);
                primary_history_line = false;
                break;
            }
            case SPEED_DIAL_CONTACT: {
                // A slot without a contact shows a fixed title and, when numbers are shown, the
                // voicemail number.
                if (contact_data == null) {
                    data_lines.add(ActivityEvents.getString(2131230793));
                    data_lines.add(null);
                    if (contactsShowPhoneNumber) {
                        data_lines.add(ContactsHelper.formatPhoneNumber(DataDBCalls.getVoicemailNumber(), null));
                        data_fields.add(null);
                    }
                    primary_history_line = true;
                    break;
                }
                String name = contact_data.getDisplayName(Settings.getNameFormat());
                data_lines.add(TextUtils.isEmpty(name) ? ActivityEvents.getString(2131230792) : name);
                data_lines.add(contactsShowOrganization ? contact_data.getOrganization(Settings.getNameFormat(), false) : null);
                if (contactsShowPhoneNumber) {
                    // The Long from the slot's stored pair selects which phone field of the
                    // contact is shown. If no field matches, the value line is left out.
                    Contact$DataFieldPhone default_phone = (Contact$DataFieldPhone) contact_data.findField(Contact$FieldType.PHONE, contact_it_update_token.longValue());
                    if (default_phone != null) {
                        String number = default_phone.getNumber();
                        data_lines.add(default_phone.hasLabel() ? number + " " + default_phone.getLabel() : number);
                        data_fields.add(default_phone);
                    }
                }
                primary_history_line = false;
                break;
            }
            case T9_CALL:
            case HISTORY_CALLS: {
                if (contact_data != null) {
                    String name = contact_data.getDisplayName(Settings.getNameFormat());
                    data_lines.add(TextUtils.isEmpty(name) ? ActivityEvents.getString(2131230792) : name);
                    data_lines.add(phoneShowOrganization ? contact_data.getOrganization(Settings.getNameFormat(), false) : null);
                    int update_token_num = group.getMainCall().getPhoneIndex();
                    if (phoneShowNumber || (result != null && (result.getType() == Contact$FieldType.PHONE && HashHelper.indexOf(result.getIndices(), update_token_num) != -1))) {
                        Contact$DataFieldPhone current_phone = (Contact$DataFieldPhone) contact_data.getField(Contact$FieldType.PHONE, update_token_num);
                        if (current_phone != null) {
                            mark_primary_index = (result == null || result.getType() != Contact$FieldType.PHONE) ? -1 : update_token_num;
                            String number = group.getMainCall().getFormattedNumber();
                            data_lines.add(current_phone.hasLabel() ? number + " " + current_phone.getLabel() : number);
                            data_fields.add(current_phone);
                        }
                    }
                    primary_history_line = false;
                } else {
                    // A call with no contact shows a fixed title and, where allowed, the number as
                    // a value line for private numbers; otherwise the number itself becomes the
                    // title.
                    if (DataDBCalls.isPrivateNumber(group.getNumber())) {
                        primary_history_line = true;
                        data_lines.add(ActivityEvents.getString(2131230793));
                        data_lines.add(null);
                        if (phoneShowNumber || (result != null && result.getType() == Contact$FieldType.PHONE)) {
                            data_lines.add(group.getMainCall().getFormattedNumber());
                            data_fields.add(null);
                        }
                    } else {
                        primary_history_line = false;
                        String number = group.getMainCall().getFormattedNumber();
                        data_lines.add(TextUtils.isEmpty(number) ? ActivityEvents.getString(2131230792) : number);
                        data_lines.add(null);
                    }
                }
                break;
            }
            // T9 contacts show a single value block: the first type in
            // ContactsListView.valueFields that the contact has. With a default entry, only that
            // entry is shown, and only when numbers are enabled or it is the matched type. Without
            // a default, every entry is listed when numbers are enabled and the type is not the
            // matched one.
            case T9_CONTACT: {
                String name = contact_data.getDisplayName(Settings.getNameFormat());
                data_lines.add(TextUtils.isEmpty(name) ? ActivityEvents.getString(2131230792) : name);
                data_lines.add(contactsShowOrganization ? contact_data.getOrganization(Settings.getNameFormat(), false) : null);
                primary_history_line = false;
                values_block_loop:
                for (Contact$FieldType scope : ContactsListView.valueFields) {
                    int item_values_count = contact_data.getFieldCount(scope);
                    if (item_values_count == 0) {
                        continue;
                    }
                    int item_default_index = scope == Contact$FieldType.PHONE ? contact_data.getDefaultPhoneIndex(Settings.getDefaultPhonePreference()) : contact_data.getDefaultIndex(scope);
                    if (item_default_index != -1) {
                        if (contactsShowPhoneNumber || scope == result.getType()) {
                            mark_primary_index = scope == result.getType() ? item_default_index : mark_primary_index;
                            Contact$DataField data = contact_data.getField(scope, item_default_index);
                            data_fields.add(data);
                            String data_str = contact_data.formatField(scope, data);
                            data_lines.add(data.hasLabel() ? data_str + " " + data.getLabel() : data_str);
                        }
                        break values_block_loop;
                    }
                    if (contactsShowPhoneNumber && scope != result.getType()) {
                        for (int i = 0; i < item_values_count; i++) {
                            Contact$DataField data = contact_data.getField(scope, i);
                            data_fields.add(data);
                            // Example with maxValueLines 3 and five entries: entries 0 and 1 are
                            // text, entry 2 becomes an ellipsis, and entries 3 and 4 are null
                            // lines. Their fields are still added, so their icons are drawn after
                            // the ellipsis. With exactly three entries, all three stay as text.
                            if (i >= maxValueLines) {
                                data_lines.add(null);
                            } else if (i == maxValueLines - 1 && item_values_count != maxValueLines) {
                                data_lines.add("\u2026");
                            } else {
                                String data_str = contact_data.formatField(scope, data);
                                if (data.hasLabel())
                                    data_str += " " + data.getLabel();
                                data_lines.add(data_str);
                            }
                        }
                    }
                    break values_block_loop;
                }
                break;
            }
            default:
                primary_history_line = false;
                break;
        }
        // One highlight slot per line, plus room for one appended line per matched index in the
        // search result. restricted_lines starts past the last slot, meaning no line wraps; only
        // multi-line field types lower it.
        int[][] selected_data_ranges = new int[(result != null ? result.getIndices().length : 0) + data_lines.size()][];
        for (int i = 0; i < selected_data_ranges.length; ++i) {
            selected_data_ranges[i] = null;
        }
        int restricted_lines = selected_data_ranges.length + 1;
        if (result != null) {
            switch (result.getType()) {
                case PHONE: {
                    if (contact_data != null) {
                        for (int phone_it : result.getIndices()) {
                            Contact$DataFieldPhone p = (Contact$DataFieldPhone) contact_data.getField(Contact$FieldType.PHONE, phone_it);
                            if (p == null)
                                continue;
                            String call_phone = group != null && phone_it == mark_primary_index ? group.getMainCall().getFormattedNumber() : p.getNumber();
                            String comment = p.getLabel();
                            boolean has_comment = p.hasLabel();
                            if (has_comment && ContactsHelper.match(true, ContactsHelper$FieldsGroup.OTHER, searchQuery, comment, true, searchRanges)) {
                                int[] comment_ranges = searchRanges.getRanges();
                                // Label ranges are shifted by the number's length plus one for the
                                // joining space. Example: number 12345 with a label match from 0
                                // to 2 becomes 6 to 8 in the joined line.
                                for (int i = 0; i < comment_ranges.length; ++i) {
                                    comment_ranges[i] += call_phone.length() + 1;
                                }
                                if (phone_it == mark_primary_index) {
                                    selected_data_ranges[2] = comment_ranges;
                                } else {
                                    selected_data_ranges[data_lines.size()] = comment_ranges;
                                    data_lines.add(call_phone + " " + comment);
                                    data_fields.add(p);
                                }
                            } else {
                                if (ContactsHelper.match(true, ContactsHelper$FieldsGroup.PHONE, searchQuery, call_phone, true, searchRanges)) {
                                    if (phone_it == mark_primary_index) {
                                        selected_data_ranges[2] = searchRanges.getRanges();
                                    } else {
                                        selected_data_ranges[data_lines.size()] = searchRanges.getRanges();
                                        data_lines.add(has_comment ? call_phone + " " + comment : call_phone);
                                        data_fields.add(p);
                                    }
                                }
                            }
                        }
                    } else if (primary_history_line) {
                        String primary_phone = group.getMainCall().getFormattedNumber();
                        if (ContactsHelper.match(true, ContactsHelper$FieldsGroup.PHONE, searchQuery, primary_phone, true, searchRanges)) {
                            selected_data_ranges[2] = searchRanges.getRanges();
                        }
                    } else if (ContactsHelper.match(true, ContactsHelper$FieldsGroup.PHONE, searchQuery, data_lines.get(0), true, searchRanges)) {
                        selected_data_ranges[0] = searchRanges.getRanges();
                    }
                    break;
                }
                case NAME: {
                    // For name and organization matches, the matched name or organization entry
                    // replaces the line, so the ranges apply to the text they were computed on. An
                    // index of -1 keeps the line already built.
                    if (result.getIndices()[0] != -1)
                        data_lines.set(0, ((Contact$DataFieldName) contact_data.getField(Contact$FieldType.NAME, result.getIndices()[0])).getName(Settings.getNameFormat()));
                    selected_data_ranges[0] = result.getRanges(0);
                    break;
                }
                case ORGANIZATION: {
                    if (result.getIndices()[0] != -1)
                        data_lines.set(1, contact_data.getValue(Contact$FieldType.ORGANIZATION, result.getIndices()[0]));
                    selected_data_ranges[1] = result.getRanges(0);
                    break;
                }
                default: {
                    boolean result_is_small = HashHelper.indexOfItem(ContactsListView.multilineFields, result.getType()) != -1;
                    restricted_lines = result_is_small ? data_lines.size() : restricted_lines;
                    int[] ranges = result.getIndices();
                    for (int i = 0; i < ranges.length; ++i) {
                        Contact$DataField data_field = contact_data.getField(result.getType(), ranges[i]);
                        if (data_field == null)
                            continue;
                        String data = contact_data.formatField(result.getType(), data_field);
                        if (ranges[i] == mark_primary_index) {
                            selected_data_ranges[2] = result.getRanges(i);
                            if (result_is_small)
                                restricted_lines = 2;
                        } else {
                            selected_data_ranges[data_lines.size()] = result.getRanges(i);
                            if (data_field.hasLabel())
                                data += " " + data_field.getLabel();
                            data_lines.add(data);
                            data_fields.add(data_field);
                        }
                    }
                    break;
                }
            }
        }
        // Call counts: when counting is on and the filtered count differs from the total, both are
        // shown; otherwise the total alone is shown when more than one call passed the filter.
        // Example: 3 filtered of 5 with counting on gives 3 and 5; 2 of 2 gives 2; 1 of 1 gives
        // nothing. With a filtered count of 0, the total is shown as the second counter only when
        // counting is on and the total exceeds one.
        boolean system_call = false;
        String date_label;
        String calls_group_str;
        String calls_system_str;
        if (group != null) {
            date_label = group.getDateLabel();
            int grouped_calls_size_all = group.getFilteredCount();
            int grouped_calls_size = group.getCount();
            if (grouped_calls_size_all != 0) {
                if (showCallCount && grouped_calls_size_all != grouped_calls_size) {
                    calls_group_str = Integer.toString(grouped_calls_size_all);
                    calls_system_str = Integer.toString(grouped_calls_size);
                } else if (grouped_calls_size_all > 1) {
                    calls_group_str = Integer.toString(grouped_calls_size);
                    calls_system_str = null;
                } else {
                    calls_group_str = null;
                    calls_system_str = null;
                }
            } else if (showCallCount && grouped_calls_size > 1) {
                calls_system_str = Integer.toString(grouped_calls_size);
                calls_group_str = null;
            } else {
                calls_group_str = null;
                calls_system_str = null;
            }
            // A group counts as an active call if any of its calls is active in the calls monitor.
            // That fixed image then replaces the avatar.
            for (int i = 0; i < group.getCount(); ++i) {
                Call grouped_call = group.getCall(i);
                system_call = DataManager.getCallsMonitor().isActive(grouped_call.getId());
                if (system_call) {
                    break;
                }
            }
        } else {
            system_call = false;
            calls_system_str = null;
            date_label = null;
            calls_group_str = null;
        }
        // The right inset is removed first. The avatar column then takes its own width plus the
        // same inset, or the plain list padding when avatars are off.
        final int padding_right = ScreenUtil.getScreenSize();
        clip.right -= padding_right;
        if (Settings.isEnabled(Settings$Flag.CONTACTS_SHOW_AVATAR)) {
            int avatar_size = ResourcesManager.getWidth(Settings.getAvatarResource());
            int avatar_cx = avatar_size / 2 + clip.left;
            clip.left = avatar_cx;
            int avatar_cy = clip.centerY();
            // The avatar is skipped when only the right icon is being redrawn. Rows with a
            // contact, private numbers and empty slots draw the loaded avatar or a default one.
            // The action rows draw a fixed image with their own icon. The row index goes with the
            // avatar request so onAvatarUpdated can invalidate this row.
            if (item_area != PhonepadListView$ItemArea.ICON_RIGHT) {
                if (system_call) {
                    DisplayUtils.drawImage(canvas, 2130837718, 12, avatar_cx, avatar_cy);
                } else if (type != PhonepadListView$ItemType.ADD_TO_CONTACTS && type != PhonepadListView$ItemType.SEND_SMS && (contact_data != null || primary_history_line)) {
                    Bitmap currentAvatar = DataContacts.getInstance().getAvatar(contact_data, this, Integer.valueOf(index), true);
                    Bitmap avatar = currentAvatar != null ? currentAvatar : DataContacts.getDefaultAvatar(contact_data != null && contact_data.isOrganization() ? DataContacts$DefaultAvatar.ORGANIZATION : DataContacts$DefaultAvatar.CONTACT);
                    // A default avatar is tinted only when the whole row is pressed and the
                    // boolean resource is set. A bitmap of another width is scaled into the avatar
                    // square. A press on the avatar itself adds a tinted overlay.
                    if (item_pressed && selected && currentAvatar == null && ResourcesManager.getBoolean(2131296267)) {
                        DisplayUtils.drawTintedBitmap(canvas, ResourcesManager.getColor(2131624093), avatar, 12, avatar_cx, avatar_cy);
                    } else if (avatar.getWidth() == avatar_size) {
                        DisplayUtils.drawBitmap(canvas, avatar, 12, avatar_cx, avatar_cy);
                    } else {
                        DisplayUtils.drawBitmapPart(canvas, avatar, avatar_cx - avatar_size / 2, avatar_cy - avatar_size / 2, avatar_size, avatar_size, 0, 0, avatar.getWidth(), avatar.getHeight(), null);
                    }
                    if (selected && touchArea == PhonepadListView$ItemArea.ICON_LEFT) {
                        DisplayUtils.drawTintedBitmap(canvas, ResourcesManager.getColor(2131624045), avatar, 12, avatar_cx, avatar_cy);
                    }
                } else {
                    DisplayUtils.drawImage(canvas, !item_pressed && selected ? 2130837895 : 2130837894, 12, avatar_cx, avatar_cy);
                    DataHelper.drawIcon(canvas, type == PhonepadListView$ItemType.SEND_SMS ? DataHelper$IconDataType.SMS : DataHelper$IconDataType.ADD_TO_CONTACTS, avatar_cx, avatar_cy, selected, true);
                }
            }
            clip.left += avatar_size / 2 + padding_right;
        } else {
            clip.left += DisplayUtils.listPadding;
        }
        // Speed-dial rows reserve room on the right for the slot number, shown one higher than the
        // stored slot; example: slot 0 shows 1 and slot 19 shows 20. Digit widths come from digit
        // images when the boolean resource read here is set, otherwise from a fixed dimension. The
        // badge is never narrower than the height of its background resource.
        if (speeddial_slot != null) {
            clip.right -= ResourcesManager.getWidth(2130838101).intValue();
            String slot = Integer.toString(speeddial_slot.intValue() + 1);
            int slot_cy = clip.centerY();
            int length = slot.length();
            int slot_width = length * (ResourcesManager.getBoolean(2131296270) ? ResourcesManager.getWidth(2130838321).intValue() : ResourcesManager.getDimension(2131427331))
                    + (ResourcesManager.getBoolean(2131296270) ? ResourcesManager.getDimension(2131427329) * 2 : 0);
            if (slot_width < ResourcesManager.getHeight(2130838259).intValue()) {
                slot_width = ResourcesManager.getHeight(2130838259);
            }
            int center_cx = clip.right - slot_width / 2;
            if (!ResourcesManager.getBoolean(2131296266)) {
                DisplayUtils.drawImageHorizontal(canvas, 2130838259, 12, (float) center_cx, (float) slot_cy, slot_width);
            }
            int w = 0;
            for (int i = 0; i < length; i++) {
                w += ResourcesManager.getBoolean(2131296270) ? ResourcesManager.getWidth(PhonepadHeader.getT9LetterDigitRes(slot.charAt(i))).intValue() : ResourcesManager.getDimension(2131427331);
            }
            // Digits are drawn only for ITEM presses. Each digit is clipped to its own width and
            // placed left to right around the badge centre. save and restore keep each clip from
            // affecting later drawing.
            if (item_area == PhonepadListView$ItemArea.ITEM) {
                for (int i = 0, s = 0; i < length; i++) {
                    int image_offset = center_cx - w / 2 + s;
                    int image_size = ResourcesManager.getBoolean(2131296270) ? ResourcesManager.getWidth(PhonepadHeader.getT9LetterDigitRes(slot.charAt(i))) : ResourcesManager.getDimension(2131427331);
                    canvas.save(2);
                    canvas.clipRect(image_offset, clip.top, image_offset + image_size, clip.bottom);
                    LayoutPhonepadT9.drawDigit(canvas, PhonepadHeader.getT9LetterDigitRes(slot.charAt(i)), false, selected && ResourcesManager.getBoolean(2131296266), 8, image_offset, slot_cy);
                    s += image_size;
                    canvas.restore();
                }
            }
            clip.right -= slot_width;
        } else if (group != null && selectMode) {
            // In select mode, history rows show a selected or unselected marker on the right,
            // except when only the left icon is being redrawn.
            boolean favorite = DataManager.getPhonepad().isSelected(group);
            if (item_area != PhonepadListView$ItemArea.ICON_LEFT) {
                DisplayUtils.drawImage(canvas, favorite ? 2130837986 : 2130837985, 9, clip.right, clip.centerY());
            }
            clip.right -= ResourcesManager.getWidth(2130837986).intValue() + DisplayUtils.padding;
        } else {
            clip.right -= ResourcesManager.getWidth(2130838101).intValue();
        }
        // Text is drawn only for whole-row presses; an icon press repaints just that icon over the
        // list's own rendering.
        if (item_area == PhonepadListView$ItemArea.ITEM) {
            drawSearchLines(canvas, clip, item_pressed, contact_data, group, data_lines, selected_data_ranges, data_fields, restricted_lines, date_label, calls_group_str, calls_system_str);
        }
    }

    /**
     * Starts a swipe only outside select mode, on contact, call and speed-dial slot rows, and only
     * when at least one direction resolves to an action. The action view and swipeItemView are
     * laid over the row at its on-screen top. The row is then invalidated so the list redraws it
     * as background only.
     */
    @Override
    public boolean startSwipe(int item) {
        ScrollWindow$Item pressed_item = getListItem(item);
        PhonepadListView$ItemType type = pressed_item == null ? null : (PhonepadListView$ItemType) pressed_item.getType();
        if (!selectMode && (type == PhonepadListView$ItemType.T9_CONTACT || type == PhonepadListView$ItemType.T9_CALL || type == PhonepadListView$ItemType.HISTORY_CALLS || type == PhonepadListView$ItemType.SPEED_DIAL_CONTACT) && (resolveSwipeAction(item, true) != Settings$SwipeAction.NONE || resolveSwipeAction(item, false) != Settings$SwipeAction.NONE)) {
            swipedItem = item;
            int pressed_item_clamped_top = pressed_item.getTop() - getPosition();
            leftActionView.layout(0, pressed_item_clamped_top, leftActionView.getSwipeLimit(), pressed_item.getHeight() + pressed_item_clamped_top);
            leftActionView.setVisibility(VISIBLE);
            swipeItemView.setItem(swipedItem);
            swipeItemView.layout(0, pressed_item_clamped_top, getWidth(), pressed_item.getHeight() + pressed_item_clamped_top);
            swipeItemView.setVisibility(VISIBLE);
            invalidateItem(swipedItem);
            return true;
        }
        return false;
    }

    /**
     * Long presses use the history long-click action on call rows and the contacts one on other
     * rows. force_opposite is set, so a long press on the avatar shows the quick contact.
     */
    @Override
    public boolean onLongPress(int x, int y) {
        ScrollWindow$Item pressed_item = getListItem(pressedItem);
        if (pressed_item == null)
            return false;
        boolean call_mode = pressed_item.getType() == PhonepadListView$ItemType.HISTORY_CALLS || pressed_item.getType() == PhonepadListView$ItemType.T9_CALL;
        return handleItemClick(call_mode ? Settings.getHistoryLongClickAction() : Settings.getContactsLongClickAction(), true, Settings$CallConfirmation.LONG_PRESS);
    }

    /**
     * Records the pressed row and the touched area, unless a scroll is in progress or the row is
     * disabled. In select mode the click is handled right here on touch down, using the history
     * click action.
     */
    @Override
    public boolean onItemDown(int direction, int x, int y) {
        if (isScrolling())
            return false;
        ScrollWindow$Item pressed_item = getListItem(direction);
        if (pressed_item != null && pressed_item.isEnabled()) {
            pressedItem = direction;
            int icon_padding = ResourcesManager.getWidth(2130837894);
            // The right area is the row's last icon-width and the left area its first item-height.
            // Example: width 1080 and an icon width of 96 put x from 984 on in the right area. The
            // right area counts only in select mode, and the left only outside it with avatars
            // shown; any other touch is treated as ITEM.
            touchArea = x >= getWidth() - icon_padding ? PhonepadListView$ItemArea.ICON_RIGHT : x <= Settings.getItemHeight() ? PhonepadListView$ItemArea.ICON_LEFT : PhonepadListView$ItemArea.ITEM;
            switch (touchArea) {
                case ICON_RIGHT: {
                    if (!selectMode) {
                        touchArea = PhonepadListView$ItemArea.ITEM;
                    }
                    break;
                }
                case ICON_LEFT: {
                    if (!selectMode && Settings.isEnabled(Settings$Flag.CONTACTS_SHOW_AVATAR)) {
                        break;
                    }
                    touchArea = PhonepadListView$ItemArea.ITEM;
                    break;
                }
                default:
                    break;
            }
            if (selectMode) {
                handleItemClick(Settings.getHistoryClickAction(), false, Settings$CallConfirmation.SINGLE_TAP);
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps pressedItemView aligned with its row as the list scrolls, then picks the header to
     * pin: the top row if it is a header, otherwise the header index stored on it. Reversed
     * history skips this, since its rows carry -1 as header index. The old and new pinned headers
     * are both invalidated so each is redrawn in the right place.
     */
    @Override
    public void onPositionChanged() {
        {
            ScrollWindow$Item item = getListItem(pressedItemView.getItem());
            if (item != null) {
                int item_clamped_top = item.getTop() - getPosition();
                pressedItemView.layout(0, item_clamped_top, getWidth(), item.getHeight() + item_clamped_top);
            }
        }
        if (!historyReversed) {
            int topItem = -1;
            int position = getPosition();
            int topItemIndex = getItemIndexAt(position);
            if (position >= 0 && topItemIndex < getItemsCount()) {
                ScrollWindow$Item topItemHeader = getListItem(topItemIndex);
                if (topItemHeader != null) {
                    topItemIndex = topItemHeader.getType() == PhonepadListView$ItemType.HEADER ? topItemIndex : topItemHeader.getHeaderIndex();
                    topItem = getListItem(topItemIndex) == null ? -1 : topItemIndex;
                }
            }
            if (topItem != stickyItem) {
                if (stickyItem != -1) {
                    invalidateItem(stickyItem);
                }
                if (topItem != -1) {
                    invalidateItem(topItem);
                }
                stickyItem = topItem;
            }
        }
        super.onPositionChanged();
    }

    /**
     * Moves the overlays with the finger. A positive offset slides the non-delete action in from
     * the left, a negative one the delete action in from the right, each stopping once fully
     * shown. Example: action width 200 and offset 80 put its left edge at -120. When that
     * direction has no action, the action view is parked off to the left.
     */
    @Override
    public void onSwipeOffset(int offset) {
        if (swipedItem != -1) {
            if (offset != 0 && canSwipe(offset < 0)) {
                if (offset > 0) {
                    leftActionView.setSwipeAction(resolveSwipeAction(swipedItem, false));
                    leftActionView.offsetLeftAndRight((offset > leftActionView.getWidth() ? 0 : offset - leftActionView.getWidth()) - leftActionView.getLeft());
                } else {
                    leftActionView.setSwipeAction(resolveSwipeAction(swipedItem, true));
                    leftActionView.offsetLeftAndRight((-offset > leftActionView.getWidth() ? -leftActionView.getWidth() : offset) + getWidth() - leftActionView.getLeft());
                }
            } else {
                leftActionView.offsetLeftAndRight(-leftActionView.getWidth() - leftActionView.getLeft());
            }
            // offsetLeftAndRight takes a delta, so the current left is subtracted to land exactly
            // on the requested offset. Only the band of the swiped row is invalidated.
            swipeItemView.offsetLeftAndRight(offset - swipeItemView.getLeft());
            pressedItemView.offsetLeftAndRight(offset - pressedItemView.getLeft());
            invalidate(0, swipeItemView.getTop(), getWidth(), swipeItemView.getBottom());
        }
    }

    /**
     * Chooses the history or contacts action for call rows and other rows, using the double-click
     * variant on a double tap together with the matching call confirmation.
     */
    @Override
    public boolean onItemClick(boolean doubleTap) {
        ScrollWindow$Item pressed_item = getListItem(pressedItem);
        if (pressed_item == null)
            return false;
        boolean call_mode = pressed_item.getType() == PhonepadListView$ItemType.T9_CALL || pressed_item.getType() == PhonepadListView$ItemType.HISTORY_CALLS;
        return handleItemClick(call_mode ? doubleTap ? Settings.getHistoryDoubleClickAction() : Settings.getHistoryClickAction() : doubleTap ? Settings.getContactsDoubleClickAction() : Settings.getContactsClickAction(), false, doubleTap ? Settings$CallConfirmation.DOUBLE_TAP : Settings$CallConfirmation.SINGLE_TAP);
    }

    @Override
    public long getSwipeResistance(int direction, int offset, int overall) {
        return 0L;
    }

    @Override
    public void onScrollBy(int dx, int dy) {

    }

    /**
     * Requests a row's avatar as it comes into view when avatars are shown. The row index is the
     * token that onAvatarUpdated later invalidates. Rows without a contact request nothing.
     */
    @Override
    public void onItemVisible(int index) {
        if (!Settings.isEnabled(Settings$Flag.CONTACTS_SHOW_AVATAR))
            return;

        ScrollWindow$Item item = getListItem(index);
        if (item == null)
            return;

        Contact contact_data = null;
        PhonepadListView$ItemType type = (PhonepadListView$ItemType) item.getType();
        Pair speed_dial_data;
        switch (type) {
            case T9_CONTACT:
                contact_data = ((ContactsHelper$SearchResult) item.getData()).getContact();
                break;
            case T9_CALL:
                contact_data = ((DataPhonepad$CallsGroup) ((Pair) item.getData()).second).getContact();
                break;
            case HISTORY_CALLS:
                contact_data = ((DataPhonepad$CallsGroup) item.getData()).getContact();
                break;
            case SPEED_DIAL_CONTACT:
                speed_dial_data = DataManager.getPhonepad().getSpeedDial().getSlot((Integer) item.getData());
                contact_data = speed_dial_data != null ? ((Contact) speed_dial_data.first) : null;
                break;
            default:
                return;
        }
        if (contact_data != null) {
            DataContacts.getInstance().getAvatar(contact_data, this, Integer.valueOf(index), false);
        }
    }

    /**
     * Swipes are blocked when the press began on the right icon, which onItemDown only keeps in
     * select mode.
     */
    @Override
    public boolean isSwipeAllowed() {
        return touchArea != PhonepadListView$ItemArea.ICON_RIGHT;
    }

    /**
     * Uses the row held by swipeItemView, so the answer is only meaningful after startSwipe has
     * set it.
     */
    @Override
    public boolean canSwipe(boolean delete) {
        return resolveSwipeAction(swipeItemView.getItem(), delete) != Settings$SwipeAction.NONE;
    }

    @Override
    public void onTouchCancel() {
        resetPressedItem(true);
    }

    @Override
    public void onSwipeAction(boolean delete) {
        int swiped_item_index = swipeItemView.getItem();
        ScrollWindow$Item swiped_item = getListItem(swiped_item_index);
        PhonepadListView$ItemType swiped_item_type = (PhonepadListView$ItemType) swiped_item.getType();
        // Runs the resolved swipe action. The call, message and MAKE_ACTION branches pass
        // performItemAction the action read from settings; the resolved action only picks the
        // branch.
        Settings$SwipeAction settings_action = swiped_item_type == PhonepadListView$ItemType.T9_CALL || swiped_item_type == PhonepadListView$ItemType.HISTORY_CALLS ? (delete ? Settings.getHistorySwipeLeftAction() : Settings.getHistorySwipeRightAction()) : (delete ? Settings.getContactsSwipeLeftAction() : Settings.getContactsSwipeRightAction());
        Settings$SwipeAction resolved_action = resolveSwipeAction(swiped_item_index, delete);
        switch (resolved_action) {
            case DELETE_CALL: {
                removeCalls(swiped_item);
                break;
            }
            case OPEN_CONTACT: {
                openContact(swiped_item);
                break;
            }
            case OPEN_HISTORY: {
                openHistory(swiped_item);
                break;
            }
            case MAKE_CALL:
            case MAKE_CALL_SIM:
            case MAKE_CALL_SIM1:
            case MAKE_CALL_SIM2:
            case MAKE_CALL_SIM3:
            case MAKE_ACTION:
            case SEND_MESSAGE:
                performItemAction(null, settings_action, swiped_item, Settings$CallConfirmation.SWIPE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScrollStart() {

    }

    /**
     * Clears all sources, then sets at most one: nothing in the speed-dial view, the calls list
     * for an empty query, or both search sets otherwise. It then rebuilds at the current size.
     */
    public void updateItems(boolean animation) {
        searchResults = null;
        searchQuery = "";
        callsGroups = null;
        t9CallResults = null;
        selectMode = DataManager.getPhonepad().isSelectMode();
        //Update items
        if (DataManager.getPhonepad().getViewType() != DataPhonepad$ViewType.SPEED_DIAL) {
            searchQuery = new String(DataManager.getPhonepad().getQuery(false));
            if (searchQuery.length() == 0) {
                callsGroups = DataManager.getPhonepad().getCallsGroups();
            } else {
                searchResults = DataManager.getPhonepad().getContactResults();
                t9CallResults = DataManager.getPhonepad().getCallResults();
            }
        }
        rebuildItems(getWidth(), getHeight(), animation);
    }

    /**
     * Invalidates the swiped row before clearing swipedItem, so the list repaints it with content.
     * Then stops the overlay animations, hides the overlays and clears the press.
     */
    @Override
    public void onSwipeEnd() {
        if (swipedItem != -1) {
            invalidateItem(swipedItem);
            swipedItem = -1;
            leftActionView.clearAnimation();
            swipeItemView.clearAnimation();
            swipeItemView.setVisibility(INVISIBLE);
            leftActionView.setVisibility(INVISIBLE);
            resetPressedItem(false);
        }
    }

    @Override
    public boolean isDoubleClickEnabled() {
        return Settings.getHistoryDoubleClickAction() != Settings$ListItemAction.NONE || Settings.getContactsDoubleClickAction() != Settings$ListItemAction.NONE;
    }

    /**
     * Reversed history is kept scrolled to its end whenever the list reports new items.
     */
    @Override
    public void onItemsChanged() {
        super.onItemsChanged();
        if (historyReversed)
            scrollToPosition(getListHeight(), false);
    }

    @Override
    protected void onDetachedFromWindow() {
        resetPressedItem(false);
        super.onDetachedFromWindow();
    }

    /**
     * Overlay views that hold no row are parked at the top, at the full width and configured item
     * height, before they are first used.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int w = r - l;
        if (w != 0) {
            final int ih = Settings.getItemHeight();
            if (pressedItemView.getItem() == -1) {
                pressedItemView.layout(0, 0, w, ih);
            }
            if (swipeItemView.getItem() == -1) {
                swipeItemView.layout(0, 0, w, ih);
            }
        }
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * Row heights depend on the width and the filler row on the height, so any size change
     * rebuilds the rows without animation.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        rebuildItems(w, h, false);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onRefresh() {
        DataManager.getPhonepad().reload(false, true);
    }

    @Override
    protected void onScrollStop() {

    }

    /**
     * The token is the row index passed with the avatar request in drawItemContent or
     * onItemVisible.
     */
    @Override
    public void onAvatarUpdated(Object obj) {
        invalidateItem(((Integer) obj).intValue());
    }

    /**
     * Tinted icons are dropped whenever the activity pauses or resumes, so the next draw creates
     * them again.
     */
    @Override
    public void onActivityStateChanged(boolean resumed) {
        super.onActivityStateChanged(resumed);
        clearBitmapCache();
    }

    /**
     * Estimates a row's height by counting the value lines drawItemContent will produce, plus
     * measured heights for wrapped values. The row grows past itemHeight only when they do not
     * fit. The counts mirror drawItemContent: a default entry gives one line, otherwise each entry
     * counts, up to maxValueLines.
     */
    private int measureItemHeight(int w, Contact contact_data, DataPhonepad$CallsGroup deep_path_calls_group, Pair<Contact, Pair<Long, String>> speed_dial_data, ContactsHelper$SearchResult search_result) {
        int count = 0;
        int it_height = 0;
        // The organization line counts when it was the match, or when it is shown and not empty.
        // Calls follow the phone setting and other rows the contacts setting.
        boolean draw_company = (contact_data != null) && ((search_result != null && search_result.getType() == Contact$FieldType.ORGANIZATION) || ((deep_path_calls_group != null ? phoneShowOrganization : contactsShowOrganization) && !TextUtils.isEmpty(contact_data.getOrganization(Settings.getNameFormat(), false))));
        // With no search result, only a shown number can add a line. Speed-dial rows follow the
        // contacts setting, calls the phone setting.
        if (search_result == null) {
            if (speed_dial_data != null ? contactsShowPhoneNumber : phoneShowNumber) {
                count = 1;
            }
        } else {
            if (contact_data != null) {
                Contact$FieldType scope = search_result.getType();
                switch (scope) {
                    case NAME:
                    case ORGANIZATION: {
                        if (deep_path_calls_group != null) {
                            if (phoneShowNumber) {
                                count = 1;
                            }
                        } else {
                            if (contactsShowPhoneNumber) {
                                for (Contact$FieldType type : ContactsListView.valueFields) {
                                    int size = contact_data.getFieldCount(type);
                                    if (size == 0)
                                        continue;
                                    count = size > 1 && (type == Contact$FieldType.PHONE ? contact_data.getDefaultPhoneIndex(Settings.getDefaultPhonePreference()) : contact_data.getDefaultIndex(type)) != -1 ? 1 : size;
                                    break;
                                }
                                count = Math.min(count, maxValueLines);
                            }
                        }
                        break;
                    }
                    // Each matched phone is one line, plus one more for the main call's phone or
                    // the default phone when it is shown and not already matched. Example: two
                    // matched phones that exclude the default give three lines.
                    case PHONE: {
                        count = search_result.getIndices().length;
                        if (deep_path_calls_group != null) {
                            if (phoneShowNumber && HashHelper.indexOf(search_result.getIndices(), deep_path_calls_group.getMainCall().getPhoneIndex()) == -1) {
                                count += 1;
                            }
                        } else {
                            if (contactsShowPhoneNumber) {
                                int def = contact_data.getDefaultPhoneIndex(Settings.getDefaultPhonePreference());
                                count += def != -1 && HashHelper.indexOf(search_result.getIndices(), def) == -1 ? 1 : 0;
                            }
                        }
                        break;
                    }
                    // Other matches first count the contact's phones, or failing that its first
                    // value type. Then single-line field types add one line per match, while
                    // multi-line types go through the measuring loop below.
                    default: {
                        if (deep_path_calls_group != null) {
                            if (phoneShowNumber) {
                                count = 1;
                            }
                        } else {
                            int size = contact_data.getFieldCount(Contact$FieldType.PHONE);
                            if (size == 0) {
                                for (Contact$FieldType type : ContactsListView.valueFields) {
                                    int type_size = contact_data.getFieldCount(type);
                                    if (type_size == 0)
                                        continue;
                                    if (type == scope) {
                                        int default_index = contact_data.getDefaultIndex(scope);
                                        if (default_index != -1 && HashHelper.indexOf(search_result.getIndices(), default_index) == -1) {
                                            count = 1;
                                        }
                                    } else {
                                        count = type_size > 1 && contact_data.getDefaultIndex(type) != -1 ? 1 : type_size;
                                        count = Math.min(count, maxValueLines);
                                    }
                                    break;
                                }
                            } else {
                                count = size > 1 && contact_data.getDefaultPhoneIndex(Settings.getDefaultPhonePreference()) != -1 ? 1 : size;
                                count = Math.min(count, maxValueLines);
                            }
                        }
                        if (HashHelper.indexOfItem(ContactsListView.multilineFields, scope) == -1) {
                            count += search_result.getIndices().length;
                            break;
                        }
                        // multi-line values are measured with the width they will get
                        int this_height = itemHeight;
                        int data_start_x = 0;
                        // Text starts after the avatar column or the list padding and ends before
                        // the right-hand marker, which is the selection marker for select-mode
                        // history rows. Each value wraps but is capped at four value lines, the
                        // same cap drawSearchLines applies.
                        data_start_x += contactsShowAvatar ? itemHeight + (DisplayUtils.spacing + DisplayUtils.padding) / 2 : DisplayUtils.listPadding;
                        int data_end_x = w;
                        if (selectMode && deep_path_calls_group != null) {
                            data_end_x -= ResourcesManager.getWidth(2130837986).intValue();
                        } else {
                            data_end_x -= ResourcesManager.getWidth(2130838101).intValue();
                        }
                        int[] selections = search_result.getIndices();
                        for (int selection : selections) {
                            String data = contact_data.getValue(scope, selection);
                            itemRect.set(data_start_x, 0, data_end_x, this_height);
                            DisplayUtils.measureText(data, itemRect, Settings$Font.LIST_VALUE, 32);
                            it_height += Math.min(valueTextHeight * 4, itemRect.height());
                        }
                        break;
                    }
                }
            }
        }
        // Example: itemHeight 100, padding 16, title 30, value 20, no organization and two value
        // lines. Free space is 54, the lines need 48, and 54 - 48 - 16 = -10, so the row is 110.
        // With one line the result is positive and the row stays 100.
        int free_space = itemHeight - DisplayUtils.padding - titleTextHeight - (draw_company ? valueTextHeight : 0);
        int lines_height = count != 0 ? count * valueTextHeight + DisplayUtils.padding / 2 : 0;
        return Math.max(itemHeight, itemHeight - Math.min(0, free_space - lines_height - it_height - DisplayUtils.padding));
    }

    /**
     * With cancelPressedItemCheck set, nothing happens unless a row is pressed; without it the
     * overlay is always cleared. In both cases the flag is passed on to pressedItemView.
     */
    private void resetPressedItem(boolean cancelPressedItemCheck) {
        if (pressedItem != -1 || !cancelPressedItemCheck) {
            pressedItemView.setPressedItem(pressedItemView.getItem(), false, cancelPressedItemCheck);
            pressedItem = -1;
        }
    }

    /**
     * Deletes every call of a call row's group; other row types are ignored.
     */
    private void removeCalls(ScrollWindow$Item item) {
        switch ((PhonepadListView$ItemType) item.getType()) {
            case T9_CALL: {
                DataHelper.deleteCalls(((DataPhonepad$CallsGroup) ((Pair) item.getData()).second).getCallIds());
                break;
            }
            case HISTORY_CALLS: {
                DataHelper.deleteCalls(((DataPhonepad$CallsGroup) item.getData()).getCallIds());
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the history of the group's main call for either kind of call row.
     */
    private void openHistory(ScrollWindow$Item item) {
        switch ((PhonepadListView$ItemType) item.getType()) {
            case T9_CALL: {
                Pair history_data = (Pair) item.getData();
                DataManager.openHistory(getContext(), ((DataPhonepad$CallsGroup) history_data.second).getMainCall(), false);
                break;
            }
            case HISTORY_CALLS: {
                DataPhonepad$CallsGroup history_data = (DataPhonepad$CallsGroup) item.getData();
                DataManager.openHistory(getContext(), history_data.getMainCall(), false);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Turns the configured swipe action into the one that applies to this row. Call-type actions
     * become MAKE_ACTION when a call matched on a value field other than phone. For contact
     * matches outside phones, the contact's first value type decides, and the result is
     * OPEN_CONTACT when the contact has no value field.
     */
    private Settings$SwipeAction resolveSwipeAction(int item, boolean delete) {
        ScrollWindow$Item swiped_item = getListItem(item);
        PhonepadListView$ItemType swiped_item_type = (PhonepadListView$ItemType) swiped_item.getType();
        final Settings$SwipeAction settings_action;

        switch (swiped_item_type) {
            case HISTORY_CALLS:
            case T9_CALL: {
                settings_action = delete ? Settings.getHistorySwipeLeftAction() : Settings.getHistorySwipeRightAction();
                break;
            }
            default: {
                settings_action = delete ? Settings.getContactsSwipeLeftAction() : Settings.getContactsSwipeRightAction();
                break;
            }
        }

        Settings$SwipeAction resolved_action = settings_action;
        switch (settings_action) {
            case MAKE_CALL:
            case MAKE_CALL_SIM:
            case MAKE_CALL_SIM1:
            case MAKE_CALL_SIM2:
            case MAKE_CALL_SIM3:
            case SEND_MESSAGE: {
                switch (swiped_item_type) {
                    case T9_CALL: {
                        Pair history_data = (Pair) swiped_item.getData();
                        ContactsHelper$SearchResult search_result = (ContactsHelper$SearchResult) history_data.first;
                        resolved_action = search_result.getType() != Contact$FieldType.PHONE
                                && HashHelper.indexOfItem(ContactsListView.valueFields, search_result.getType()) != -1
                                ? Settings$SwipeAction.MAKE_ACTION : resolved_action;
                        break;
                    }
                    case T9_CONTACT: {
                        ContactsHelper$SearchResult search_result = (ContactsHelper$SearchResult) swiped_item.getData();
                        if (search_result.getType() != Contact$FieldType.PHONE) {
                            Contact contact_data = search_result.getContact();
                            resolved_action = Settings$SwipeAction.OPEN_CONTACT;
                            loop:
                            for (Contact$FieldType scope : ContactsListView.valueFields) {
                                int item_values_count = contact_data.getFieldCount(scope);
                                if (item_values_count == 0)
                                    continue loop;
                                // A matched value-field type always gives MAKE_ACTION. Otherwise
                                // the configured action is kept only when the contact's first
                                // value type is PHONE.
                                resolved_action = HashHelper.indexOfItem(ContactsListView.valueFields, search_result.getType()) == -1
                                        ? scope != Contact$FieldType.PHONE ? Settings$SwipeAction.MAKE_ACTION : settings_action
                                        : Settings$SwipeAction.MAKE_ACTION;
                                break loop;
                            }
                        }
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            // OPEN_CONTACT falls back to OPEN_HISTORY for calls without a contact, and to NONE for
            // empty speed-dial slots, which is what blocks swiping on them.
            case OPEN_CONTACT: {
                switch ((PhonepadListView$ItemType) swiped_item.getType()) {
                    case T9_CALL: {
                        Pair history_data = (Pair) swiped_item.getData();
                        resolved_action = ((DataPhonepad$CallsGroup) history_data.second).getContact() == null ? Settings$SwipeAction.OPEN_HISTORY : resolved_action;
                        break;
                    }
                    case HISTORY_CALLS: {
                        DataPhonepad$CallsGroup history_data = (DataPhonepad$CallsGroup) swiped_item.getData();
                        resolved_action = history_data.getContact() == null ? Settings$SwipeAction.OPEN_HISTORY : resolved_action;
                        break;
                    }
                    case SPEED_DIAL_CONTACT: {
                        Pair speed_dial_data = DataManager.getPhonepad().getSpeedDial().getSlot((Integer) swiped_item.getData());
                        resolved_action = speed_dial_data == null || speed_dial_data.first == null ? Settings$SwipeAction.NONE : resolved_action;
                        break;
                    }
                    default:
                        break;
                }
                break;
            }
            default:
                break;
        }
        return resolved_action;
    }

    /**
     * Passes the row's contact, main call and search result to XPhoneActivity.performAction.
     * Callers in this class pass one action and null for the other: list_item_action for clicks,
     * swipe_action for swipes.
     */
    private void performItemAction(Settings$ListItemAction list_item_action, Settings$SwipeAction swipe_action, ScrollWindow$Item pressed_item, Settings$CallConfirmation call_confirmation) {
        switch ((PhonepadListView$ItemType) pressed_item.getType()) {
            case T9_CONTACT: {
                ContactsHelper$SearchResult search_result = (ContactsHelper$SearchResult) pressed_item.getData();
                ((XPhoneActivity) getContext()).performAction(search_result.getContact(), null, search_result, list_item_action, swipe_action, call_confirmation);
                break;
            }
            case T9_CALL: {
                Pair history_data = (Pair) pressed_item.getData();
                DataPhonepad$CallsGroup history_calls_group = (DataPhonepad$CallsGroup) history_data.second;
                ((XPhoneActivity) getContext()).performAction(history_calls_group.getContact(), history_calls_group.getMainCall(), (ContactsHelper$SearchResult) history_data.first, list_item_action, swipe_action, call_confirmation);
                break;
            }
            case HISTORY_CALLS: {
                DataPhonepad$CallsGroup history_data = (DataPhonepad$CallsGroup) pressed_item.getData();
                LogUtil.debug("sb", history_data.getNumber());
                ((XPhoneActivity) getContext()).performAction(history_data.getContact(), history_data.getMainCall(), null, list_item_action, swipe_action, call_confirmation);
                break;
            }
            case SPEED_DIAL_CONTACT: {
                Pair speed_dial_data = DataManager.getPhonepad().getSpeedDial().getSlot((Integer) pressed_item.getData());
                ((XPhoneActivity) getContext()).performAction(speed_dial_data == null ? null : (Contact) speed_dial_data.first, null, null, list_item_action, swipe_action, call_confirmation);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Opens the row's contact, or the history entry for a call without one; an empty speed-dial
     * slot does nothing.
     */
    private void openContact(ScrollWindow$Item item) {
        switch ((PhonepadListView$ItemType) item.getType()) {
            case T9_CALL: {
                Pair search_result = (Pair) item.getData();
                DataPhonepad$CallsGroup calls_group = (DataPhonepad$CallsGroup) search_result.second;
                if (calls_group.getContact() == null) {
                    DataManager.openHistory(getContext(), calls_group.getMainCall(), false);
                } else {
                    DataManager.openContact(getContext(), calls_group.getContact(), null, false);
                }
                break;
            }
            case HISTORY_CALLS: {
                DataPhonepad$CallsGroup info = (DataPhonepad$CallsGroup) item.getData();
                if (info.getContact() == null) {
                    DataManager.openHistory(getContext(), info.getMainCall(), false);
                } else {
                    DataManager.openContact(getContext(), info.getContact(), null, false);
                }
                break;
            }
            case T9_CONTACT: {
                ContactsHelper$SearchResult search_result = (ContactsHelper$SearchResult) item.getData();
                DataManager.openContact(getContext(), search_result.getContact(), null, false);
                break;
            }
            case SPEED_DIAL_CONTACT: {
                Pair contact_data = DataManager.getPhonepad().getSpeedDial().getSlot((Integer) item.getData());
                if (contact_data != null) {
                    DataManager.openContact(getContext(), (Contact) contact_data.first, null, false);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Handles a tap, double tap or long press on pressedItem and returns whether it was handled.
     * The new-slot row stores its slot and opens a contact picker; the add and SMS rows act on the
     * query. A touch on the avatar opens or adds the contact, or shows the quick contact on a long
     * press. Otherwise select mode toggles selection and returns false, NONE returns true without
     * acting, and other actions are dispatched.
     */
    private boolean handleItemClick(Settings$ListItemAction general_on_click_behaviour, boolean force_opposite, Settings$CallConfirmation call_confirmation) {
        ScrollWindow$Item pressed_item = getListItem(pressedItem);
        if (pressed_item == null)
            return false;
        invalidateItem(pressedItem);
        // The chosen slot is made the current one before the picker opens.
        if (pressed_item.getType() == PhonepadListView$ItemType.SPEED_DIAL_CONTACT_NEW) {
            Integer position = ((Integer) pressed_item.getData());
            DataManager.getPhonepad().getSpeedDial().setCurrentSlot(position.intValue());
            DataHelper.pickContact((XPhoneActivity) getContext(), 8);
        } else {
            if (touchArea == PhonepadListView$ItemArea.ICON_LEFT) {
                performHapticFeedback(0);
                switch ((PhonepadListView$ItemType) pressed_item.getType()) {
                    case T9_CONTACT: {
                        ContactsHelper$SearchResult search_result = ((ContactsHelper$SearchResult) pressed_item.getData());
                        if (touchArea == PhonepadListView$ItemArea.ICON_LEFT && force_opposite && search_result.getContact() != null) {
                            ContactsListView.showQuickContact(this, pressed_item, search_result.getContact());
                        } else {
                            DataManager.openContact(getContext(), search_result.getContact(), null, false);
                        }
                        break;
                    }
                    case T9_CALL: {
                        Pair history_data = (Pair) pressed_item.getData();
                        DataPhonepad$CallsGroup calls_group = (DataPhonepad$CallsGroup) history_data.second;
                        String number = calls_group.getNumber();
                        // A call without a contact opens its history when the number is private,
                        // and adds the number to contacts otherwise.
                        if (calls_group.getContact() == null) {
                            if (DataDBCalls.isPrivateNumber(number)) {
                                DataManager.openHistory(getContext(), calls_group.getMainCall(), false);
                            } else {
                                DataManager.addToContacts(getContext(), number, false);
                            }
                        } else {
                            if (touchArea == PhonepadListView$ItemArea.ICON_LEFT && force_opposite) {
                                ContactsListView.showQuickContact(this, pressed_item, calls_group.getContact());
                            } else {
                                DataManager.openContact(getContext(), calls_group.getContact(), null, false);
                            }
                        }
                        break;
                    }
                    case HISTORY_CALLS: {
                        DataPhonepad$CallsGroup history_data = (DataPhonepad$CallsGroup) pressed_item.getData();
                        if (history_data.getContact() == null) {
                            if (DataDBCalls.isPrivateNumber(history_data.getNumber())) {
                                DataManager.openHistory(getContext(), history_data.getMainCall(), false);
                            } else {
                                DataManager.addToContacts(getContext(), history_data.getNumber(), false);
                            }
                        } else {
                            if (touchArea == PhonepadListView$ItemArea.ICON_LEFT && force_opposite) {
                                ContactsListView.showQuickContact(this, pressed_item, history_data.getContact());
                            } else {
                                DataManager.openContact(getContext(), history_data.getContact(), null, false);
                            }
                        }
                        break;
                    }
                    case SPEED_DIAL_CONTACT: {
                        Integer position = (Integer) pressed_item.getData();
                        Pair contact_data = DataManager.getPhonepad().getSpeedDial().getSlot(position);
                        if (contact_data != null) {
                            if (touchArea == PhonepadListView$ItemArea.ICON_LEFT && force_opposite && contact_data.first != null) {
                                ContactsListView.showQuickContact(this, pressed_item, (Contact) contact_data.first);
                            } else {
                                DataManager.openContact(getContext(), (Contact) contact_data.first, null, false);
                            }
                        }
                        break;
                    }
                    case ADD_TO_CONTACTS:
                        DataManager.addToContacts(getContext(), searchQuery, false);
                        break;
                    case SEND_SMS:
                        DataHelper.sendSms(getContext(), searchQuery);
                        break;
                    default:
                        break;
                }
            } else if (pressed_item.getType() == PhonepadListView$ItemType.ADD_TO_CONTACTS) {
                // Outside the avatar area the two action rows ignore the configured click action
                // and always act on the query.
                DataManager.addToContacts(getContext(), searchQuery, false);
            } else if (pressed_item.getType() == PhonepadListView$ItemType.SEND_SMS) {
                DataHelper.sendSms(getContext(), searchQuery);
            } else {
                if (general_on_click_behaviour == Settings$ListItemAction.NONE) {
                    return true;
                } else if (selectMode) {
                    // In select mode only call rows change, toggling their selection in the phone
                    // pad data.
                    switch ((PhonepadListView$ItemType) pressed_item.getType()) {
                        case HISTORY_CALLS: {
                            DataPhonepad$CallsGroup history_data = (DataPhonepad$CallsGroup) pressed_item.getData();
                            DataManager.getPhonepad().toggleSelected(history_data);
                            break;
                        }
                        case T9_CALL: {
                            Pair history_data = (Pair) pressed_item.getData();
                            DataManager.getPhonepad().toggleSelected((DataPhonepad$CallsGroup) history_data.second);
                            break;
                        }
                        default:
                            break;
                    }
                    return false;
                } else {
                    switch (general_on_click_behaviour) {
                        case MAKE_CALL:
                        case MAKE_CALL_SIM:
                        case MAKE_CALL_SIM1:
                        case MAKE_CALL_SIM2:
                        case MAKE_CALL_SIM3:
                        case SEND_MESSAGE: {
                            performItemAction(general_on_click_behaviour, null, pressed_item, call_confirmation);
                            break;
                        }
                        case OPEN_HISTORY: {
                            openHistory(pressed_item);
                            break;
                        }
                        case OPEN_CONTACT: {
                            openContact(pressed_item);
                            break;
                        }
                        case OPEN_POPUP_MENU: {
                            switch ((PhonepadListView$ItemType) pressed_item.getType()) {
                                case HISTORY_CALLS: {
                                    // Each popup case stores the row's data in a static field
                                    // before requesting its dialog, so the dialog can read it
                                    // through the getters. The speed-dial case also makes its slot
                                    // the current one.
                                    optionsMenuHistoryData = (DataPhonepad$CallsGroup) pressed_item.getData();
                                    ((XPhoneActivity) getContext()).showDialog(31);
                                    break;
                                }
                                case T9_CALL: {
                                    optionsMenuHistoryData = (DataPhonepad$CallsGroup) ((Pair) pressed_item.getData()).second;
                                    ((XPhoneActivity) getContext()).showDialog(31);
                                    break;
                                }
                                case SPEED_DIAL_CONTACT: {
                                    Integer position = (Integer) pressed_item.getData();
                                    Pair contact_data = DataManager.getPhonepad().getSpeedDial().getSlot(position);
                                    optionsMenuContactData = contact_data != null ? (Contact) contact_data.first : null;
                                    DataManager.getPhonepad().getSpeedDial().setCurrentSlot(position.intValue());
                                    ((XPhoneActivity) getContext()).showDialog(35);
                                    break;
                                }
                                case T9_CONTACT: {
                                    ContactsHelper$SearchResult search_result = (ContactsHelper$SearchResult) pressed_item.getData();
                                    optionsMenuContactData = search_result.getContact();
                                    ((XPhoneActivity) getContext()).showDialog(32);
                                    break;
                                }
                                default:
                                    break;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Lays out and draws a row's text lines with their field icons, the call decorations and the
     * highlighted matches. Lines from restricted_start_at on wrap and are capped at four value
     * lines; empty or null lines take no space. system_call receives drawItemContent's
     * item_pressed and selects pressed colors; group_str receives the date label.
     */
    public void drawSearchLines(Canvas canvas, Rect clip, boolean system_call, Contact contact, DataPhonepad$CallsGroup group, ArrayList<String> lines, int[][] highlights, ArrayList<Contact$DataField> fields, int restricted_start_at, String group_str, String calls_group_str, String calls_system_str) {
        Settings$Font primary_font = Settings$Font.LIST_TITLE;
        Settings$Font secondary_font = Settings$Font.LIST_VALUE;
        int primary_color = system_call ? 2131558474 : 2131558471;
        int secondary_color = system_call ? 2131558460 : 2131558456;
        int lines_count = lines.size();
        int valid_line_counter = 0;
        int drawn_line_counter = 0;
        int total_height = clip.height();
        int[] line_height = new int[lines_count];
        Rect drawRect = new Rect();
        // First pass: measures each non-empty line and subtracts its height from the clip height,
        // leaving total_height as the spare space to share out.
        for (int i = 0; i < lines_count; ++i) {
            String line = lines.get(i);
            if (!TextUtils.isEmpty(line)) {
                drawRect.set(clip);
                DisplayUtils.measureText(line, drawRect, i == 0 ? primary_font : secondary_font, i >= restricted_start_at ? 32 : 0);
                line_height[i] = i >= restricted_start_at ? Math.min(valueTextHeight * 4, drawRect.height()) : drawRect.height();
                total_height -= line_height[i];
                valid_line_counter++;
            } else {
                line_height[i] = 0;
            }
        }
        if (valid_line_counter == 0)
            return;
        for (int i = 0; i < lines_count; ++i) {
            if (line_height[i] == 0)
                continue;
            int line_cy = clip.top;
            int mark_right_padding;
            switch (valid_line_counter) {
                case 1: { //Make line centered if it's a single line
                    line_cy += total_height >> 1;
                    break;
                }
                default: {
                    mark_right_padding = DisplayUtils.padding / 2;
                    int margin = (total_height - mark_right_padding) / 2;
                    switch (drawn_line_counter) {
                        case 0: { //Draw first line, align to the top
                            line_cy += margin;
                            break;
                        }
                        default: { //Draw the following lines below the previous ones
                            if (i <= 1 && valid_line_counter != 2) {
                                mark_right_padding = 0;
                            }
                            line_cy += margin + mark_right_padding;
                            for (int j = 0; j < i; j++) {
                                line_cy += line_height[j];
                            }
                            break;
                        }
                    }
                    break;
                }
            }
            drawRect.set(clip.left, line_cy, clip.right, line_cy + line_height[i]);
            // Value lines get their field icon first. An ellipsis line also draws the icons of the
            // null lines after it, side by side, since those lines take no space of their own.
            if (i >= 2) {
                if (TextUtils.equals(lines.get(i), "\u2026")) {
                    for (int j = i; j < lines_count && (j == i || lines.get(j) == null); j++) {
                        drawDataFieldIcon(canvas, drawRect, system_call, contact, fields.get(j - 2));
                    }
                } else {
                    drawDataFieldIcon(canvas, drawRect, system_call, contact, fields.get(i - 2));
                }
            }
            // Call rows add decorations: the call type icon, SIM icon and count badge on the title
            // line, each taking room from the right, plus the date label. A single line is
            // positioned as if a title and value pair were centred in the clip.
            if (group != null) {
                boolean single_line = valid_line_counter == 1;
                int group_offset = clip.top + (clip.height() - titleTextHeight - valueTextHeight - DisplayUtils.padding / 2) / 2;
                int calls_group_cy = single_line ? group_offset + titleTextHeight / 2 : drawRect.centerY();
                int data_cy = single_line ? clip.bottom - valueTextHeight - DisplayUtils.padding / 2 : drawRect.top;

                Call primary_call = group.getMainCall();
                if (i == 0) {
                    int res_id;
                    // The icon is chosen by the main call's numeric type, with alternatives for
                    // blocked and voicemail calls.
                    switch (primary_call.getType()) {
                        case 2:
                        case 4:
                            res_id = primary_call.isBlocked() ? 2130837994 : 2130837997;
                            break;
                        case 3:
                            res_id = 2130837996;
                            break;
                        default:
                            res_id = primary_call.isVoicemail() ? 2130837998 : 2130837995;
                            break;
                    }
                    drawCachedIcon(canvas, res_id, system_call, 9, drawRect.right, calls_group_cy, true);
                    drawRect.right -= ResourcesManager.getWidth(res_id).intValue() + DisplayUtils.padding;

                    // A SIM icon is added only with dual SIM enabled, a recognised SIM id and that
                    // SIM's icon set visible; a null bitmap takes no width.
                    if (DataDualSIM.isEnabled()) {
                        boolean sim1 = DataDualSIM.isSim1(primary_call.getSimId());
                        boolean sim2 = DataDualSIM.isSim2(primary_call.getSimId());
                        boolean sim3 = DataDualSIM.isSim3(primary_call.getSimId());
                        String sim_name = sim1 ? DataDualSIM.getSim1Name() : sim2 ? DataDualSIM.getSim2Name() : sim3 ? DataDualSIM.getSim3Name() : null;
                        if (sim_name != null) {
                            boolean show_it = sim1 ? DataDualSIM.isSim1IconVisible() : sim2 ? DataDualSIM.isSim2IconVisible() : DataDualSIM.isSim3IconVisible();
                            if (show_it) {
                                Bitmap bitmap = DataDualSIM.getSimIcon(sim1 ? DataDualSIM$SIM.SIM1 : sim2 ? DataDualSIM$SIM.SIM2 : DataDualSIM$SIM.SIM3);
                                drawBitmapIcon(canvas, bitmap, system_call, 9, drawRect.right, calls_group_cy);
                                drawRect.right -= bitmap == null ? 0 : bitmap.getWidth();
                            }
                        }
                    }

                    boolean draw_calls_group = !TextUtils.isEmpty(calls_group_str);
                    boolean draw_calls_system = !TextUtils.isEmpty(calls_system_str);

                    // Count badges are cut from a background resource divided into thirds each
                    // way: caps come from the outer thirds and the middles stretch to the text
                    // width. The first count uses the top row of pieces, the second the middle
                    // row, and two counts are joined by a double-width piece from the bottom row.
                    if (draw_calls_group || draw_calls_system) {
                        int start = drawRect.right - DisplayUtils.padding / 2;
                        int bkgph = ResourcesManager.getHeight(2130837987).intValue() / 3;
                        int bkgpw = ResourcesManager.getWidth(2130837987).intValue() / 3;
                        int bkgpw21 = ResourcesManager.getWidth(2130837987).intValue() / 2;
                        // The counter font size is set on the shared paint to three quarters of
                        // one badge slice's height, so it scales with the resource.
                        Settings.getPaint(Settings$Font.LIST_COUNTER).setTextSize(bkgph * 0.75F);
                        int top = calls_group_cy - bkgph / 2;
                        int left;
                        if (draw_calls_group && draw_calls_system) {
                            int calls_group_text_width = DisplayUtils.getTextWidth(calls_group_str, Settings$Font.LIST_COUNTER);
                            int calls_subgroup_text_width = DisplayUtils.getTextWidth(calls_system_str, Settings$Font.LIST_COUNTER);
                            left = start - (calls_group_text_width + calls_subgroup_text_width + bkgpw * 4);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left, top, bkgpw, bkgph, 0, 0, bkgpw, bkgph);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left + bkgpw, top, calls_group_text_width, bkgph, bkgpw, 0, bkgpw, bkgph);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left + bkgpw + calls_group_text_width, top, bkgpw * 2, bkgph, bkgpw21 - bkgpw, bkgph * 2, bkgpw * 2, bkgph);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left + bkgpw + calls_group_text_width + bkgpw * 2, top, calls_subgroup_text_width, bkgph, bkgpw, bkgph, bkgpw, bkgph);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left + bkgpw + calls_group_text_width + bkgpw * 2 + calls_subgroup_text_width, top, bkgpw, bkgph, bkgpw * 2, bkgph, bkgpw, bkgph);
                            DisplayUtils.drawText(canvas, calls_group_str, left, top, bkgpw * 2 + left + calls_group_text_width, top + bkgph, 12, Settings$Font.LIST_COUNTER, system_call ? 2131558474 : 2131558471);
                            DisplayUtils.drawText(canvas, calls_system_str, bkgpw * 2 + left + calls_group_text_width, top, bkgpw * 4 + left + calls_group_text_width + calls_subgroup_text_width, top + bkgph, 12, Settings$Font.LIST_COUNTER, system_call ? 2131558474 : 2131558471);
                        } else if (draw_calls_group) {
                            int calls_group_text_width = DisplayUtils.getTextWidth(calls_group_str, Settings$Font.LIST_COUNTER);
                            left = start - (bkgpw * 2 + calls_group_text_width);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left, top, bkgpw, bkgph, 0, 0, bkgpw, bkgph);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left + bkgpw, top, calls_group_text_width, bkgph, bkgpw, 0, bkgpw, bkgph);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left + bkgpw + calls_group_text_width, top, bkgpw, bkgph, bkgpw * 2, 0, bkgpw, bkgph);
                            DisplayUtils.drawText(canvas, calls_group_str, left, top, bkgpw * 2 + left + calls_group_text_width, top + bkgph, 12, Settings$Font.LIST_COUNTER, system_call ? 2131558474 : 2131558471);
                        } else {
                            int calls_subgroup_text_width = DisplayUtils.getTextWidth(calls_system_str, Settings$Font.LIST_COUNTER);
                            left = start - (bkgpw * 2 + calls_subgroup_text_width);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left, top, bkgpw, bkgph, 0, bkgph, bkgpw, bkgph);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left + bkgpw, top, calls_subgroup_text_width, bkgph, bkgpw, bkgph, bkgpw, bkgph);
                            DisplayUtils.drawImagePart(canvas, 2130837987, left + bkgpw + calls_subgroup_text_width, top, bkgpw, bkgph, bkgpw * 2, bkgph, bkgpw, bkgph);
                            DisplayUtils.drawText(canvas, calls_system_str, left, top, bkgpw * 2 + left + calls_subgroup_text_width, top + bkgph, 12, Settings$Font.LIST_COUNTER, system_call ? 2131558474 : 2131558471);
                        }
                        // The text area ends half a padding left of the badge.
                        drawRect.right = left - DisplayUtils.padding / 2;
                    }
                }
                boolean draw_group_label = !TextUtils.isEmpty(group_str);
                // The date label goes on the third line, on the second line when there are exactly
                // two, or on the only line. The text area then keeps whichever right-hand
                // reservation is larger, the label's or the icons'.
                boolean draw_group_label_condition = single_line || (i == 2) || (i == 1 && valid_line_counter == 2);
                if (draw_group_label && draw_group_label_condition) {
                    int text_width = DisplayUtils.drawText(canvas, group_str, drawRect.left, data_cy, clip.right, data_cy + valueTextHeight, 13, secondary_font, primary_color);
                    text_width += DisplayUtils.padding / 2;
                    drawRect.right = clip.right - Math.max(text_width, clip.right - drawRect.right);
                }
                if (single_line && i == 0) {
                    clip.right = drawRect.right;
                }
            }

            Settings$Font font = i == 0 ? primary_font : secondary_font;
            CharSequence draw_str = lines.get(i);
            boolean transliterate = true;
            // Highlight ranges are flat pairs of start and end character offsets. When shortening
            // applies, the line becomes an ellipsis plus a tail of the text, and the pairs are
            // rebased onto that new string.
            if (highlights[i] != null) {
                int[] highlight_ranges = highlights[i];
                int range_count = highlight_ranges.length >> 1;
                boolean failed = false;
                try {
                    // shorten lines whose highlighted part would not be visible
                    if (i < restricted_start_at) {
                        // The usable width leaves room for one ellipsis. i0 and i1 become the
                        // earliest start and the latest end over all ranges.
                        DisplayUtils.measureText("\u2026", textMeasureRect, font, 0);
                        int measured_width = Math.max(0, drawRect.width() - textMeasureRect.width());
                        int i0 = highlight_ranges[0];
                        int i1 = highlight_ranges[1];
                        for (int j = 1; j < range_count; ++j) {
                            if (highlight_ranges[j * 2] < i0)
                                i0 = highlight_ranges[j * 2];
                            i1 = highlight_ranges[j * 2 + 1] > i1 ? highlight_ranges[j * 2 + 1] : i1;
                        }
                        // Nothing is cut when the first match starts the line, or when the text up
                        // to the last match end fits. When the text from the first match to the
                        // end fits, the whole line is still drawn, but with the low bit of its
                        // text flag set.
                        if (i0 != 0) {
                            String line = lines.get(i);
                            String str;
                            try {
                                str = line.substring(0, i1);
                            } catch (Exception e) {
                                ActivityEvents.log("T9", "0 - " + line + " i0=0 i1=" + i1);
                                throw e;
                            }
                            DisplayUtils.measureText(str, textMeasureRect, font, 0);

                            if (textMeasureRect.width() > measured_width) {
                                String full;
                                try {
                                    full = line.substring(i0);
                                } catch (Exception e) {
                                    ActivityEvents.log("T9", "1 - " + line + " i0=" + i0);
                                    throw e;
                                }
                                DisplayUtils.measureText(full, textMeasureRect, font, 0);
                                // When even the text from the first match does not fit, the cut
                                // goes right before the first match if the match alone is too
                                // wide. Otherwise it may start a little earlier, as worked out
                                // below.
                                if (textMeasureRect.width() > measured_width) {
                                    String match;
                                    try {
                                        match = line.substring(i0, i1);
                                    } catch (Exception e) {
                                        ActivityEvents.log("T9", "0 - " + line + " i0=" + i0 + " i1=" + i1);
                                        throw e;
                                    }
                                    DisplayUtils.measureText(match, textMeasureRect, font, 0);
                                    if (textMeasureRect.width() > measured_width) {
                                        draw_str = "\u2026" + line.substring(i0);
                                        highlights[i] = new int[highlight_ranges.length];
                                        System.arraycopy(highlight_ranges, 0, highlights[i], 0, highlight_ranges.length);
                                        // The ellipsis takes index 0, so every range shifts left
                                        // by i0 - 1. Example: i0 12 and a range of 12 to 15 give 1
                                        // to 4 in the shortened string. The ranges are copied
                                        // first, so the caller's array keeps its values.
                                        int offset = i0 - 1;
                                        for (int j = 0; j < range_count; j++) {
                                            highlights[i][j * 2] -= offset;
                                            highlights[i][j * 2 + 1] -= offset;
                                        }
                                    } else {
                                        String temp_str;
                                        try {
                                            temp_str = line.substring(0, i0);
                                        } catch (Exception e) {
                                            ActivityEvents.log("T9", "0 - " + line + " i0=0 i1=" + i0);
                                            throw e;
                                        }
                                        // j0 is the later of five characters before the match and
                                        // the start of its word. Example: i0 12 with a space at 9
                                        // gives 10. The cut moves back to j0 only when the text
                                        // from there to the last match end fits; when j0 is 0 the
                                        // line is drawn whole.
                                        int j0 = Math.max(i0 - 5, temp_str.lastIndexOf(' ') + 1);
                                        if (j0 > 0) {
                                            String temp_str2;
                                            try {
                                                temp_str2 = line.substring(j0, i1);
                                            } catch (Exception e) {
                                                ActivityEvents.log("T9", "0 - " + line + " i0=" + j0 + " i1=" + i1);
                                                throw e;
                                            }
                                            DisplayUtils.measureText(temp_str2, textMeasureRect, font, 0);
                                            if (textMeasureRect.width() < measured_width) {
                                                i0 = j0;
                                            }
                                            draw_str = "\u2026" + line.substring(i0);
                                            highlights[i] = new int[highlight_ranges.length];
                                            System.arraycopy(highlight_ranges, 0, highlights[i], 0, highlight_ranges.length);
                                            int offset = i0 - 1;
                                            for (int j = 0; j < range_count; j++) {
                                                highlights[i][j * 2] -= offset;
                                                highlights[i][j * 2 + 1] -= offset;
                                            }
                                        }
                                    }
                                } else {
                                    transliterate = false;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any exception, including an out-of-range substring already logged above,
                    // leaves the line without highlights; the ranges are logged below.
                    failed = true;
                }
                if (!failed) {
                    try {
                        // Each range gets a background span and a foreground span, using the
                        // pressed colors when the row is pressed.
                        SpannableString highlight_span = new SpannableString(draw_str);
                        for (int j = 0; j < range_count; ++j) {
                            int start = highlights[i][j * 2];
                            int end = highlights[i][j * 2 + 1];
                            highlight_span.setSpan(new BackgroundColorSpan(ResourcesManager.getColor(system_call ? 2131624244 : 2131624222)), start, end, 33);
                            highlight_span.setSpan(new ForegroundColorSpan(ResourcesManager.getColor(system_call ? 2131624270 : 2131624266)), start, end, 33);
                        }
                        draw_str = highlight_span;
                    } catch (Exception e) {
                        failed = true;
                    }
                }
                // Logs the line index, text, query and every range value, then flushes the log;
                // the line is still drawn as plain text.
                if (failed) {
                    int[] failed_ranges = highlights[i];
                    int failed_count = failed_ranges.length >> 1;
                    int i0 = failed_ranges[0];
                    int i1 = failed_ranges[1];
                    for (int j = 1; j < failed_count; ++j) {
                        i0 = failed_ranges[j * 2] < i0 ? failed_ranges[j * 2] : i0;
                        i1 = failed_ranges[j * 2 + 1] > i1 ? failed_ranges[j * 2 + 1] : i1;
                    }
                    ActivityEvents.log("T9", "line = " + i + "sLine=" + lines.get(i) + " t9=" + searchQuery + " nSelections=" + failed_count + " start=" + i0 + " end=" + i1);
                    for (int j = 0; j < highlights[i].length; j++) {
                        ActivityEvents.log("T9", "selection[" + j + "]=" + highlights[i][j]);
                    }
                    ActivityEvents.flushLog();
                }
            }
            int draw_str_start = drawRect.left;
            // Lines from restricted_start_at on use the wrapping flags. Other lines use flags that
            // depend on the shortening outcome. The title uses the primary color and every other
            // line the secondary one.
            drawRect.left = DisplayUtils.drawTextLine(canvas, draw_str, drawRect, i >= restricted_start_at ? 48 : (transliterate ? 0 : 1) | 0x10, font, i < 1 ? primary_color : secondary_color) + DisplayUtils.spacing + draw_str_start;
            drawn_line_counter++;
        }
    }
}
