/*
 * Shows the backup and restore screen and runs a BackupTask in either direction.
 * updateBackupPreference sets the restore entry's summary and enabled state from what BackupUtils
 * reports about an existing backup. launchBackupTask lets listeners in this package start a task,
 * and dialog 1 shows a spinner while it runs. When the task finishes, the entry is refreshed or,
 * on success, the screen closes; dialogs 2 and 3 ask to confirm a backup or a restore.
 */
package net.bravidor.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.preference.Preference;

import net.bravidor.R;
import net.bravidor.b.BackupUtils;
import net.bravidor.b.Strings;
import net.bravidor.b.Task;
import net.bravidor.b.TaskListener;
import net.bravidor.b.Trial;

public class PrefsBackupActivity extends BasePrefsActivity implements TaskListener {
	/**
	 * The running backup or restore, or null; passed across configuration changes through
	 * onRetainNonConfigurationInstance.
	 */
	private BackupTask backupTask;

	private void updateBackupPreference () {
		Preference backupRestore = (Preference)findPreference("prefs_backup_restore");
		if (backupRestore != null) {
			String backupInfo = BackupUtils.getBackupInfo ("net.bravidor");
			// With no backup info the entry shows the "none" text; otherwise the info string is
			// formatted into the description.
			backupRestore.setSummary (backupInfo == null ? Strings.getString(R.string.prefs_backup_restore_desc_none) : String.format(Strings.getString(R.string.prefs_backup_restore_desc), backupInfo));
			// Restore is clickable only when a backup exists and the app is not a trial.
			backupRestore.setEnabled (backupInfo == null ? false : !Trial.isTrial());
			backupRestore.setOnPreferenceClickListener (new BackupRestoreClickListener2 (this));
		}
	}

	// Static entry to the private task start for other classes of this package
	static void launchBackupTask (PrefsBackupActivity activity, boolean backup) {
		activity.startBackupTask (backup);
	}
	
	private void startBackupTask (boolean backup) {
		// The caller's backup flag goes to BackupTask unchanged, and this activity listens for its
		// start and finish.
		backupTask = new BackupTask (backup);
		backupTask.setListener (this);
		backupTask.execute ();
	}
	
	@Override
	public void onTaskFinished(Task task) {
		removeDialog(1);

		if (task instanceof BackupTask) {
			backupTask = null;
			BackupTask bt = (BackupTask)task;
			try {
				// Any exception from reading or using the result is caught and ignored, and the
				// screen stays as it is.
				Boolean result = (Boolean)bt.get();
				// A task that asks for a refresh updates the restore entry and keeps the screen
				// open; otherwise a true result closes the screen.
				if (bt.isRefreshNeeded()) 
					updateBackupPreference ();
				else if (result)
					finish();
			}
			catch (Exception e) {
			}
		}
	}
	
	@Override
	public void onTaskStarted(Task task) {
		showDialog (1);
	}
	
	/** 
	 * Add listeners for specific preferences
	 */
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.prefs_backup_restore);
		
        Object obj = getLastNonConfigurationInstance();
        // After a rotation the retained task takes this instance as its listener, so its finish
        // reaches the new screen.
        if (obj instanceof BackupTask) {
        	backupTask = (BackupTask)obj;
        	backupTask.setListener (this);
        }
		
		Preference backupSave = (Preference)findPreference("prefs_backup_save");
		if (backupSave != null)
			backupSave.setOnPreferenceClickListener (new BackupSaveClickListener (this));
		
		updateBackupPreference ();
	}

	/** 
	 * Create dialogs
	 */
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the non-cancelable wait spinner; ids 2 and 3 confirm a backup and a restore,
        // with OK and Cancel listeners that hold this activity. Other ids go to the superclass.
        Dialog dialog;
        AlertDialog.Builder builder;
        
        switch(id) {
        case 1:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setIndeterminate(true);
            ((ProgressDialog)dialog).setCancelable(false);
            ((ProgressDialog)dialog).setMessage(Strings.getString(R.string.message_please_wait));
            ((ProgressDialog)dialog).setOnKeyListener(new BackupProgressKeyListener (this));
            break;
            
        case 2:
        	builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.prefs_screen_backup_restore).setIcon(android.R.drawable.ic_dialog_alert)
        	.setMessage(R.string.message_backup_confirm)
        	.setPositiveButton(R.string.btn_ok, new BackupConfirmClickListener (this))
        	.setNegativeButton (R.string.btn_cancel,  new BackupCancelClickListener (this));
        	dialog = builder.create();
            break;
            
        case 3:
        	builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.prefs_screen_backup_restore).setIcon(android.R.drawable.ic_dialog_alert)
        	.setMessage(R.string.message_restore_confirm)
        	.setPositiveButton(R.string.btn_ok, new RestoreConfirmClickListener (this))
        	.setNegativeButton (R.string.btn_cancel,  new RestoreCancelClickListener (this));
        	dialog = builder.create();
            break;
            
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaches the outgoing instance so the task does not call back into it; onCreate of the
		// next instance reattaches.
		if (backupTask != null)
			backupTask.setListener(null);
		return backupTask;
	}

}
