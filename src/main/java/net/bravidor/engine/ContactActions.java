/*
 * Turns numbered menu action codes into intents, dialogs and store updates for contacts, call-log
 * items, favorites and contact groups. handleContactAction first reduces its item to a contact id,
 * a phone number, a contact and a call record, then dispatches on the action code to the helpers
 * below. handleContactsAction and handleGroupAction do the same for a set of contacts and for a
 * group. The class keeps no state of its own. Ringtone picking for a set of contacts or a group
 * stores the target contacts in GroupManager before the picker is started for a result with the
 * caller's request code.
 */
package net.bravidor.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.blacklist.BlackListStore;
import net.bravidor.calllog.CallLogGroup;
import net.bravidor.calllog.CallLogInfo;
import net.bravidor.calllog.CallRecord;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.Contact.ContactEntry;
import net.bravidor.calllog.Contact.DataKind;
import net.bravidor.calllog.Contact.ExtraEntry;
import net.bravidor.calllog.Contact.ImEntry;
import net.bravidor.calllog.Contact.PhoneEntry;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.settings.Settings2;
import net.bravidor.engine.ContactSearch.FieldKind;
import net.bravidor.engine.data.CallLogManager;
import net.bravidor.engine.data.FavoriteManager;
import net.bravidor.engine.data.GroupManager;
import net.bravidor.geocoder.GeoCoder;
import net.bravidor.geocoder.bean.PhoneNumberInfo.GeoLocation;
import net.bravidor.geocoder.support.Geocoder;
import net.bravidor.module.contacts.contact.detail.ContactDetailActivity;
import net.bravidor.module.contacts.group.detail.GroupDetailActivity;
import net.bravidor.module.contacts.group.selectmode.GroupSelectContactActivity;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.module.marks.MarksActivity;
import net.bravidor.module.setting.SettingActivity;
import net.bravidor.netcommon.language.LanguageCode;
import net.bravidor.utils.Analytics;
import net.bravidor.utils.AppUtils;
import net.bravidor.utils.TimeUtils;

/**
 * The deprecation warnings silenced for the class include the use of android.text.ClipboardManager
 * in copyToClipboard.
 */
@SuppressWarnings("deprecation")
public class ContactActions {

    /**
     * Returns the region description of a number in the current app locale, or "" when the number
     * is null or empty or when parsing or describing throws.
     */
    public static String getGeoLocation(String phoneNumber, String countryIso) {
        String strPhoneGeo = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            return strPhoneGeo;
        }

