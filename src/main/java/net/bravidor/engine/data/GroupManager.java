/*
 * Mirrors the device contacts provider's groups into a static in-memory array keyed by group id,
 * merging provider rows that share a title into one entry, and changes groups, memberships and
 * ringtones through ContentProviderOperation batches. loadGroups or readGroup must fill the array
 * first, because every name-based lookup here scans only that cached array and never queries the
 * provider. Membership edits are queued by private helpers into an operation list and then applied
 * either on the calling thread by applyOperations or on a background ThreadedTask by executeBatch,
 * both splitting long lists into chunks. Group searches run on a background task, at most one at a
 * time, and report name-sorted matches to a GroupListener.
 */
package net.bravidor.engine.data;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.GroupMembership;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Groups;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import net.bravidor.XPhoneApp;
import net.bravidor.calllog.Contact;
import net.bravidor.calllog.Contact.ContactEntry;
import net.bravidor.calllog.Contact.DataKind;
import net.bravidor.calllog.Contact.GroupEntry;
import net.bravidor.calllog.ContactGroup;
import net.bravidor.engine.ContactSearch;
import net.bravidor.engine.ContactSearch.SearchMatch;
import net.bravidor.engine.LongSparseArray;
import net.bravidor.engine.ThreadedTask;

public class GroupManager {
   
   static final String logTag = GroupManager.class.getSimpleName();
   static boolean debug = false;
   
   public interface GroupListener {
      void onResult(Map<ContactGroup,List<SearchMatch>> map, String filter);
   }

   private static ContactGroup emptyGroup = new ContactGroup(0L, 0, "", "", "", "", true);

   /**
    * Shared cache of groups, keyed by the provider id of the first row seen for each title; merged
    * groups also carry every raw group id in their id set.
    */
   private static LongSparseArray<ContactGroup> groups = new LongSparseArray<ContactGroup>();

   public static LongSparseArray<ContactGroup> getGroups() {
      return groups;
   }
   
   private static Set<Contact> contacts;

   public static void setContacts(Set<Contact> contacts) {
      GroupManager.contacts = contacts;
   }

   public static Set<Contact> getContacts() {
      return contacts;
   }
   
   /**
    * Queues one Data-row delete for each GROUP entry of the contact whose group id equals groupId.
    * A contact with no group entries queues nothing.
    */
   private static void queueRemoveFromGroup(long groupId, Contact contact, ArrayList<ContentProviderOperation> ops) {
      ArrayList<ContactEntry> entries = contact.getEntries(DataKind.GROUP);
      if (entries != null) {
         for (ContactEntry entry : entries) {
            if (((GroupEntry) entry).getGroupId() == groupId) {
               Uri delUri = ContentUris.withAppendedId(Data.CONTENT_URI,
                     entry.getId());
               ContentProviderOperation job = ContentProviderOperation.newDelete(delUri).build();
               ops.add(job);
            }
         }

      }
   }
   
   /**
    * Rebuilds one cache entry from a cursor whose rows are provider groups; the first row's values
    * create the entry, and later rows only contribute their ids and members.
    */
   public static ContactGroup readGroup(Cursor groupCursor, ContactGroup group) {
      if (groupCursor == null)
         return null;
      ContactGroup readGroup = null;
      List<Contact> contacts = ContactData.getPhoneContacts();

      int idColumn = groupCursor.getColumnIndex(Groups._ID);
      int versionColumn = groupCursor.getColumnIndex(Groups.VERSION);
      int accountNameColumn = groupCursor.getColumnIndex(Groups.ACCOUNT_NAME);
      int accountTypeColumn = groupCursor.getColumnIndex(Groups.ACCOUNT_TYPE);
      int titleColumn = groupCursor.getColumnIndex(Groups.TITLE);
      int deletedColumn = groupCursor.getColumnIndex(Groups.SYSTEM_ID);
      int visibleColumn = groupCursor.getColumnIndex(Groups.GROUP_VISIBLE);
      
      // Rewinding to before the first row makes the loop cover every row whatever position the
      // cursor was left at.
      groupCursor.moveToPosition(-1);
      while (groupCursor.moveToNext()) {
         long id = groupCursor.getLong(idColumn);
         int version = groupCursor.getInt(versionColumn);
         String title = groupCursor.getString(titleColumn);
         // The value read from Groups.SYSTEM_ID is what is passed as the fourth ContactGroup
         // constructor argument.
         String deleted = groupCursor.getString(deletedColumn);
         String accountName = groupCursor.getString(accountNameColumn);
         String accountType = groupCursor.getString(accountTypeColumn);
         boolean visible = groupCursor.getInt(visibleColumn) != 0;
         
         if(readGroup == null) {
            readGroup = new ContactGroup(id, version, title, deleted, accountType, accountName, visible);
         } 
         
         // An id set is built only when the cursor holds several rows, so a single-row result
         // leaves the set as the new group provides it.
         if(groupCursor.getCount() >1) {
            Set<Long> ids = readGroup.getIds();
            if(ids == null) ids = new HashSet<Long>();
            ids.add(id);
            readGroup.setIds(ids);
         }
         
         // Membership is computed against the phone contact list for each row id, so a merged
         // group collects members of every row.
         for (int i = 0; i < contacts.size(); i++) {
            Contact contact = contacts.get(i);
            if(contact.isMemberOfGroup(id)) {  
               readGroup.addItem(contact);
            }
         }
         
      }
      // Delete before append replaces any stale entry under the same key. With no rows, the passed
      // group's id is dropped from the cache instead, so group must be non-null in that case.
      if(readGroup != null) {
         groups.delete(readGroup.getId());
         groups.append(readGroup.getId(), readGroup);
      } else {
         groups.delete(group.getId());
      }
      
      return readGroup;
   }
   
