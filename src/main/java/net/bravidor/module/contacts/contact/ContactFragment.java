/*
 * Shows phone contacts and favorites in a four-column grid with section headers, swipe menus, a
 * letter sidebar and an empty-state layout. onReady builds the layout manager, adapter, decoration
 * and listeners. initViews then creates the ContactPresenter, registers for ContactData search
 * results and asks for a load, and the presenter answers through the ContactView methods. Sidebar
 * taps and countPhoneContacts set targetPosition and call getPhoneContacts to align a section
 * under its header; when the target is below the screen, the scroll listener finishes the
 * alignment via pendingScroll. onStop and onResume use appInForeground to return the list to the
 * top after the app has left the foreground.
 */
package net.bravidor.module.contacts.contact;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.base.BaseFragment;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.calllog.Contact;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.ContactSearch.SearchMatch;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.engine.data.ContactData;
import net.bravidor.engine.data.FavoriteManager;
import net.bravidor.module.contacts.contact.library.ContactDrawableBuilder;
import net.bravidor.module.contacts.contact.library.ContactRenderer;
import net.bravidor.module.contacts.contact.library.LetterIndexView;
import net.bravidor.module.contacts.contact.library.SectionDecoration;
import net.bravidor.module.contacts.contact.library.SwipeMenu;
import net.bravidor.module.contacts.contact.library.SwipeMenuRecyclerView;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.DensityUtils;

public class ContactFragment extends BaseFragment<ContactPresenter> implements ContactData.SearchListener, ContactView {
    /**
     * Cleared in onStop only when cancelSearch finds no matching process; onResume then scrolls to
     * the top and sets it again.
     */
    private boolean appInForeground = true;
    /**
     * Adapter position to align with its header; set from a section lookup, then shifted by
     * getPhoneContacts, which stores the shifted value back.
     */
    private int targetPosition;
    /**
     * Set when the target lies past the last visible item; consumed on the next scroll event while
     * the adapter is in mode 2.
     */
    private boolean pendingScroll;
    @BindView(R.id.contact_list)
    SwipeMenuRecyclerView mContactListView;
    @BindView(R.id.section_sidebar)
    LetterIndexView mLetterIndex;
    @BindView(R.id.empty_content_contact)
    LinearLayout mEmptyContent;
    private GridLayoutManager layoutManager;
    private ContactAdpter contactAdapter;
    private ContactRenderer swipeMenuCreator;
    SectionDecoration sectionDecoration;


    /**
     * Scrolls the list so that the item at targetPosition sits right below its section header.
     * The position is shifted by one when favorites are shown.
     */

    private void getPhoneContacts() {
        int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        List<CallLogInfo> favorites = FavoriteManager.getFavorites();
        // With any favorites the target moves down one row; since the field itself is updated, a
        // pending scroll later uses the shifted value.
        if (favorites != null && favorites.size() != 0) {
            targetPosition = targetPosition + 1;
        }
        if (targetPosition <= firstVisibleItemPosition) {
            mContactListView.scrollToPosition(targetPosition);
        } else if (targetPosition <= lastVisibleItemPosition) {
            // Example: first visible 5, last visible 15, target 11 gives child index 6; scrolling
            // by that child's top minus the header height leaves it just under the header.
            View headerView = sectionDecoration.getHeaderView(mContactListView, targetPosition);
            int headHeight = headerView.getHeight();
            int y = mContactListView.getChildAt(targetPosition - firstVisibleItemPosition).getTop();
            mContactListView.scrollBy(0, y - headHeight);
        } else {
            // Past the visible range, scrollToPosition only brings the item on screen, so
            // pendingScroll lets onScrolled do the header alignment afterwards.
            mContactListView.scrollToPosition(targetPosition);
            pendingScroll = true;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_contact;
    }

    public ContactRenderer createSwipeMenuCreator(final Context context) {
        return new ContactRenderer() {
            @Override
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // View types 0 and 2 get no swipe menus; every other row gets one item on each
                // side.
                if (viewType != 0 && viewType != 2) {
                    Drawable swipeRightIcon = Settings2.getSwipeIcon(Settings2.getContactsSwipeRight());
                    Drawable swipeLeftIcon = Settings2.getSwipeIcon(Settings2.getContactsSwipeLeft());
                    int colorBackground = ThemeManager.getThemeColor(R.color.main_color_background);
                    // The swipe-right setting fills the left menu and the swipe-left setting the
                    // right one; each item is 88dp wide and its action id is the setting's
                    // ordinal.
                    leftMenu.addMenuItem(new ContactDrawableBuilder(context).setBackgroundColor(colorBackground).
                            setImage(swipeRightIcon).setWidth(ScreenUtils.dpToPx(context, 88f)).setHeight(-1).setActionId(Settings2.getContactsSwipeRight().ordinal()));
                    rightMenu.addMenuItem(new ContactDrawableBuilder(context).setBackgroundColor(colorBackground).
                            setImage(swipeLeftIcon).setWidth(ScreenUtils.dpToPx(context, 88f)).setHeight(-1).setActionId(Settings2.getContactsSwipeLeft().ordinal()));
                }
            }
        };
    }