        // Two different singletons work in turn: the support Geocoder parses the number with the
        // country ISO code, and GeoCoder turns the parsed location into text.
        Geocoder geoCoder = Geocoder.getInstance();
        Locale curLocale = LanguageCode.currentLocale();
        try {
            GeoLocation geoLocation = geoCoder.parse(phoneNumber, countryIso);
            // 区域信息，无法获取则返回
            strPhoneGeo = GeoCoder.getInstance().getDescription(geoLocation, curLocale);

        } catch (Exception e) {
            // Any exception is swallowed after printing, so callers get "" rather than a failure.
            e.printStackTrace();
        }
        return strPhoneGeo;
    }

    /**
     * Reduces originItem to a contact id (-1 when there is none), a phone number, a contact and a
     * call record, then runs one action by its numeric code. A null item or an unknown type leaves
     * all four unset, and unknown codes do nothing.
     */
    public static void handleContactAction(int action, Object originItem, Context context) {
        long contactId = -1;
        String phoneNumber = null;
        Contact contact = null;
        CallRecord record = null;

        // A call-log group is represented by its first record, so the number and contact come from
        // that record; a record with no contact leaves contactId at -1.
        if (originItem instanceof CallLogGroup) {
            record = ((CallLogGroup) originItem).getFirstRecord();
            phoneNumber = record.getPhoneNumber();
            contact = record.getGroup();
            contactId = contact != null ? contact.getId() : -1;
        } else if (originItem instanceof CallRecord) {
            record = (CallRecord) originItem;
            phoneNumber = record.getPhoneNumber();
            contact = record.getGroup();
            contactId = contact != null ? contact.getId() : -1;
        } else if (originItem instanceof CallLogInfo) {
            // A favorite: the label holds its number and startTime its contact id (FavoriteManager).
            phoneNumber = ((CallLogInfo) originItem).getLabel();
            contactId = ((CallLogInfo) originItem).getStartTime();
        } else if (originItem instanceof Contact) {
            // For a contact, the id always comes from the contact itself, and the number is picked
            // from its phone entries.
            contact = (Contact) originItem;
            contactId = contact.getId();
            // An empty or missing phone list leaves the number null, so the SMS, copy and block
            // actions get null for such a contact.
            ArrayList<ContactEntry> phoneNumbers = contact.getEntries(DataKind.PHONE);
            if (phoneNumbers == null || phoneNumbers.size() == 0) {
                phoneNumber = null;
            } else {
                // A single entry is used whether or not it is marked primary.
                if (phoneNumbers.size() == 1) {
                    phoneNumber = phoneNumbers.get(0).getValue();
                } else {
                    // With several entries, each primary entry overwrites the previous choice, so
                    // the last primary one wins and no primary entry leaves the number null.
                    // Example: entries [A, B primary, C] give B; [A, B] give null.
                    for (ContactEntry number : phoneNumbers) {
                        phoneNumber = number.isPrimary() ? number.getValue() : phoneNumber;
                    }
                }
            }
        }

        // Action codes are bare integers shared with the callers' menus; each case below also
        // records an analytics event where one is shown.
        switch (action) {
            case 5: {
                Analytics.getInstance().trackEvent("通话历史页", "编辑联系人-点击", "通话历史页：任一通话历史 - 更多菜单 - 编辑联系人");
                // The system editor is opened for whatever id the item yielded, including -1 for a
                // call with no matched contact.
                editContact(context, contactId);
                break;
            }
            case 2: {
                if (originItem instanceof CallLogGroup) {
                    Analytics.getInstance().trackEvent("通话历史页", "添加联系人-点击", "通话历史页：任一通话历史 - 更多菜单 - 保存为联系人");
                }
                // The add-contact dialog receives the resolved number, which may be null for a
                // contact with no phone entries or a favorite with no label.
                AppUtils.showAddContactDialog(context, phoneNumber);
                break;
            }
            case 4: {
                Analytics.getInstance().trackEvent("通话历史页", "查看联系人通话历史-点击", "通话历史页：任一通话历史 - 更多菜单 - 查看通话历史");
                // A positive id opens the detail screen by id with an empty number; otherwise a
                // call record opens it by number with the unresolved id. An id of 0 takes the
                // number branch here, and an item with neither an id nor a record opens nothing.
                if (contactId > 0) {
                    openContactDetail(context, contactId, "");
                } else if (record != null) {
                    openContactDetail(context, contactId, record.getPhoneNumber());
                }
                break;
            }
            case 3: {
                // Only items that resolved a contact id open the contact view; -1 from an unknown
                // caller skips the action entirely.
                if (contactId >= 0) {

                    if (originItem instanceof CallLogGroup) {
                        Analytics.getInstance().trackEvent("通话历史页", "查看联系人详细信息-点击", "通话历史页：任一通话历史 - 更多菜单 - 查看联系人详细信息");
                    } else if (originItem instanceof CallLogInfo) {
                        Analytics.getInstance().trackEvent("联系人首页", "查看联系人详细信息-点击", "联系人页 - All：任一已收藏联系人 - 更多菜单 - 查看联系人详细信息");
                    } else {
                        Analytics.getInstance().trackEvent("联系人首页|群组详情页", "查看联系人详细信息-点击", "联系人页 - All & 群组详情页：任一联系人 - 更多菜单 - 查看联系人详细信息");
                    }

                    openContactView(context, contactId);
                }
                break;
            }
            case 17: {
                Analytics.getInstance().trackEvent("联系人首页", "收藏联系人-点击", "联系人页 - All：任一已收藏联系人 - 更多菜单 - 取消收藏");
                // The item is cast straight to CallLogInfo, so this code may only come from
                // favorite items; any other type throws ClassCastException.
                addFavorite((CallLogInfo) originItem);
                break;
            }
            case 6: {
                if (originItem instanceof CallLogGroup) {
                    Analytics.getInstance().trackEvent("通话历史页", "拨打前编辑-点击", "通话历史页：任一通话历史 - 更多菜单 - 拨打前进行编辑");
                } else {
                    Analytics.getInstance().trackEvent("联系人首页&群组详情页", "拨打前编辑-点击", "联系人页 - All：任一联系人 - 更多菜单 - 拨打前进行编辑 & 联系人详情页 - information：拨打前编辑");
                }

                // The main activity receives the number under "edit_phone" so it can be edited
                // before dialing; the extra is null when no number was resolved.
                Intent callIntent = new Intent(context, XPhoneActivity.class);
                callIntent.putExtra("edit_phone", phoneNumber);
                context.startActivity(callIntent);
                break;
            }
            case 8: {
                if (originItem instanceof CallLogGroup) {
                    Analytics.getInstance().trackEvent("通话历史页", "共享联系人-点击", "通话历史页：任一通话历史 - 更多菜单 - 共享联系人");
                } else {
                    Analytics.getInstance().trackEvent("联系人首页&联系人详情页", "共享联系人-点击", "联系人页 - All：任一联系人 - 更多菜单 - 共享联系人 & 联系人详情页 - information：共享联系人");
                }

                // With a contact, a two-item chooser decides the format: index 0 shares a vCard,
                // index 1 shares text. Without a contact, a call record's number is shared as
                // plain text, and favorites share nothing.
                if (contact != null) {
                    CharSequence items[] = new CharSequence[]{
                            context.getString(R.string.message_contact_share_as_vcard),
                            context.getString(R.string.message_contact_share_as_sms)};
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.dialog_contact_share);
                    // contact is reassigned above, so it is not effectively final and cannot be
                    // captured by the anonymous listener; this final copy can.
                    final Contact tempContact = contact;
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareContact(context, tempContact, which == 0);
                        }
                    });
                    builder.show();
                } else if (record != null && !TextUtils.isEmpty(record.getPhoneNumber())) {
                    // Only a non-empty number is shared here; shareText would ignore an empty one
                    // anyway.
                    shareText(record.getPhoneNumber());
                }
                break;
            }
            case 7: {
                Analytics.getInstance().trackEvent("通话历史页", "复制-点击", "通话历史页：任一通话历史 - 更多菜单 - 拷贝号码");
                copyToClipboard(context, phoneNumber);
                AppUtils.showToast(context.getString(R.string.message_copy_successfull), true);
                break;
            }
            case 9: {
                if (originItem instanceof CallLogGroup) {
                    Analytics.getInstance().trackEvent("通话历史页", "创建提醒事务-点击", "通话历史页：任一通话历史 - 更多菜单 - 创建提醒事务");
                } else {
                    Analytics.getInstance().trackEvent("联系人首页&联系人详情页", "创建提醒事务-点击", "联系人页 - All：任一联系人 - 更多菜单 - 创建提醒事务 & 联系人详情页 - information：创建提醒事务");
                }
                // An unknown caller's number stands in for the name, so the event title shows the
                // number and its description repeats it.
                if (contact == null) {
                    createAppointment(context, phoneNumber, phoneNumber);
                } else {
                    // The display name follows the user's sort-order setting, as in shareContact.
                    createAppointment(context, contact.getDisplayName(Settings2.getSortOrder()), phoneNumber);
                }
                break;
            }
            case 10: {
                // The number is blocked for every source type; only the follow-up differs below.
                BlackListStore.getInstance(context).block(phoneNumber);
                // The call history's item reports the number too; the contacts' item only blocks it
                if (originItem instanceof CallLogGroup) {
                    // The marks screen receives the blocked number under "phone_num".
                    context.startActivity(new Intent(context, MarksActivity.class).putExtra("phone_num", phoneNumber));
                }
                break;
            }
            case 11: {
                Analytics.getInstance().trackEvent("通话历史页", "黑名单操作-点击", "通话历史页：任一通话历史 - 更多菜单 - 将该联系人移出黑名单");
                // A contact's menu offers this when any of its numbers is blocked, so all are freed
                if (originItem instanceof Contact) {
                    // For a contact, every number it holds is unblocked through the contact itself
                    // rather than only the chosen phoneNumber.
                    BlackListStore.getInstance(context).unblockContacts(contact);
                } else {
                    // Call items and favorites unblock just the resolved number.
                    BlackListStore.getInstance(context).unblock(phoneNumber);
                }
                AppUtils.showToast(context.getText(R.string.tip_delete_blacklist_success), false);
                break;
            }
            case 12: {
                if (originItem instanceof CallLogGroup) {
                    Analytics.getInstance().trackEvent("通话历史页", "删除通话记录-点击", "通话历史页：任一通话历史 - 更多菜单 - 删除该条通话历史");
                } else if (originItem instanceof CallRecord) {
                    Analytics.getInstance().trackEvent("联系人详情页", "删除通话记录-点击", "联系人详情页 - call history：任一通话历史 - 更多菜单 - 删除该条通话记录");
                }
                // Nothing is deleted until the user confirms; cancelling only records an analytics
                // event.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_call_delete).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.message_call_delete)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (originItem instanceof CallLogGroup) {
                                    Analytics.getInstance().trackEvent("通话历史页", "删除通话记录-点击", "通话历史页：任一通话历史 - 更多菜单 - 删除该条通话历史 - 确定");
                                } else if (originItem instanceof CallRecord) {
                                    Analytics.getInstance().trackEvent("联系人详情页", "删除通话记录-点击", "联系人详情页 - call history：任一通话历史 - 更多菜单 - 删除该条通话记录 - 确定");
                                }
                                // A call-log group deletes every record in its set, while a single
                                // record is wrapped in a one-element set so deleteRecords always
                                // takes a set. Other item types delete nothing.
                                if (originItem != null && originItem instanceof CallLogGroup) {
                                    CallLogManager.deleteRecords(((CallLogGroup) originItem).getRecordSet());
                                } else if (originItem != null && originItem instanceof CallRecord) {
                                    Set<CallRecord> records = new HashSet<CallRecord>();
                                    records.add((CallRecord) originItem);
                                    CallLogManager.deleteRecords(records);
                                }
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (originItem instanceof CallLogGroup) {
                                    Analytics.getInstance().trackEvent("通话历史页", "删除通话记录-点击", "通话历史页：任一通话历史 - 更多菜单 - 删除该条通话历史 - 取消");
                                } else if (originItem instanceof CallRecord) {
                                    Analytics.getInstance().trackEvent("联系人详情页", "删除通话记录-点击", "联系人详情页 - call history：任一通话历史 - 更多菜单 - 删除该条通话记录 - 取消" + " - call history：任一通话历史 - 更多菜单 - 删除该条通话记录");
                                }
                            }
                        });
                builder.show();
                break;
            }
            case 1: {
                if (originItem instanceof CallLogGroup) {
                    Analytics.getInstance().trackEvent("通话历史页", "发送短信-点击", "通话历史页：任一通话历史 - 更多菜单 - 发送短信");
                } else if (originItem instanceof CallRecord) {
                    Analytics.getInstance().trackEvent("联系人详情页", "发送短信-点击", "联系人详情页 - call history：任一通话历史 - 更多菜单 - 发送短信");
                }
                // sendSms returns without starting anything when the number is null or empty.
                sendSms(context, phoneNumber);
                break;
            }
            case 13: {
                Analytics.getInstance().trackEvent("联系人首页&联系人详情页", "删除联系人-点击", "联系人页 - All：任一联系人 - 更多菜单 - 删除联系人 & 联系人详情页 - information：删除联系人");
                // The contact is deleted only on confirmation, and only when the item is a
                // Contact; other item types just close the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.dialog_contact_delete).setIcon(android.R.drawable.ic_dialog_alert)
                        .setMessage(R.string.message_contact_delete)
                        .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.getInstance().trackEvent("对话框", "删除联系人-点击", "删除联系人 - 确定");
                                if (originItem != null && originItem instanceof Contact) {
                                    ContactActions.deleteContact(context, ((Contact) originItem).getId());
                                }
                            }
                        })
                        .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Analytics.getInstance().trackEvent("对话框", "删除联系人-点击", "删除联系人 - 取消");
                            }
                        });
                builder.show();
                break;
            }
            case 18: {
                // A member of the group the screen shows leaves that group
                if (context instanceof GroupDetailActivity && contact != null) {
                    // The group is identified by the name of the group the detail screen currently
                    // shows, so this action does nothing from any other screen.
                    GroupManager.removeContactFromGroup(contact, ((GroupDetailActivity) context).getGroup().getName());
                }
                break;
            }
            case 35: {
                // 选择联系人所属群组
                Analytics.getInstance().trackEvent("联系人详情页", "编辑群组-点击", "联系人详情页 - information：群组");
                // The dialog lists every group, with ticks seeded from the contact's current
                // membership.
                Set<ContactGroup> groups = GroupManager.getAllGroups();
                // Copying the set to a list fixes one order, so a dialog index means the same
                // group when the OK handler reads it back.
                final List<ContactGroup> groupList = new ArrayList<ContactGroup>(groups);
                int size = groups.size();
                boolean[] checkedItems = new boolean[size];
                CharSequence[] groupTitles = new CharSequence[size];
                final Set<Integer> selectedIndexes = new HashSet<Integer>();
                // Example: groups [Family, Work] with the contact in Work give titles [Family,
                // Work], checks [false, true] and selectedIndexes {1}; ticking Family makes {0,
                // 1}, and OK stores both groups.
                for (int i = 0; i < groupList.size(); i++) {
                    groupTitles[i] = groupList.get(i).getName();
                    // Seeding selectedIndexes with the current ticks means pressing OK without
                    // changes writes back the same membership.
                    checkedItems[i] = GroupManager.isContactInGroup(contact, groupList.get(i).getName());
                    if (checkedItems[i]) {
                        selectedIndexes.add(i);
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(R.string.details_title_groups);
                // The listener keeps selectedIndexes in step with the ticks as they change, since
                // the dialog's own array is not read back.
                builder.setMultiChoiceItems(groupTitles, checkedItems, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which, boolean isChecked) {
                        if (isChecked) {
                            selectedIndexes.add(which);
                        } else {
                            // which is boxed to Integer, so Set.remove removes that index value
                            // rather than treating it as a position.
                            selectedIndexes.remove(which);
                        }
                    }
                });
                // contact is not effectively final, so this final copy is what the OK listener
                // captures.
                final Contact groupContact = contact;
                builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // The new membership is the full set of ticked groups, not a difference.
                        // Unticking every group and pressing OK hands an empty set to
                        // updateContactGroups.
                        HashSet<ContactGroup> newGroups = new HashSet<ContactGroup>();
                        for (Integer index : selectedIndexes) {
                            newGroups.add(groupList.get(index));
                        }
                        GroupManager.updateContactGroups(groupContact, newGroups);
                    }
                });
                // Cancel has no listener, so dismissing leaves membership untouched.
                builder.setNegativeButton(R.string.btn_cancel, null);
                final Dialog dialog = builder.create();
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
                break;
            }
            default:
                break;
        }
    }

    /**
     * An empty set returns before any dispatch, so no picker, SMS or email screen is opened for
     * nothing.
     */
    public static void handleContactsAction(int action, Set<Contact> contacts, Context context) {
        if (contacts.isEmpty())
            return;

        switch (action) {
            case 1: {
                sendSmsToAll(context, contacts);
                break;
            }
            case 20: {
                // The selected contacts are stored in GroupManager before the picker starts, so
                // they are in place when the ringtone result comes back.
                GroupManager.setContacts(contacts);
                // Passing no group keeps the contacts just stored, because pickGroupRingtone only
                // replaces them for a non-null group.
                pickGroupRingtone(context, 20, (ContactGroup) null);
                break;
            }
            case 21: {
                sendEmailToAll(context, contacts);
                break;
            }
            default:
                break;
        }
    }

    public static void handleGroupAction(int action, final ContactGroup curGroup, Context context) {
        // A null group is ignored, so every case below can read the group without checks.
        if (curGroup == null)
            return;

        switch (action) {
            case 23: {
                Analytics.getInstance().trackEvent("联系人首页", "编辑群组-点击", "联系人页 - Group：任一群组 - 更多菜单 - 重命名群组");
                showRenameGroupDialog(context, curGroup);
                break;
            }

            case 24: {
                Analytics.getInstance().trackEvent("联系人首页", "删除群组-点击", "联系人页 - Group：任一群组 - 更多菜单 - 删除群组");
                showDeleteGroupDialog(context, curGroup);
                break;
            }

            case 20: {
                Analytics.getInstance().trackEvent("联系人首页", "设置铃声-点击", "联系人页 - Group：任一群组 - 更多菜单 - 设置铃声");
                pickGroupRingtone(context, 20, curGroup);
                break;
            }

            case 22: {
                Analytics.getInstance().trackEvent("联系人首页", "编辑群组-点击", "联系人页 - Group：任一群组 - 更多菜单 - 添加联系人");
                Intent selectIntent = new Intent(context, GroupSelectContactActivity.class);
                // The selection screen learns which group to add to from the "groupId" extra.
                selectIntent.putExtra("groupId", curGroup.getId());
                context.startActivity(selectIntent);
                break;
            }

            case 1: {
                Analytics.getInstance().trackEvent("联系人首页", "编辑群组-点击", "联系人页 - Group：任一群组 - 更多菜单 - 发送短信");
                // SMS and email go to the group's current members, using the same
                // one-address-per-contact rules as a hand-picked set.
                sendSmsToAll(context, curGroup.getItems());
                break;
            }

            case 21: {
                Analytics.getInstance().trackEvent("联系人首页", "发送邮件-点击", "联系人页 - Group：任一群组 - 更多菜单 - 发送电子邮件");
                sendEmailToAll(context, curGroup.getItems());
                break;
            }

            default:
                break;
        }
    }

    /**
     * Opens the system picker over phone-number rows, so the result delivered to the activity with
     * the given request code refers to a chosen number.
     */
    public static void pickContact(Activity activity, int request) {
        // 选择联系人
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/phone_v2");
        if (AppUtils.tryStartActivityForResult(activity, intent, request)) {
        }
    }

    /**
     * Creates a group from the name typed into the inflated caption layout; the text is read only
     * when OK is pressed.
     */
    public static void showAddGroupDialog(final Context context) {
        // 添加群组
        LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_group_caption_edit, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_group_name)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(dialogView);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.getInstance().trackEvent("联系人首页", "添加群组-点击", "联系人页：顶部 - 添加 - 添加新分组 - 确定");
                // The edit field is found through the dialog because the inflated view was set as
                // its content.
                EditText dlgEdit = (EditText) ((AlertDialog) dialog).findViewById(R.id.edit_group_name);
                // A title of only whitespace is rejected, but a title that passes is stored
                // untrimmed. A result of 0 from createGroup is reported as a duplicate title. Button
                // clicks close the dialog either way.
                if (TextUtils.isEmpty(dlgEdit.getText().toString().trim())) {
                    Toast.makeText(context, context.getString(R.string.tip_group_use_empty_title), Toast.LENGTH_SHORT).show();
                } else if (GroupManager.createGroup(dlgEdit.getText().toString()) == 0) {
                    Toast.makeText(context, context.getString(R.string.tip_group_use_same_title), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.getInstance().trackEvent("联系人首页", "添加群组-点击", "联系人页：顶部 - 添加 - 添加新分组 - 取消");
            }
        });
        builder.show();
    }

    /**
     * The settings screen picks what to show from the "setting_type" extra.
     */
    public static void openSettings(Context context, int settings_type) {
        // 显示设置窗口
        Intent intent = new Intent(context, SettingActivity.class);
        intent.putExtra("setting_type", settings_type);
        context.startActivity(intent);
    }

    /**
     * Starts the system ringtone picker for a result with the given request code, offering the
     * default entry but not silence.
     */
    public static void pickRingtone(Context context, int request, Contact contact) {
        // 选择铃声
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER, null);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // With a contact, the picker is pre-selected with a stored value or, when that is empty,
        // the default ringtone.
        if (contact != null) {
            String strRingtone = contact.getPhotoUri();
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, TextUtils.isEmpty(strRingtone) ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE) : Uri.parse(strRingtone));
        }
        // context must be an Activity to receive the result; a failed cast or a missing picker is
        // caught and only printed.
        try {
            ((Activity) context).startActivityForResult(intent, request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Starts the same ringtone picker with no pre-selection; the contacts the result applies to
     * are kept in GroupManager, not in the intent.
     */
    public static void pickGroupRingtone(Context context, final int request, final ContactGroup curGroup) {
        // 选择铃声
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER, null);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
        // For a group, its members replace whatever contacts GroupManager held; a null group keeps
        // the set stored by the caller.
        if (curGroup != null) {
            GroupManager.setContacts(curGroup.getItems());
        }
        // As in pickRingtone, a non-Activity context or a missing picker only prints the
        // exception.
        try {
            ((Activity) context).startActivityForResult(intent, request);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Deletes the aggregate contact row addressed by id through the content resolver; the contacts
     * provider also removes the raw contacts that make it up.
     */
    public static void deleteContact(Context context, long contactId) {
        Uri uri = ContactsContract.Contacts.CONTENT_URI;
        Uri returnUri = Uri.withAppendedPath(uri, Long.toString(contactId));
        context.getContentResolver().delete(returnUri, null, null);
    }

    /**
     * Opens the detail screen with its history shown; callers pass either a known id with an empty
     * number or a number with an unresolved id.
     */
    public static void openContactDetail(Context context, long contactId, String phoneNumber) {
        // 显示联系人详情界面
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("contactId", contactId);
        intent.putExtra("showHistory", true);
        intent.putExtra("phone", phoneNumber);
        context.startActivity(intent);
    }

    /**
     * The localized template has every "#" replaced by the name, taken literally (a null name
     * counts as empty). A null number becomes an empty description. Start and end are both now,
     * so the editor opens with a zero-length event to adjust.
     */
    public static void createAppointment(Context context, String name, String phoneNumber) {
        // 创建提醒事件
        name = context.getString(R.string.item_appointment_text).replace("#", name == null ? "" : name);
        phoneNumber = phoneNumber == null ? "" : phoneNumber;
        final Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        intent.putExtra("title", name);
        intent.putExtra("description", phoneNumber);
        intent.putExtra("beginTime", TimeUtils.getCurrentTime());
        intent.putExtra("endTime", TimeUtils.getCurrentTime());

        // A false result from tryStartActivity, meaning no editor was started, is reported with a
        // failure toast.
        if (!AppUtils.tryStartActivity(context, intent)) {
            Toast.makeText(context, context.getString(R.string.tip_create_appointment_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shares a contact either as a vCard stream from the contacts provider or as plain text built
     * from its fields; a null contact does nothing.
     */
    public static void shareContact(Context context, Contact contact, boolean asVcard) {
        if (contact == null)
            return;

        if (asVcard) {
            Analytics.getInstance().trackEvent("联系人首页&通话历史页", "共享联系人-点击", "联系人页 - All & 通话历史页：任一联系人 - 更多菜单 - 共享联系人 - vCard格式");

            //以名片形式展现
            Uri shareUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contact.getLookupKey());
            // The vCard is addressed by the contact's lookup key rather than its id, appended to
            // the provider's vCard URI.
            Intent intentVcardShare = new Intent(android.content.Intent.ACTION_SEND);
            // FLAG_ACTIVITY_NEW_TASK lets the share start even when context is not an Activity.
            intentVcardShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentVcardShare.setType("text/x-vcard");
            intentVcardShare.putExtra(Intent.EXTRA_STREAM, shareUri);
            if (AppUtils.tryStartActivity(context, intentVcardShare)) {
            }
        } else {
            Analytics.getInstance().trackEvent("联系人首页&通话历史页", "共享联系人-点击", "联系人页 - All & 通话历史页：任一联系人 - 更多菜单 - 共享联系人 - 文本格式");

            //以文本形式展现
            StringBuilder sbContact = new StringBuilder();
            //姓名
            String strName = contact.getDisplayName(Settings2.getSortOrder());
            // The text starts with the display name in the user's sort order; each field then adds
            // a line.
            sbContact.append(strName);
            //基本信息
            ArrayList<Pair<FieldKind, Integer>> fields = new ArrayList<Pair<FieldKind, Integer>>();
            // collectSortedFields fills the list with (field kind, index) pairs in display order,
            // which the loop turns into "title value" lines.
            ContactSearch.collectSortedFields(contact, fields);
            for (Pair<FieldKind, Integer> field : fields) {
                // Ringtone and group fields are left out of the shared text.
                if (field.first == FieldKind.RINGTONE || field.first == FieldKind.GROUPS) {
                    continue;
                }
                // Example: name "Ann" and one field titled "Mobile" with value "123" give the text
                // "Ann\nMobile 123".
                String fieldTitle = ContactSearch.getLabelAndType(contact, field.first, field.second).first;
                String fieldValue = ContactSearch.getDisplayValue(contact, field.first, field.second, true);
                sbContact.append("\n").append(fieldTitle);
                sbContact.append(" ").append(fieldValue);
            }

            shareText(sbContact.toString());
        }
    }

    /**
     * Asks before removing a group, which is addressed by its name; cancelling only records an
     * analytics event.
     */
    public static void showDeleteGroupDialog(final Context context, final ContactGroup curGroup) {
        // 删除群组
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_group_name_delete)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.message_group_delete)
                .setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.getInstance().trackEvent("对话框", "删除群组-点击", "删除群组 - 确定");
                        GroupManager.removeGroup(curGroup.getName());
                    }
                })
                .setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.getInstance().trackEvent("对话框", "删除群组-点击", "删除群组 - 取消");
                    }
                });
        builder.show();
    }

    /**
     * Shares text through the system chooser; null or empty text does nothing.
     */
    public static void shareText(String data) {
        // 以文本形式分享
        if (!TextUtils.isEmpty(data)) {
            final Intent intentShare = new Intent(Intent.ACTION_SEND);
            // The application context is used to start the activity, which requires
            // FLAG_ACTIVITY_NEW_TASK.
            intentShare.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intentShare.setType("text/plain");
            intentShare.putExtra(Intent.EXTRA_TEXT, data);
            if (AppUtils.tryStartActivity(XPhoneApp.getContext(), intentShare)) {
            }
        }
    }

    /**
     * Builds one intent per detail-entry kind, chosen by index, and starts it once at the end with
     * FLAG_ACTIVITY_NEW_TASK. Indexes with no case, such as 5, 7 or 8, leave the intent null and
     * do nothing.
     */
    public static void handleDetailAction(int index, ContactEntry contactEntry, Context context, Contact contact) {
        Intent intent = null;
        switch (index) {
            case 0: { // 拨打sip号码
                // A value already starting with "sip:" is parsed as is; otherwise fromParts
                // encodes it as the scheme-specific part, so "100" becomes sip:100.
                String strPhone = contactEntry.getValue();
                Uri uri = strPhone.startsWith("sip:") ?
                        Uri.parse(strPhone) : Uri.fromParts("sip", strPhone, null);
                intent = new Intent(Intent.ACTION_CALL, uri);
                break;
            }
            case 1: {
                Analytics.getInstance().trackEvent("联系人详情页", "发送邮件-点击", "联系人详情页 - information：任一电子邮箱");
                // The address is appended to "mailto:" without encoding.
                Uri uri = Uri.parse("mailto:" + contactEntry.getValue());
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            }
            case 2: { // 发送IM信息
                String strName = contactEntry.getValue();
                // The entry must be an ImEntry; both the protocol name and its number come from
                // it.
                String strImName = ((ImEntry) contactEntry).getProtocolName();
                int imProtocol = ((ImEntry) contactEntry).getProtocol();
                // An entry without a protocol name builds no intent and does nothing.
                if (!TextUtils.isEmpty(strImName)) {
                    // 3: Skype
                    if (imProtocol == 3) {
                        // Skype is launched directly by its component with a skype: URI, so no
                        // intent is left for the common start below.
                        Intent prefixIntent = new Intent("android.intent.action.VIEW");
                        prefixIntent.setClassName("com.skype.raider", "com.skype.raider.Main");
                        prefixIntent.setData(Uri.parse("skype:" + strName));
                        prefixIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A missing Skype app throws ActivityNotFoundException, which is caught
                        // and only printed.
                        try {
                            context.startActivity(prefixIntent);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        Uri.Builder builder = new Uri.Builder();
                        String strScheme = strImName;
                        builder.scheme("imto").authority(strScheme);
                        Uri uri = builder.path(strName).build();
                        intent = new Intent("android.intent.action.SENDTO", uri);
                    }
                }
                break;
            }
            case 3: {
                String strPage = contactEntry.getValue();
                if (strPage.indexOf(':') < 0) {
                    strPage = "http://" + strPage;
                }
                Uri uri = Uri.parse(strPage);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            }
            case 4: {
                String strPage = contactEntry.getValue();
                // The address becomes a map search query around 0,0 so the map app resolves the
                // place from the text.
                Uri uri = Uri.parse("geo:0,0?q=" + strPage);
                intent = new Intent(Intent.ACTION_VIEW, uri);
                break;
            }
            case 6: { // 跳转至日程界面
                String strDate = contactEntry.getValue();
                // A date that parseDate cannot read leaves first null, and no event editor is
                // opened.
                Pair startTime = TimeUtils.getInstance().parseDate(strDate);
                if (startTime.first == null)
                    break;
                final String title;
                // Types 1, 2 and 3 match the contacts provider's anniversary, other and birthday
                // event types; unknown types fall back to "other".
                switch (contactEntry.getType()) {
                    case 1:
                        title = context.getString(R.string.details_title_event_anniversary);
                        break;
                    case 2:
                        title = context.getString(R.string.details_title_event_other);
                        break;
                    case 3:
                        title = context.getString(R.string.details_title_event_birthday);
                        break;
                    default:
                        title = context.getString(R.string.details_title_event_other);
                }
                // strDate is reused to hold the event title, such as "Ann (Birthday)".
                strDate = String.format("%s (%s)", contact.getName(), title);
                intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("title", strDate);
                // The event starts and ends at the parsed date, so the editor opens with a
                // zero-length event.
                intent.putExtra("beginTime", (Serializable) startTime.first);
                intent.putExtra("endTime", (Serializable) startTime.first);
                break;
            }
            case 9: {//更多
                if (contactEntry != null) {
                    // Opens the data row by its own id with the entry's own MIME type, so the app
                    // that owns that kind of data handles it. The entry must be an ExtraEntry.
                    Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, contactEntry.getId());
                    // Only this case checks contactEntry for null; the other cases read from it
                    // directly.
                    intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(uri, ((ExtraEntry) contactEntry).getValue2());
                }
                break;
            }
        }

        // Cases that built an intent share one start path; a missing handler is caught and only
        // printed.
        if (intent != null) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Writes a contact's custom ringtone; a null URI or the default-ringtone URI stores null,
     * which the provider treats as the default ringtone.
     */
    public static void setRingtone(Contact contact, Uri uri, Context context) {
        // 设置铃声
        String strRingtone = null;
        if (uri != null && !RingtoneManager.isDefault(uri)) {
            strRingtone = uri.toString();
        }
        final ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, strRingtone);
        // The update targets the aggregate contact by id.
        context.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId()), values, null, null);
    }

    /**
     * Delegates to FavoriteManager.updateFavorite with the favorite item unchanged.
     */
    public static void addFavorite(CallLogInfo curItem) {
        FavoriteManager.updateFavorite(curItem);
    }

    /**
     * Opens the SMS composer for a number or list of numbers; returns true only when an activity
     * was started.
     */
    public static boolean sendSms(Context context, String strSms) {
        if (!TextUtils.isEmpty(strSms)) {
            // Characters that are not dialing characters are stripped before the number is put
            // into the smsto: URI.
            strSms = ContactSearch.stripNonDialChars(strSms);
            Intent smsIntent = new Intent("android.intent.action.SENDTO", Uri.fromParts("smsto", strSms, null));
            smsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppUtils.tryStartActivity(context, smsIntent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects one number per contact into a " ; "-separated list and opens a single SMS composer
     * for it; if no contact contributed a usable number, a toast is shown and false is returned.
     */
    public static boolean sendSmsToAll(Context context, Set<Contact> contacts) {
        // Stays true until some contact contributes a number, which decides between the toast and
        // the composer.
        boolean noPrimaryPhone = true;
        StringBuilder stringBuilder = new StringBuilder();
        // Example: A with one number 111 and B with 222 and primary 333 give "111 ; 333"; a
        // contact with several numbers and none primary is skipped.
        for (Contact curContact : contacts) {
            ArrayList<ContactEntry> phoneNumbers = curContact.getEntries(DataKind.PHONE);
            if (phoneNumbers == null)
                continue;

            // A lone entry is used whether or not it is primary and always clears the flag, even
            // if its number is empty.
            if (phoneNumbers.size() == 1) {
                if (stringBuilder.length() != 0)
                    stringBuilder.append(" ; ");
                stringBuilder.append(((PhoneEntry) phoneNumbers.get(0)).getNumber());
                noPrimaryPhone = false;
                continue;
            }
            // With several entries, only the first primary one is used; the loop stops there.
            for (int i = 0; i < phoneNumbers.size(); ++i) {
                if (phoneNumbers.get(i).isPrimary()) {
                    String strPhoneNumber = ((PhoneEntry) phoneNumbers.get(i)).getNumber();
                    // An empty primary number is still appended but does not count as usable.
                    if (!TextUtils.isEmpty(strPhoneNumber))
                        noPrimaryPhone = false;
                    if (stringBuilder.length() != 0)
                        stringBuilder.append(" ; ");
                    stringBuilder.append(strPhoneNumber);
                    break;
                }
            }
        }
        if (noPrimaryPhone) {
            Toast.makeText(context, context.getString(R.string.tip_group_no_primary_number), Toast.LENGTH_SHORT).show();
            return false;
        } else
            return sendSms(context, stringBuilder.toString());
    }

    /**
     * Opens the detail screen by id only, without the history flag or number that
     * openContactDetail sends.
     */
    public static void openContactView(Context context, long participantLocalId) {
        Intent intent = new Intent(context, ContactDetailActivity.class);
        intent.putExtra("contactId", participantLocalId);
        context.startActivity(intent);
    }

    /**
     * Renames a group through a dialog pre-filled with its current name.
     */
    public static void showRenameGroupDialog(final Context context, final ContactGroup curGroup) {
        LayoutInflater factory = LayoutInflater.from(context);
        View dialogView = factory.inflate(R.layout.dialog_group_caption_edit, null);
        final EditText dlgEdit = (EditText) dialogView.findViewById(R.id.edit_group_name);
        dlgEdit.setText(curGroup.getName());
        // The cursor is placed after the existing name so typing appends to it.
        dlgEdit.setSelection(dlgEdit.getText().length());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.dialog_group_name)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(dialogView);
        builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.getInstance().trackEvent("对话框", "编辑群组-点击", " 重命名群组 - 确定");
                // Pressing OK with a name of only whitespace shows a toast, and a name that passes
                // is sent as typed, untrimmed.
                if (curGroup != null) {
                    if (TextUtils.isEmpty(dlgEdit.getText().toString().trim()))
                        Toast.makeText(context, context.getString(R.string.tip_group_use_empty_title), Toast.LENGTH_SHORT).show();
                    else {
                        // Groups are addressed by title here and in removeGroup. A false result is
                        // reported as the new title already being in use.
                        if (!GroupManager.renameGroup(curGroup.getName(), dlgEdit.getText().toString())) {
                            // Button clicks close the dialog either way, so a rejected name must
                            // be retyped from the menu.
                            Toast.makeText(context, context.getString(R.string.tip_group_use_same_title), Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Analytics.getInstance().trackEvent("对话框", "编辑群组-点击", "重命名群组 - 取消");
            }
        });
        builder.show();
    }

    /**
     * Opens the mail composer for one address or a list joined into the mailto: URI without
     * encoding; returns true only when an activity was started.
     */
    public static boolean sendEmail(Context context, String address) {
        if (!TextUtils.isEmpty(address)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (AppUtils.tryStartActivity(context, intent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects one email address per contact into a " ; "-separated list and opens a single mail
     * composer; when none was collected, a toast is shown and false is returned.
     */
    public static boolean sendEmailToAll(Context context, Set<Contact> contacts) {
        // noPrimaryEmail turns true once any address is collected, so true here means the composer
        // is opened.
        boolean noPrimaryEmail = false;
        StringBuilder stringBuilder = new StringBuilder();

        for (Contact curContact : contacts) {
            ArrayList<ContactEntry> emailAddresss = curContact.getEntries(DataKind.EMAIL);
            if (emailAddresss == null)
                continue;

            // A lone address is used whether or not it is primary; with several, only the first
            // primary one is taken.
            if (emailAddresss.size() == 1) {
                if (stringBuilder.length() != 0)
                    stringBuilder.append(" ; ");
                stringBuilder.append(emailAddresss.get(0).getValue());
                // Unlike sendSmsToAll, any collected address sets the flag, even an empty value.
                noPrimaryEmail = true;
                continue;
            }
            for (int i = 0; i < emailAddresss.size(); ++i) {
                if (emailAddresss.get(i).isPrimary()) {
                    if (stringBuilder.length() != 0)
                        stringBuilder.append(" ; ");
                    stringBuilder.append(emailAddresss.get(i).getValue());
                    noPrimaryEmail = true;
                    break;
                }
            }

        }
        // Example: A with one address and B with two addresses and none primary give just A's
        // address; with no addresses at all, the toast is shown.
        if (!noPrimaryEmail) {
            Toast.makeText(context, context.getString(R.string.tip_group_no_email), Toast.LENGTH_SHORT).show();
            return false;
        } else
            return sendEmail(context, stringBuilder.toString());
    }

    public static void editContact(Context context, long contactId) {
        // Opens the system contact editor for the aggregate contact; if no editor can be started,
        // nothing is reported.
        AppUtils.tryStartActivity(context, new Intent(Intent.ACTION_EDIT, Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(contactId))));
    }

    public static void copyToClipboard(Context context, String text) {
        // Null or empty text leaves the clipboard unchanged.
        if (text == null || "".equals(text))
            return;
        // The clipboard service is cast to the android.text ClipboardManager, and setText replaces
        // its current contents.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(text);
    }
}