   /**
    * Replaces the whole cache from a cursor over all provider groups. The array is reset before
    * the null and empty checks, so either case leaves an empty cache.
    */
   public static void loadGroups(Cursor groupCursor) {
      groups = new LongSparseArray<ContactGroup>();
      
      if (groupCursor == null)
         return;
      if(debug) Log.d(logTag, "Group load cursor "+(groupCursor==null)+""+(groupCursor.isFirst())+" count "+groupCursor.getCount());
      if (!groupCursor.moveToFirst())
         return;
      List<Contact> contacts = ContactData.getPhoneContacts();
      
      if(debug) Log.d(logTag, "Group load cursor "+(groupCursor==null)+""+(groupCursor.isFirst()));
      
      int idColumn = groupCursor.getColumnIndex(Groups._ID);
      int versionColumn = groupCursor.getColumnIndex(Groups.VERSION);
      int accountNameColumn = groupCursor.getColumnIndex(Groups.ACCOUNT_NAME);
      int accountTypeColumn = groupCursor.getColumnIndex(Groups.ACCOUNT_TYPE);
      int titleColumn = groupCursor.getColumnIndex(Groups.TITLE);
      int deletedColumn = groupCursor.getColumnIndex(Groups.SYSTEM_ID);
      int visibleColumn = groupCursor.getColumnIndex(Groups.GROUP_VISIBLE);
      
      // The first id is only logged.
      long uid = groupCursor.getLong(idColumn);
      if(debug) Log.d(logTag, "Group load first "+uid);
      do {
         long id = groupCursor.getLong(idColumn);
         if(debug) Log.d(logTag, "Group load "+id);
         int version = groupCursor.getInt(versionColumn);
         String title = groupCursor.getString(titleColumn);
         String deleted = groupCursor.getString(deletedColumn);
         String accountName = groupCursor.getString(accountNameColumn);
         String accountType = groupCursor.getString(accountTypeColumn);
         boolean visible = groupCursor.getInt(visibleColumn) != 0;
         
         boolean append = false;
         // Rows whose title equals an existing entry's name are folded into that entry. For rows
         // (5, "Friends") then (9, "Friends") the cache holds one entry keyed 5 with ids {5, 9}
         // and members of both. Null titles never match, so each null-titled row becomes its own
         // entry.
         for (int j = 0; j < groups.size(); j++) {
            ContactGroup grp = groups.valueAt(j);
            if(title != null && title.equals(grp.getName())) {
               Set<Long> ids = grp.getIds();
               // The entry's own id is seeded into a new set first, so the set lists every merged
               // id, not only the later ones.
               if(ids == null) {
                  ids = new HashSet<Long>();
                  ids.add(grp.getId());
                  grp.setIds(ids);
               }
               ids.add(id);
               grp.setIds(ids);
               
               for (int i = 0; i < contacts.size(); i++) {
                  Contact contact = contacts.get(i);
                  if(contact.isMemberOfGroup(id)) {
                     grp.addItem(contact);
                  }
               }
               
               append = true;
            }
         }
         // No entry with this title exists yet, so a new one is added under this row's id.
         if (!append) {
            
            ContactGroup grp = new ContactGroup(id, version, title, deleted, accountType, accountName, visible);
            for (int i = 0; i < contacts.size(); i++) {
               Contact contact = contacts.get(i);
               if(contact.isMemberOfGroup(id)) {
                  grp.addItem(contact);
               }
            }
            groups.append(grp.getId(), grp);
         }
      } while (groupCursor.moveToNext());
      if(debug) Log.d(logTag, "Group load size "+groups.size());
   }
   