    public void showSortedContacts(ArrayList<SearchMatch> sorted, String query) {
        // Returns when the list view is not bound, so results arriving before binding or after
        // unbinding are dropped.
        if (mContactListView == null) {
            return;
        }
        mContactListView.invalidate();
        // Only non-empty results reset the scroll position; an empty list still shows the list and
        // hides the empty-content layout.
        if (sorted != null && sorted.size() > 0) {
            mContactListView.scrollToPosition(0);
        }
        mEmptyContent.setVisibility(View.GONE);
        mContactListView.setVisibility(View.VISIBLE);
        contactAdapter.setSearchResults(sorted, query);
        // The sidebar stays hidden during search until showContactList or showFavoriteList shows
        // it again.
        mLetterIndex.setVisibility(View.GONE);
    }

    @Override
    public void showContactList(List<Contact> total) {
        // An empty list switches to the empty-content layout via getAccountTypes.
        if (total.size() == 0) {
            getAccountTypes();
        } else {
            mEmptyContent.setVisibility(View.GONE);
            mContactListView.setVisibility(View.VISIBLE);
            mLetterIndex.setVisibility(View.VISIBLE);
            contactAdapter.setContacts(total);
            // Sections are read after setContacts so the sidebar matches the new data.
            mLetterIndex.setSections(contactAdapter.getSections(), contactAdapter.getSectionPositions());
        }

    }

    @Override
    public void onSearchResults(TreeSet<SearchMatch> ts, String query) {
        // Copies the matches in the TreeSet's iteration order; a null set gives an empty list.
        ArrayList<SearchMatch> search = new ArrayList();
        if (ts != null) {
            for (SearchMatch sm : ts) {
                search.add(sm);
            }
        }
        showSortedContacts(search, query);
    }


    @Override
    protected void initViews() {
        presenter = new ContactPresenter(getActivity().getApplicationContext(), this);
        presenter.init();
        // This registration is paired with removeListener in onDestroy.
        ContactData.addListener(this);
        // Passes the contactAdapter reference as it stands at this moment; the field is assigned
        // in onReady.
        presenter.setAdapter(contactAdapter);
        presenter.loadContacts();
    }

    @Override
    public void showFavoriteList(List<CallLogInfo> favoite) {
        mEmptyContent.setVisibility(View.GONE);
        mContactListView.setVisibility(View.VISIBLE);
        mLetterIndex.setVisibility(View.VISIBLE);
        contactAdapter.setFavorites(favoite);
        // Sidebar sections are recomputed after the favorites change.
        mLetterIndex.setSections(contactAdapter.getSections(), contactAdapter.getSectionPositions());
    }

