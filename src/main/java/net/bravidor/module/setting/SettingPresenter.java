/*
 * Builds the settings screen for one category and runs backup and restore work off the main
 * thread. The constructor fixes a category, and updateView turns it into an ordered list of row
 * ids for the view. startBackupTask runs a BackupRestoreTask with this presenter as its listener:
 * onChildRemoved puts up a modal wait dialog and onChildAdded takes it down, then acts on the
 * task's result. addShortcutIcons gathers launcher icons from the installed dialer and contacts
 * apps so the shortcut dialog can offer them.
 */
package net.bravidor.module.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.ContactsContract;
import android.util.Pair;
import android.view.KeyEvent;

import java.util.ArrayList;

import net.bravidor.R;
import net.bravidor.XPhoneApp;
import net.bravidor.base.BasePresenter;
import net.bravidor.engine.BackupManager;
import net.bravidor.engine.ChildChangeListener;
import net.bravidor.engine.DataPreferencesManager;
import net.bravidor.engine.ListenableTask;
import net.bravidor.engine.MissedCallNotifier;
import net.bravidor.module.main.XPhoneActivity;
import net.bravidor.settings.Settings2;
import net.bravidor.utils.AppUtils;

public class SettingPresenter extends BasePresenter<SettingView> implements ChildChangeListener {
    /**加载框*/
    ProgressDialog progressDialog;
    /**类型*/
    int category;
    /**备份或恢复任务*/
    private BackupRestoreTask backupTask;

    public SettingPresenter(Context context, SettingView iView, int category) {
        super(context, iView);
        this.category = category;
    }

    /**
     * 获取展示行列表
     * @param category 种类
     * @return 行ID列表
     */
    public ArrayList<Integer> getItemIds(int category) {
        // List order is display order; a category outside 0 to 9 matches no case and returns an
        // empty list, so no rows are shown.
        ArrayList<Integer> itemIds=new ArrayList<Integer>();
        switch (category) {
            case 0:
                itemIds.add(1);
                itemIds.add(2);
                itemIds.add(3);
                itemIds.add(4);
                itemIds.add(5);
                itemIds.add(6);
                break;
            case 1:
                itemIds.add(101);
                itemIds.add(102);
                // Row 103 is included only when MissedCallNotifier reports listener settings as
                // available; otherwise category 1 yields ten rows instead of eleven.
                if (MissedCallNotifier.isListenerSettingsAvailable()) {
                    itemIds.add(103);
                }
                itemIds.add(111);
                itemIds.add(104);
                itemIds.add(105);
                itemIds.add(112);
                itemIds.add(107);
                itemIds.add(113);
                itemIds.add(108);
                itemIds.add(114);
                break;
            case 2:
                itemIds.add(201);
                itemIds.add(202);
                itemIds.add(203);
                itemIds.add(204);
                itemIds.add(208);
                itemIds.add(205);
                itemIds.add(206);
                itemIds.add(109);
                itemIds.add(110);
                itemIds.add(207);
                break;
            case 3:
                itemIds.add(401);
                itemIds.add(402);
                itemIds.add(403);
                break;
            case 4:
                itemIds.add(501);
                itemIds.add(502);
                break;
            case 5:
                itemIds.add(601);
                itemIds.add(602);
                itemIds.add(603);
                itemIds.add(604);
                itemIds.add(605);
                itemIds.add(606);
                itemIds.add(607);
                break;
            case 6:
                itemIds.add(10201);
                itemIds.add(10202);
                itemIds.add(10203);
                itemIds.add(10204);
                itemIds.add(10205);
                itemIds.add(10206);
                itemIds.add(10207);
                itemIds.add(10208);
                itemIds.add(10209);
                itemIds.add(10210);
                itemIds.add(10211);
                itemIds.add(10212);
                break;
            case 7:
                itemIds.add(10501);
                itemIds.add(10502);
                itemIds.add(10503);
                itemIds.add(10504);
                itemIds.add(10505);
                itemIds.add(10506);
                itemIds.add(10507);
                itemIds.add(10508);
                itemIds.add(10509);
                itemIds.add(10510);
                break;
            case 8:
                // Not in numeric order: category 8 returns [20502, 20501, 20503].
                itemIds.add(20502);
                itemIds.add(20501);
                itemIds.add(20503);
                break;
            case 9:
                itemIds.add(701);
                break;
        }
        return itemIds;
    }

    public void updateView() {
        // For example, category 4 sends [501, 502] to the view.
        final ArrayList<Integer> list=getItemIds(category);
        iView.showItems(list);
    }

    //===========备份恢复内部异步任务

    void startBackupTask(int times,boolean isBackup,Context context) {

        backupTask = new BackupRestoreTask(times,isBackup, context);
        // The listener is attached before execute(), so this presenter's onChildRemoved and
        // onChildAdded callbacks receive this task.
        backupTask.attachListener(this);
        backupTask.execute();
    }

    /**
     * Static, so it holds no reference to the presenter; it reports only through toasts,
     * DataPreferencesManager and, for restores, its context.
     */
    public static final class BackupRestoreTask extends ListenableTask<Void, Void, Boolean> {
        private boolean isBackup;
        private int index;
        private Context context;

