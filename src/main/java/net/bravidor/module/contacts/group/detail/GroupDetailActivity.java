/*
 * Shows the members of one contact group as a sorted, letter-sectioned list with swipe actions, a
 * title with the member count, and an options menu. init reads the group id from the intent, fills
 * the list from the group and hands loading to a GroupDetailPresenter. The presenter calls back
 * showContacts with a sorted list and the name, or close when the group is gone. onReady sets the
 * theme, list, adapter and section decoration, and ties the letter sidebar to the list in both
 * directions. A content observer on the contacts groups table and a blacklist listener make the
 * presenter reload or re-sort the members while the activity lives.
 */
package net.bravidor.module.contacts.group.detail;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;

import net.bravidor.R;
import net.bravidor.base.BaseActivity;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.ContactActions;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.ScreenUtils;
import net.bravidor.engine.theme.ThemeManager;
import net.bravidor.engine.data.GroupManager;
import net.bravidor.module.contacts.contact.ContactAdpter;
import net.bravidor.module.contacts.contact.library.ContactDrawableBuilder;
import net.bravidor.module.contacts.contact.library.ContactRenderer;
import net.bravidor.module.contacts.contact.library.SwipeMenu;
import net.bravidor.module.contacts.contact.library.LetterIndexView;
import net.bravidor.module.contacts.contact.library.SectionDecoration;
import net.bravidor.module.contacts.contact.library.SwipeMenuRecyclerView;
import net.bravidor.module.contacts.group.selectmode.GroupActionSelectContactActivity;
import net.bravidor.module.contacts.group.selectmode.GroupSelectContactActivity;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.Analytics;

public class GroupDetailActivity extends BaseActivity<GroupDetailPresenter> implements PopupMenu.OnMenuItemClickListener,GroupDetailView {

    /**
     * The group being shown; when the intent's id finds no group, init creates no presenter and
     * the menu and add handlers do nothing.
     */
    private ContactGroup group;
    private ContactAdpter adapter;
    private PopupMenu optionMenu;
    @BindView(R.id.title_layout)
    RelativeLayout title_layout;
    @BindView(R.id.action_back)
    ImageView mActionBack;
    @BindView(R.id.title)
    TextView mTitle;
    @BindView(R.id.action_option)
    ImageView mOptionImageView;
    @BindView(R.id.count)
    TextView mCount;
    @BindView(R.id.action_add_contact)
    ImageView mActionAdd;
    @BindView(R.id.group_contact_list)
    SwipeMenuRecyclerView mGroupContactList;
    @BindView(R.id.section_sidebar)
    LetterIndexView mLetterIndex;
    /**
     * Members as last set by init or showContacts; its size picks the options menu, so it must be
     * replaced whenever the list changes.
     */
    List<Contact> contacts = new ArrayList<Contact>();
    /**
     * Adapter position of the letter last chosen in the sidebar; the scroll listener reads it
     * again when a jump was left pending.
     */
    private int targetPosition;
    // Set when the chosen letter's row is below the visible area; the next scroll aligns it to the top.
    private boolean scrollPending;

    @Override
    protected void init() {
        Intent intent = getIntent();
        // Falls back to 0 when the intent carries no id; the null check below covers any id that
        // finds no group.
        long groupId=intent.getLongExtra("groupId", 0);
        group= GroupManager.findGroupById(groupId);
        if(group!=null){
            // Members are copied in at once so showOption picks the right menu even before the
            // presenter delivers its first list.
            contacts.addAll(group.getItems());
            presenter = new GroupDetailPresenter(this, getSupportLoaderManager(), this);
            // Added here and removed in onDestroy, so a blacklist change redraws the members
            // through the presenter's onBlackListChange.
            BlackListStore.getInstance(this).addListener(presenter);
            presenter.init();
            presenter.showGroup(group);
        }
    }

    public ContactGroup getGroup() {
        return group;
    }

    @Override
    public void startAction(int action) {
        // Opens the selection screen for this group, passing the code from the menu unchanged in
        // the action extra.
        Intent intent=new Intent(GroupDetailActivity.this, GroupActionSelectContactActivity.class);
        intent.putExtra("groupId",group.getId());
        intent.putExtra("action",action);
        startActivity(intent);
    }

    @Override
    public void showContacts(List<Contact> contacts, String name ) {
        this.contacts=contacts;
        // The group as read again (a rename makes a new one), so the menu acts on its current name.
        group = GroupManager.findGroupById(group.getId());
        mTitle.setText(name);
        // For example seven members give the text (7).
        mCount.setText("("+contacts.size()+")");
        adapter.setContacts(contacts);
        // The sidebar is refilled after setContacts so its letters and positions come from the new
        // list.
        mLetterIndex.setSections(adapter.getSections(),adapter.getSectionPositions());
    }