    @Override
    public void onReady() {

        DensityUtils.init(getContext());
        // Four spans per row; SectionDecoration below is given the same count.
        layoutManager = new GridLayoutManager(getActivity().getApplicationContext(), 4);

        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Every type but 1 takes one span, so those items sit four to a row.
                int i = 1;
                switch (contactAdapter.getItemViewType(position)) {
                    // view type 1 fills the whole row
                    case 1:
                        i = 4;
                        break;
                }
                return i;
            }
        });
        mContactListView.setLayoutManager(layoutManager);
        swipeMenuCreator = createSwipeMenuCreator(getContext());
        mContactListView.setSwipeMenuCreator(swipeMenuCreator);
        contactAdapter = new ContactAdpter(getContext(), 0);
        sectionDecoration = new SectionDecoration(contactAdapter, 4);
        mContactListView.addItemDecoration(sectionDecoration);
        mContactListView.setAdapter(contactAdapter);
        // Only onChanged resets the decoration, so notifyDataSetChanged resets it but item-range
        // notifications do not.
        contactAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sectionDecoration.reset();
            }
        });
        mContactListView.setHasFixedSize(true);
        mContactListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Sidebar highlighting and pending scrolls are handled only while the adapter is
                // in mode 2.
                if (contactAdapter.getMode() == 2) {
                    int fisrtPostion = layoutManager.findFirstVisibleItemPosition();
                    if (fisrtPostion < contactAdapter.getItemCount()) {
                        String char0 = "";
                        if (contactAdapter.getItemViewType(fisrtPostion) == 0 || contactAdapter.getItemViewType(fisrtPostion) == 2) {
                            char0 = "\u2606";
                        } else {
                            // skip the favorite items and their header
                            int nm = contactAdapter.getFavoriteCount();
                            // Example: three favorites give an offset of 4, so first visible
                            // position 10 reads the section name at index 6.
                            if (nm == 0) {
                                nm = 0;
                            } else {
                                nm += 1;
                            }
                            char0 = contactAdapter.getSectionName(fisrtPostion - nm);
                        }
                        // An empty name leaves the highlight as it was; any name other than the
                        // marker is reduced to its section char before highlighting.
                        if (!TextUtils.isEmpty(char0)) {
                            if ("\u2606".equals(char0)) {
                                mLetterIndex.setChooseLetter(char0);
                            } else {
                                char0 = ContactSearch.getSectionChar(char0) + "";
                                mLetterIndex.setChooseLetter(char0);
                            }
                        }
                        // Runs once after the off-screen scrollToPosition; the flag is cleared
                        // even when the target is not among the laid-out children, and then no
                        // extra scroll happens.
                        if (pendingScroll) {
                            pendingScroll = false;
                            int Firstitem = layoutManager.findFirstVisibleItemPosition();
                            int Lastitem = targetPosition - Firstitem;
                            if (Lastitem >= 0 && Lastitem < mContactListView.getChildCount()) {
                                int t = mContactListView.getChildAt(Lastitem).getTop();
                                int abc = sectionDecoration.getHeaderView(mContactListView, targetPosition).getHeight();
                                mContactListView.scrollBy(0, t - abc);
                            }
                        }
                    }
                }
            }
        });
        mLetterIndex.setUpdateListView(new LetterIndexView.UpdateListener() {

            @Override
            public void onLetterChanged(String URead) {
                // Highlights the letter, looks up its first position and aligns it;
                // getPhoneContacts may shift that position when favorites exist.
                mLetterIndex.setChooseLetter(URead);
                targetPosition = contactAdapter.getSectionPosition(URead);
                getPhoneContacts();

            }
        });
    }

    @Override
    public void getAccountTypes() {
        // Hides the list and sidebar and shows the empty-content layout; showContactList uses it
        // for an empty contact list.
        mContactListView.setVisibility(View.GONE);
        mLetterIndex.setVisibility(View.GONE);
        mEmptyContent.setVisibility(View.VISIBLE);
    }

    @Override
    public void getContactCount() {
        // Also triggers sectionDecoration.reset through the observer registered in onReady.
        contactAdapter.notifyDataSetChanged();
    }

    @Override
    public void countPhoneContacts() {
        // Aligns the first section: the name at index 0 is reduced to its section char, looked up
        // as a position and scrolled to; an empty name does nothing.
        String Section = contactAdapter.getSectionName(0);
        if (!TextUtils.isEmpty(Section)) {
            Section = ContactSearch.getSectionChar(Section) + "";
            targetPosition = contactAdapter.getSectionPosition(Section);
            getPhoneContacts();
        }

    }

    @Override
    public void getVisibleAccounts() {
        mContactListView.scrollToPosition(0);
    }

    public ContactPresenter getContactsList() {
        return presenter;
    }

    /**
     * 判断应用是否在前台
     *
     * @return boolean
     */
    public boolean cancelSearch() {
        // Looks for a running process named like this package with importance 100; returns false
        // when the process list is null or nothing matches.
        ActivityManager activityManager = (ActivityManager) XPhoneApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = XPhoneApp.getContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null) {
            return false;
        }
        Iterator iterator = appProcesses.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningAppProcessInfo appProcess = (ActivityManager.RunningAppProcessInfo) iterator.next();
            if (appProcess.processName.equals(packageName) && appProcess.importance == 100) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ContactData.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a stop outside the foreground, the list returns to the top.
        if (!appInForeground) {
            mContactListView.scrollToPosition(0);
        }
        appInForeground = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // appInForeground stays true when cancelSearch still reports this process at importance
        // 100.
        if (!cancelSearch()) {
            appInForeground = false;
        }
    }

}