   /**
    * Deletes from the provider every cached group whose name equals groupName, including each
    * merged raw id. The cached array is not changed here.
    */
   public static void removeGroup(String groupName) {
      if(debug) Log.d(logTag, "Group remove group "+groupName);
      ContactGroup listGroup;
      
      for(int i = groups.size() -1;i >= 0;i--){
        listGroup  = groups.valueAt(i);
        if(TextUtils.equals(listGroup.getName(),groupName)){
           Set<Long> ids = listGroup.getIds();
           if(ids != null) {
              for (Long id : ids) {
                 XPhoneApp.c().getContentResolver().delete(
                       ContentUris.withAppendedId(
                             Groups.CONTENT_URI, 
                             id),                      
                             null, null);
              }
           } else {
              int res = XPhoneApp.c().getContentResolver().delete(
                    ContentUris.withAppendedId(
                          Groups.CONTENT_URI,
                          listGroup.getId()),                      
                          null, null);
              if(res != -1) {
                 if(debug) Log.d(logTag, "Group remove group done"+groupName+" index "+res);
              } else {
                 if(debug) Log.d(logTag, "Group remove group failure"+groupName+" index "+res);
              }
           }
        }
      }
   }
   
   /**
    * Id from ThreadedTask.allocateId passed to each search task's constructor.
    */
   private static final int cacheDuration = ThreadedTask.allocateId();
   /**
    * The search task currently running; a new search cancels the previous one so only the latest
    * reports.
    */
   private static ThreadedTask<Map<ContactGroup,List<SearchMatch>>> groupMapCache = null;
   
   /**
    * Searches the members of each cached group for the text and hands the listener a map from
    * group to matches, sorted by group name.
    */
   public static void searchGroupMatches(final String search, final GroupListener listener) {
      if (groupMapCache != null) 
         groupMapCache.cancel();
      
      groupMapCache = new ThreadedTask<Map<ContactGroup,List<SearchMatch>>>(cacheDuration, false) {

         @Override
         protected Map<ContactGroup, List<SearchMatch>> compute() {
            return buildMatches();
         }

         @Override
         protected void onResult(Map<ContactGroup, List<SearchMatch>> value) {
            notifyListener(value);
         }
         
         protected Map<ContactGroup,List<SearchMatch>> buildMatches() {
            Map<ContactGroup,List<SearchMatch>> searchMap = 
                  new TreeMap<ContactGroup,List<SearchMatch>>(new Comparator<ContactGroup>() {

                     @Override
                     public int compare(ContactGroup field1, ContactGroup field2) {
                        String name1 = field1.getName();
                        String name2 = field2.getName();
                        if (name1 == null || name2 == null)
                           return name1 == null ? (name2 == null ? 0 : -1) : 1;
                        return name1.compareTo(name2);
                     }

                  });

            ContactGroup group;
            for(int i = 0; i < groups.size();i++) {
               group = groups.valueAt(i);
               List<Contact>  liste = new ArrayList<Contact>();
               liste.addAll(group.getItems());
               // Groups without members are left out of the map entirely.
               if (liste.isEmpty())
                  continue;
               
               TreeSet<SearchMatch> buffer = new TreeSet<SearchMatch>(ContactSearch.byNameSection);
               List<Contact> bufferlist = new ArrayList<Contact>();
               bufferlist.addAll(liste);
               // Only groups where searchContacts returns true get a key, and their list keeps the
               // byNameSection order of the TreeSet.
               if (ContactSearch.searchContacts(false, search, bufferlist, buffer, this)) {
                  List<SearchMatch> list = new ArrayList<SearchMatch>();
                  for (SearchMatch match : buffer) {
                     list.add(match);
                  }
                  searchMap.put(group, list); 
               }
            }
            return searchMap;
         }

         protected void notifyListener(Map<ContactGroup,List<SearchMatch>> groupSearchMap) {
            // A cancelled task never calls back, so a superseded search cannot overwrite a newer
            // result.
            if (!isCancelled()) {
               listener.onResult(groupSearchMap, search);
            }      
         }
      };
      groupMapCache.start2();
   }
   