        /**
         * With no context, a restore finishes without calling SettingActivity.onRestoreFinished.
         */
        public BackupRestoreTask(int index,boolean isBackup) {
            this.isBackup = isBackup;
            this.index=index;
        }

        /**
         * When restoring with a non-null context, the context must be a SettingActivity, because
         * showResult casts it to one.
         */
        public BackupRestoreTask(int index,boolean isBackup,Context context) {
            this.isBackup = isBackup;
            this.context=context;
            this.index=index;
        }

        /**
         * Any exception from BackupManager is turned into false, so the task always completes with
         * a Boolean result. A backup writes under the name "PixelPhone"; a restore is given two
         * names to read from.
         */
        protected Boolean runInBackground(Void... unused) {
            boolean isSuccess;
            try {
                if (isBackup) {
                    isSuccess = BackupManager.backupToExternal("PixelPhone");
                } else {
                    isSuccess = BackupManager.restoreFrom(new String[]{"PixelPhone","net.bravidor"});
                }
            } catch (Exception e) {
                isSuccess = false;
            }
            return isSuccess;
        }

        protected void showResult(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // Preferences are saved and then loaded again on both success and failure, before any
            // toast appears.
            DataPreferencesManager.save();
            DataPreferencesManager.load();
            if(isBackup){
                AppUtils.showToast(XPhoneApp.getInstance().getString(isSuccess ? R.string.message_backup_success : R.string.message_backup_failed), true);
            }else{
                if(context!=null) {
                    ((SettingActivity) context).onRestoreFinished();
                }

                AppUtils.showToast(XPhoneApp.getInstance().getString(isSuccess ? R.string.message_restore_success : R.string.message_restore_failed), true);

            }
        }

        /**
         * @return 备份还是恢复
         */
        public boolean isBackup() {
            return isBackup;
        }

        @Override
        protected Boolean doInBackground(Void[] params) {
            // Hands the work to runInBackground.
            return runInBackground(params);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            // Hands the result to showResult.
            showResult(aBoolean);
        }
    }
    @Override
    public void onChildAdded(ListenableTask<?, ?, ?> child) {
        // The exception is swallowed, so a call that arrives while progressDialog is still null,
        // or already dismissed, does not crash.
        try{
            progressDialog.dismiss();
        }catch (Exception e){

        }

        if (child instanceof BackupRestoreTask) {
            // Clearing the field means startBackupTask can start a new task afterwards.
            backupTask = null;
            final BackupRestoreTask task = (BackupRestoreTask) child;
            Boolean isSuccess;
            try{
                // get() returns the task's Boolean result. After a backup, Settings2 listeners are
                // told of an OTHER change; after a restore, XPhoneActivity.finishPending is set.
                // If get() throws, neither happens.
                isSuccess = (Boolean)task.get();
                if(task.isBackup()){
                    Settings2.notifyListeners(Settings2.ChangeType.OTHER);
                }else{
                    XPhoneActivity.finishPending=true;
                }
            }catch(Exception e){

            }
        }
    }

    void addShortcutIcons(SettingActivity.LaunchTarget target,final ArrayList<Pair<String, Integer>> icons) {
        Intent i;
        // FAVORITES has no intent of its own: it appends the PHONE icons and then the CONTACTS
        // icons to the same list.
        if (target == SettingActivity.LaunchTarget.FAVORITES) {
            addShortcutIcons(SettingActivity.LaunchTarget.PHONE,icons);
            addShortcutIcons(SettingActivity.LaunchTarget.CONTACTS,icons);
            return;
        }else if (target == SettingActivity.LaunchTarget.PHONE){
            i = new Intent(Intent.ACTION_DIAL);
        }else{
            i = new Intent(Intent.ACTION_VIEW)
                    .setType(ContactsContract.Contacts.CONTENT_TYPE);
        }
        // Only activities that accept the default category are returned, and each one adds up to
        // two (package, icon resource) pairs.
        for (ResolveInfo info : mContext.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY)) {
            if (info.activityInfo.icon > 0) {
                icons.add(Pair.create(info.activityInfo.packageName, info.activityInfo.icon));
            }
            // An application icon is added only when it is non-zero and differs from the activity
            // icon. For example, activity icon 0 with app icon X adds only X, and X with X adds X
            // once.
            if (info.activityInfo.applicationInfo.icon > 0 && info.activityInfo.applicationInfo.icon != info.activityInfo.icon) {
                icons.add(Pair.create(info.activityInfo.packageName, info.activityInfo.applicationInfo.icon));
            }
        }
    }

    @Override
    public void onChildRemoved(ListenableTask<?, ?, ?> child) {
        // A new dialog is made on each call; onChildAdded dismisses only the latest one.
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(mContext.getString(R.string.message_please_wait));
        // Returning true consumes every key, including Back. Together with setCancelable(false),
        // the dialog closes only through onChildAdded.
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return true;
            }
        });
        progressDialog.show();
    }
}