    @OnClick(R.id.action_add_contact)
    void addContactToGroup() {
        // The analytics event is logged even when the tap then does nothing because no group is
        // loaded.
        Analytics.getInstance().trackEvent("群组详情页", "编辑群组-点击", "群组详情页：顶部 - 添加联系人");
        if (group == null) {
            return;
        }
        Intent intent = new Intent(GroupDetailActivity.this, GroupSelectContactActivity.class);
        intent.putExtra("groupId",group.getId());
        startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contacts_group_detail;
    }


    @OnClick(R.id.action_back)
    void back() {
        onBackPressed();
    }

    @Override
    public void onReady() {
        title_layout.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.title_bg_s5));
        contentView.setBackgroundDrawable(ThemeManager.getThemeDrawable(R.drawable.main_bg_s5));
        final LinearLayoutManager manager = new LinearLayoutManager(this);
        mGroupContactList.setLayoutManager(manager);
        mGroupContactList.setSwipeMenuCreator(swipeMenuCreator);
        // The adapter exists only from here on, and showContacts uses it, so list updates rely on
        // onReady having run.
        adapter=new ContactAdpter(this, 1);
        final SectionDecoration sectionDecoration=new SectionDecoration(adapter);
        mGroupContactList.addItemDecoration(sectionDecoration);
        mGroupContactList.setAdapter(adapter);
        // Each full data change resets the section decoration so headers are worked out again for
        // the new rows.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                sectionDecoration.reset();
            }
        });
        mGroupContactList.setHasFixedSize(true);
        mGroupContactList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only when the adapter reports mode 2 does scrolling update the sidebar or finish
                // a pending jump.
                if (adapter.getMode() == 2) {
                    int firstVisible = manager.findFirstVisibleItemPosition();
                    // Skips the work when the first visible position lies past the adapter's last
                    // item.
                    if(firstVisible<adapter.getItemCount()){
                        final String name = adapter.getSectionName(firstVisible);
                        if (!TextUtils.isEmpty(name)) {
                            // The section character of the first visible row's name is
                            // highlighted, so the sidebar follows the list as it scrolls.
                            final String letter = ContactSearch.getSectionChar(name) + "";
                            mLetterIndex.setChooseLetter(letter);
                        }
                        // Second half of a jump to a row that was below the screen:
                        // scrollToPosition only brought it into view, so once that scroll lands
                        // the row is moved to the top. For example target 20 with first visible 14
                        // gives child 6, and scrolling by that child's top puts row 20 first.
                        if (scrollPending) {
                            scrollPending = false;
                            int position = targetPosition - manager.findFirstVisibleItemPosition();
                            // If the target row is not among the attached children, the jump stops
                            // where scrollToPosition left it.
                            if (position >= 0 && position < mGroupContactList.getChildCount()) {
                                int top = mGroupContactList.getChildAt(position).getTop();
                                mGroupContactList.scrollBy(0, top);
                            }
                        }
                    }
                }
            }
        });
        mLetterIndex.setUpdateListView(new LetterIndexView.UpdateListener() {
            @Override
            public void onLetterChanged(String s) {
                mLetterIndex.setChooseLetter(s);
                targetPosition = adapter.getSectionPosition(s);
                int firstItem = manager.findFirstVisibleItemPosition();
                int lastItem = manager.findLastVisibleItemPosition();
                // Three cases by where the target lies. At or above the first visible row,
                // scrollToPosition puts it at the top; strictly inside the visible range,
                // scrolling by the child's top aligns it; at or past the last visible row,
                // scrollToPosition only brings it in at the bottom, so scrollPending finishes the
                // job. With rows 5 to 12 visible, target 3 takes the first case, 8 scrolls by the
                // top of child 3, and 12 or 20 take the last.
                if (targetPosition <= firstItem) {
                    mGroupContactList.scrollToPosition(targetPosition);
                } else if (targetPosition < lastItem) {
                    // Children are indexed from the first visible row, so target minus first gives
                    // the view to measure.
                    int top = mGroupContactList.getChildAt(targetPosition-firstItem).getTop();
                    mGroupContactList.scrollBy(0, top);
                } else {
                    mGroupContactList.scrollToPosition(targetPosition);
                    scrollPending = true;
                }
            }
        });
    }

    /**
     * Builds each row's left and right swipe items from the user's swipe settings.
     */
    private ContactRenderer swipeMenuCreator = new ContactRenderer() {
        @Override
        public void onCreateMenu(SwipeMenu viewLeft, SwipeMenu viewRight, int viewType) {
            // View type 0 (the favorites tile) gets no swipe actions.
            if(viewType!=0){
                // The right-swipe setting fills the left menu and the left-swipe setting the right
                // menu; each setting's ordinal becomes its item's action id.
                Drawable call = Settings2.getSwipeIcon(Settings2.getContactsSwipeRight());
                Drawable sms = Settings2.getSwipeIcon(Settings2.getContactsSwipeLeft());
                int mainColorBackground = ThemeManager.getThemeColor(R.color.main_color_background);
                // Both items use the theme's main background color and a width of 88 dp converted
                // to pixels for this screen.
                viewLeft.addMenuItem(new ContactDrawableBuilder(GroupDetailActivity.this)
                        .setBackgroundColor(mainColorBackground)
                        .setImage(call)
                        .setWidth(ScreenUtils.dpToPx(GroupDetailActivity.this, 88.0F))
                        .setTitleColor(Color.WHITE)
                        .setActionId(Settings2.getContactsSwipeRight().ordinal()));
                viewRight.addMenuItem(new ContactDrawableBuilder(GroupDetailActivity.this)
                        .setBackgroundColor(mainColorBackground)
                        .setImage(sms)
                        .setWidth(ScreenUtils.dpToPx(GroupDetailActivity.this, 88.0F))
                        .setTitleColor(Color.WHITE)
                        .setActionId(Settings2.getContactsSwipeLeft().ordinal()));
            }

        }
    };

    @Override
    public void close() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added in onCreate and removed in onDestroy, so group table changes reach the presenter
        // for the activity's whole life; with notifyForDescendants false, changes on descendant
        // URIs are not reported.
        getContentResolver().registerContentObserver(
                ContactsContract.Groups.CONTENT_URI, false, groupObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getContentResolver().unregisterContentObserver(groupObserver);
        BlackListStore.getInstance(this).removeListener(presenter);
    }
    /**
     * The Handler binds to the looper of the thread creating the activity, so onChange is posted
     * there.
     */
    private ContentObserver groupObserver = new ContentObserver(new Handler()) {
        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // Without a group there is nothing to reload.
            if (group != null) {
                // loadGroupData binds the loaders and restarts the group loader for this group.
                // Besides, each CursorLoader re-queries on its own when its data changes.
                presenter.loadGroupData(group);
            }
        }
    };

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Each known item logs an analytics event and then hands off: the first three cases pass a
        // code through the presenter back to startAction, while rename and delete open dialogs for
        // the current group; any other id does nothing.
        int id=item.getItemId();
        if(group!=null){
            String groupName=group.getName();
            List<Contact> contacts=new ArrayList<>();
            contacts.addAll(group.getItems());
            if(group!=null){
                switch (id){
                    case R.id.more_send_sms:
                        Analytics.getInstance().trackEvent("群组详情页", "发送短信-点击", "群组详情页：顶部 - 更多菜单 - 发送短信");
                        presenter.startAction(1);
                        break;
                    case R.id.more_send_email:
                        Analytics.getInstance().trackEvent("群组详情页", "发送邮件-点击", "群组详情页：顶部 - 更多菜单 - 发送电子邮件");
                        presenter.startAction(21);
                        break;
                    case R.id.more_set_ringtong:
                        Analytics.getInstance().trackEvent("群组详情页", "设置铃声-点击", "群组详情页：顶部 - 更多菜单 - 设置铃声");
                        presenter.startAction(20);
                        break;
                    case R.id.more_rename_group:
                        Analytics.getInstance().trackEvent("群组详情页", "编辑群组-点击", "群组详情页：顶部 - 更多菜单 - 重命名群组");
                        ContactActions.showRenameGroupDialog(this, group);
                        break;
                    case R.id.more_remove_group:
                        Analytics.getInstance().trackEvent("群组详情页", "删除群组-点击", "群组详情页：顶部 - 更多菜单 - 删除群组");
                        ContactActions.showDeleteGroupDialog(this, group);
                        break;


                }
            }
        }
        // Returning false tells the PopupMenu the click was not consumed.
        return false;
    }

    @OnClick(R.id.action_option)
    void showOption(){
        Analytics.getInstance().trackEvent("群组详情页", "呼出更多菜单-点击", "群组详情页：顶部 - 「更多」按钮");
        // A new PopupMenu is built on every tap, anchored to the option icon, so the menu resource
        // tracks the member count at that moment.
        optionMenu = new PopupMenu(this,mOptionImageView);
        // The choice rests on contacts as last set by init or showContacts.
        if (contacts.size() == 0) {
            optionMenu.inflate(R.menu.group_option_menu2);
        } else {
            optionMenu.inflate(R.menu.group_option_menu);
        }
        optionMenu.setOnMenuItemClickListener(this);
        optionMenu.show();
    }
}