   /**
    * Applies operations synchronously on the calling thread. Lists over 100 are sent in chunks:
    * for 250 operations the first batch holds indices 0 to 100 (101 operations), the next 101 to
    * 200, and the last 201 to 249. Exceptions from applyBatch are caught and dropped, so the
    * caller gets no result.
    */
   public static void applyOperations(ArrayList<ContentProviderOperation> ops) {
      if (!ops.isEmpty()) {
         try {
            if(ops.size() > 100) {
               ArrayList<ContentProviderOperation> buffer = new ArrayList<ContentProviderOperation>();
               for(int i = 0;i < ops.size();i++) {
                  ContentProviderOperation oper =  ops.get(i);
                  buffer.add(oper);
                  
                  if((i % 100) == 0 && i != 0) {
                     XPhoneApp.c().getContentResolver().applyBatch(ContactsContract.AUTHORITY, buffer);
                     buffer = new ArrayList<ContentProviderOperation>();
                  }
                  
                  if(i == ops.size() -1)
                     XPhoneApp.c().getContentResolver().applyBatch(ContactsContract.AUTHORITY, buffer);
               }
            } else {
               XPhoneApp.c().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            }
         } catch (Exception ign) {
         }
      }
   }
   
   /**
    * Sets or clears the custom ringtone of each selected contact through a background batch.
    */
   public static void setCustomRingtone(Set<Contact> contactsSelection, Uri ringtoneuri) {
      if (!contactsSelection.isEmpty()) { 
         String ringtone;
         // A null or default-ringtone URI writes null to CUSTOM_RINGTONE, leaving the contact on
         // the system default instead of storing the default URI.
         if(ringtoneuri != null && !RingtoneManager.isDefault(ringtoneuri))
            ringtone = ringtoneuri.toString();
         else
            ringtone = null;
         ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
         for (Contact contact : contactsSelection) {
            Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contact.getId());
            ops.add(ContentProviderOperation.newUpdate(contactUri).withValue(
                  Contacts.CUSTOM_RINGTONE, ringtone).build());
         }
         try  {
            executeBatch(ops);
         } catch (Exception e) {
         }
      }
   }
   
   /**
    * Adds members on the calling thread, unlike updateContactGroups and removeContactFromGroup,
    * which apply in the background.
    */
   public static void addContactsToGroup(Set<Contact> contacts, ContactGroup group) {
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
      queueAddToGroup(contacts, group, ops);
      applyOperations(ops);
   }
   
  

   private static void queueAddToGroup(Set<Contact> contacts, ContactGroup group, ArrayList<ContentProviderOperation> ops) {
      for (Contact contact : contacts) {
         // Membership is checked only against the group's key id, not its other merged ids, and
         // inserts also target only that key id.
         if (!contact.isMemberOfGroup(group.getId()))
            queueInsertMembership(group, contact, ops);
      }
   }

   
   /**
    * Diffs the contact's current groups against the wanted set by group id and queues inserts and
    * deletes. Old {1, 2} and new {2, 3} add group 3 and remove group 1.
    */
   public static void updateContactGroups(Contact contact, Set<ContactGroup> newGroups) {
      Set<ContactGroup> oldGroups =  contact.getGroups();
      Set<ContactGroup> toAdd = new HashSet<ContactGroup>();
      Set<ContactGroup> toRemove = new HashSet<ContactGroup>();
      
      for (ContactGroup group : newGroups) {
         boolean isnew = true;
         for (ContactGroup oldgroup: oldGroups) {
            isnew = group.getId() == oldgroup.getId() ? false : isnew;
         }
         if(isnew) {
            toAdd.add(group);
         }
      }
      
      for (ContactGroup group : oldGroups) {
         boolean isnew = true;
         for (ContactGroup oldgroup: newGroups) {
               isnew = group.getId() == oldgroup.getId() ? false : isnew;
         }
         if(isnew) {
            toRemove.add(group);
         }
      }
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
      for(ContactGroup group : toAdd) {
         queueInsertMembership(group, contact, ops);
      }
      
      // Removal walks every merged raw id so the contact leaves all provider rows behind a merged
      // group; groups without an id set use their key id.
      for(ContactGroup group : toRemove) {
         Set<Long> ids = group.getIds();
         if(ids != null && ids.size() != 0) {
            for (Long id : ids) {
               queueRemoveFromGroup(id, contact, ops);
            }
         } else {
               queueRemoveFromGroup(group.getId(), contact, ops);
         }
      }
            
      // Applied in the background; the cache still reflects the old memberships until it is
      // reloaded.
      executeBatch(ops);
   }



   /**
    * Queues one GroupMembership insert for every raw contact behind the contact, so an aggregated
    * contact is added through each of its raw contacts.
    */
   private static void queueInsertMembership(ContactGroup group,
         Contact contact, ArrayList<ContentProviderOperation> ops) {
      contact.getRawContactId();
      for (Long id : ContactData.getRawContactIds(contact)) {
         ContentProviderOperation.Builder builder = 
            ContentProviderOperation.newInsert(Data.CONTENT_URI);
         builder.withValue(Data.RAW_CONTACT_ID, id);
         builder.withValue(Data.MIMETYPE, GroupMembership.CONTENT_ITEM_TYPE);
         builder.withValue(GroupMembership.GROUP_ROW_ID, group.getId());
         ops.add(builder.build());
      }
   }
   
   public static void setDebug(boolean debug) {
      GroupManager.debug = debug;
   }
   
   /**
    * Returns false right away when any cached group already has the new name, including when it
    * equals the old name.
    */
   public static boolean renameGroup(String oldgroup, String newgroup) {
      boolean renamed = false;
      for(int i = 0; i < groups.size(); i++){
         ContactGroup listGroup;
         listGroup  = groups.valueAt(i);
         if(TextUtils.equals(listGroup.getName(),newgroup)){
            return renamed;
         }
      }
      
      // Only the first match scanning from the end is renamed. A merged group has each raw id
      // retitled and returns true; a single group returns true unless update reports -1.
      for(int i = groups.size() -1;i >= 0;i--){
         ContactGroup listGroup;
        listGroup  = groups.valueAt(i);
        if(TextUtils.equals(listGroup.getName(),oldgroup)){
          ContentValues values = new ContentValues();
          values.put(Groups.TITLE, newgroup);
          Uri uri;
          Set<Long> ids = listGroup.getIds();
          if(ids != null) {
             for (Long id : ids) {
                uri = ContentUris.withAppendedId(Groups.CONTENT_URI, id);
                XPhoneApp.c().getContentResolver().update(uri, values, null, null);
             }  
             return true;
          } else {
             uri = ContentUris.withAppendedId(Groups.CONTENT_URI, listGroup.getId());
             int res = XPhoneApp.c().getContentResolver().update(uri, values, null, null);      
             
             if(res != -1) {
                if(debug) Log.d(logTag, "Group rename group done"+oldgroup);
                return true;
             } else {
                if(debug) Log.d(logTag, "Group rename group fail"+oldgroup);
             }
          }
        }
      }
     return renamed;
   }
   
   
   /**
    * True when any cached group with this name has the contact as a member of any of its raw ids.
    */
   public static boolean isContactInGroup(Contact contact, String groupName) {
      ContactGroup listGroup;
      for(int i = groups.size() -1;i >= 0;i--){
        listGroup  = groups.valueAt(i);
        Set<Long> ids = listGroup.getIds();
        if(ids != null && ids.size() != 0) {
           for (Long id : ids) {
              if(TextUtils.equals(groupName,listGroup.getName())){
                 if(contact.isMemberOfGroup(id)) { 
                    return true;
                 }
              }
           }
        } else {
           if(TextUtils.equals(groupName,listGroup.getName())){
              if(contact.isMemberOfGroup(listGroup.getId())) {
                 return true;
              }
           }
        }
      }
      return false;
   }
   
   /**
    * Returns 0 when the name already exists in the cache, 2 when the provider returns a URI, and 1
    * when it returns null or throws.
    */
   public static int createGroup(String newgroup) {
      int res = 0;
      for(int i = 0; i < groups.size(); i++){
         ContactGroup listGroup;
         listGroup  = groups.valueAt(i);
         if(TextUtils.equals(listGroup.getName(),newgroup)){
            return res;
         }
      }
      ContentValues values = new ContentValues();
      // New groups always get these fixed account type and name values and are visible.
      values.put(Groups.ACCOUNT_TYPE, "Device");
      values.put(Groups.ACCOUNT_NAME, "Phone");
      values.put(Groups.GROUP_VISIBLE, 1);
      values.put(Groups.SYSTEM_ID, "");
      values.put(Groups.TITLE, newgroup);
      Uri uri;
      try {
         uri = XPhoneApp.c().getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);
         if(uri == null) {
            res = 1;
            if(debug) Log.d(logTag, "Group create group fals"+newgroup);
         } else {
            res = 2;
            if(debug) Log.d(logTag, "Group create group done"+newgroup);
         }
      } catch (Exception e) {
         e.printStackTrace();
         res = 1;
      }
      return res;
   }
   
   /**
    * Builds a fresh set each call, so callers may change it without touching the cache.
    */
   public static Set<ContactGroup> getAllGroups() {
      Set<ContactGroup> resultGroups = new HashSet<ContactGroup>();
      ContactGroup listGroup;
      for(int i = groups.size() -1;i >= 0;i--){
        listGroup  = groups.valueAt(i);
        resultGroups.add(listGroup);
      }
      return resultGroups;
   }
   
   /**
    * Applies operations on a background ThreadedTask with the same chunking as applyOperations. An
    * empty list starts no task, and callers return before the batch finishes.
    */
   private static void executeBatch(final ArrayList<ContentProviderOperation> operations) {
      if (operations.isEmpty())
         return;
      new ThreadedTask<Void>(false) {

         @Override
         protected Void compute() {
            return applyAll();
         }

         @Override
         protected void onResult(Void value) {
            onDone(value);
         }

         // Result hook with no work; nothing is reported back to callers.
         protected void onDone(Void value) {

         }

         protected Void applyAll() {
            try {
               if(operations.size() > 100) {
                  ArrayList<ContentProviderOperation> buffer = new ArrayList<ContentProviderOperation>();
                  for(int i = 0;i < operations.size();i++) {
                     ContentProviderOperation oper =  operations.get(i);
                     buffer.add(oper);
                     
                     if((i % 100) == 0 && i != 0) {
                        XPhoneApp.c().getContentResolver().applyBatch(ContactsContract.AUTHORITY, buffer);
                        buffer = new ArrayList<ContentProviderOperation>();
                     }
                     
                     if(i == operations.size() -1)
                        XPhoneApp.c().getContentResolver().applyBatch(ContactsContract.AUTHORITY, buffer);
                  }
               } else {
                  XPhoneApp.c().getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
               }
            } catch (Exception ign) {
               ign.printStackTrace();
            }
            return null;
         }
      }.start2();

   }

   /**
    * Removes the contact from only the first cached group with this name scanning from the end,
    * covering all of its merged raw ids.
    */
   public static void removeContactFromGroup(Contact contact, String groupName) {
      ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
      ContactGroup listGroup;
      for(int i = groups.size() -1;i >= 0;i--){
        listGroup  = groups.valueAt(i);
        if(TextUtils.equals(groupName,listGroup.getName())) {
           Set<Long> ids = listGroup.getIds();
           if(ids != null) {
              for (Long id : ids) {
                 queueRemoveFromGroup(id, contact, ops);
              }
           } else {
              queueRemoveFromGroup(listGroup.getId(), contact, ops);
           }
           break;
        }
      }
      try {
         executeBatch(ops);
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Maps each group-membership entry of the contact to its cached group. Entries whose id is not
    * cached are skipped, and entries for several raw ids of one merged group give a single result.
    */
   public static Set<ContactGroup> getContactGroups(Contact contact) {
      Set<ContactGroup> resultGroups = new HashSet<ContactGroup>();
      ArrayList<ContactEntry> contactGroups = contact.getEntries(DataKind.GROUP);
      if(contactGroups != null) {
         GroupEntry gidEntry;
         for (ContactEntry entry : contactGroups) {
            ContactGroup group = findGroupById(((gidEntry= (GroupEntry)entry).getGroupId()));
            if(group != null) {
               resultGroups.add(group);
            }
         }
      } 
      return resultGroups;
   }
   
   /**
    * Looks in merged id sets first, so id 9 inside a group keyed 5 with ids {5, 9} returns that
    * group. Otherwise falls back to a direct key lookup, which may return null.
    */
   public static ContactGroup findGroupById(long l) {
      ContactGroup group;
      for(int j = 0; j < groups.size();j++){
         group = groups.valueAt(j);
         Set<Long> ids = group.getIds();
         if(ids != null && ids.size() != 0) {
            for (Long longid : ids) {
               if(l == longid) {
                  return groups.valueAt(j);
               }
            }
         }
      }
      return groups.getValue(l);
   }

   /**
    * Cancels the running search; its listener is then skipped by the isCancelled check.
    */
   public static void cancelGroupMap() {
      if (groupMapCache != null) 
         groupMapCache.cancel();
   }
}
