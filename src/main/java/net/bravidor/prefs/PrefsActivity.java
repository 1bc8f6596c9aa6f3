/*
 * Builds the main preferences screen: it fills the UI language and theme lists, attaches click
 * listeners to the sub-screen and About entries, and checks installed themes for licensing.
 * refreshThemes loads themes through ThemeManager and fills the theme list. If any theme package
 * is missing from ContactGroups' licensed set, it sends each theme's ThemeService a PendingIntent
 * and runs a ThemeLoadTask. Replies arrive in onActivityResult and collect in the static
 * versionedThemes and unversionedThemes lists, which onTaskFinished hands to ContactGroups before
 * rebuilding the list and, if themes are still unlicensed, offering a retry. Dialog 1 is a wait
 * spinner, dialog 2 the activation prompt, and a running ThemeLoadTask is passed across
 * configuration changes.
 */
package net.bravidor.prefs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import net.bravidor.R;
import net.bravidor.a.ContactGroups;
import net.bravidor.a.Settings;
import net.bravidor.b.Strings;
import net.bravidor.b.Task;
import net.bravidor.b.TaskListener;
import net.bravidor.b.Theme;
import net.bravidor.b.ThemeManager;
import net.bravidor.b.Trial;
import net.bravidor.c.LicenseState;

public class PrefsActivity extends BasePrefsActivity implements TaskListener {
	/**
	 * The theme check in progress, or null when none runs; refreshThemes does nothing while it is
	 * set, and onRetainNonConfigurationInstance passes it on to the next instance of this
	 * activity.
	 */
	private ThemeLoadTask themeTask;
	
	/**
	 * Themes found by the last ThemeManager.loadThemes call; being static, it is shared by every
	 * instance and replaced each time loadThemeList runs.
	 */
	static TreeSet <Theme> themes;

	/**
	 * Theme package names gathered from ThemeService replies during one check, split by the
	 * reply's version flag; startThemeTask clears both and onTaskFinished copies them into
	 * ContactGroups.
	 */
	static List <String> versionedThemes   = new ArrayList <String> ();
	static List <String> unversionedThemes = new ArrayList <String> ();
	
	/**
	 * Receives package add, change, replace and remove broadcasts; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	private PackageChangeReceiver packageReceiver = new PackageChangeReceiver(this);

	/**
	 * Shows the progress dialog first, then has Strings.postDelayed run a DelayedThemeAction for
	 * the package with a delay of 1000.
	 */
	private void runAfterDelay (String packageName) {
		showDialog(1);
		Strings.postDelayed (new DelayedThemeAction (this, packageName), 1000);
	}

	// Static entry to the private delayed start for other classes of this package
	static void scheduleThemeAction (PrefsActivity activity, String packageName) {
		activity.runAfterDelay (packageName);
	}
	
	final void refreshThemes () {
		// Skipped while a check is running, because startThemeTask clears the shared reply lists
		// and would drop answers the running task is still collecting.
		if (themeTask == null) {
			loadThemeList ();
			populateThemePreference ();
			// The ThemeService round trip is only started when some installed theme is not yet in
			// the licensed set; otherwise the list built above is final.
			if (hasUnlicensedThemes ())
				startThemeTask ();
		}
	}
	
	private void loadThemeList () {
		themes = ThemeManager.loadThemes ();
	}
	
	@SuppressWarnings("deprecation")
	final void populateThemePreference () {
		// Nothing is done when the loaded layout has no theme preference.
		ListPreference pref = (ListPreference)findPreference("prefs_general_theme");
		if (pref != null) {
			Theme def = ThemeManager.getDefaultTheme ();
			// Removals go to this copy so the loop below can walk the original set without
			// changing it.
			TreeSet <Theme> lt = (TreeSet<Theme>)themes.clone ();
			
			// Set only when the dark theme package is licensed under one of the two accepted
			// license states; ThemeChangeListener receives only whether it was found.
			Theme darkTheme = null;
			
			// only licensed themes are listed, and only while the license state allows it
			for (Theme t : themes)
				if (net.bravidor.a.ContactGroups.getLicensedThemes ().contains (t.getPackage ()) // remove unlicensed themes and built in themes 
						&& (LicenseState.state == -1901252637 || LicenseState.state == -1394852235) ) {
					// The licensed dark theme is also taken out of the copy because it always has
					// its own fixed slot below; other licensed themes stay in the list.
					if (t.getPackage ().equalsIgnoreCase ("net.bravidor.theme.defaultdark")) {
						lt.remove(t);
						darkTheme = t;
					}
				} else
					lt.remove(t);
				
			
			// Three slots beyond the remaining themes: default light, default dark and the
			// trailing "more" entry. For example, with two licensed themes left in lt the arrays
			// hold five entries: 0 and 1 for the defaults, 2 and 3 for the themes in TreeSet
			// order, and 4 for "more".
			CharSequence entries[]      = new CharSequence[lt.size() + 3];
			CharSequence entriesNames[] = new CharSequence[entries.length]; 
			int i = 0;
			// Slot 0 takes the default theme's package as its value, so choosing it stores that
			// package name.
			entries[0]      = def.getPackage();
			entriesNames[0] = Strings.getString(R.string.prefs_general_theme_default_light);
			i++;
			// The dark default is always offered here, whether or not its package passed the
			// license check above.
			entries[1]      = "net.bravidor.theme.defaultdark";
			entriesNames[1] = Strings.getString(R.string.prefs_general_theme_default_dark);
			i++;
			for (Theme t : lt) {
				entries[i] 		= t.getPackage ();
				entriesNames[i] = t.getTitle ();
				i++;
			}
			// The last slot's value is the word "more" rather than a package name; how it is
			// handled is up to ThemeChangeListener.
			entries[i]		= "more";
			entriesNames[i] = Strings.getString(R.string.prefs_general_theme_more); 
			
				
			pref.setEntries     (entriesNames);
			pref.setEntryValues (entries);
			// Selects the current theme's package; if that package is not among the values,
			// getEntry returns null and the summary ends up empty.
			pref.setValue (Settings.getCurrentTheme ().getPackage ());
			pref.setSummary (pref.getEntry ());
			// The flag tells the listener whether a licensed dark theme package was found.
			pref.setOnPreferenceChangeListener(new ThemeChangeListener(this, darkTheme != null));	
		}
	}

	final void startThemeTask () {
		
		// Replies from an earlier check are dropped so only this round's answers reach
		// ContactGroups.
		versionedThemes.clear ();
		unversionedThemes.clear ();
				
		for (Theme t : themes) {
			// Each theme's service gets a PendingIntent for request code 1; when it is sent, the
			// reply and its extras arrive in onActivityResult.
			PendingIntent pi = createPendingResult(1, new Intent(), 0);
			Intent intent = new Intent ("android.intent.action.SEND");
			// Targets the ThemeService class inside the theme's own package, using the generic
			// SEND action.
			intent.setClassName(t.getPackage(), t.getPackage() + ".ThemeService");
			intent.putExtra("pi", pi);
			startService(intent);
		}

		// The task starts after every service request has gone out; this activity stays its
		// listener until a configuration change detaches it.
		themeTask = new ThemeLoadTask ();
		themeTask.setListener (this);
		themeTask.execute ();
	}
	
	/**
	 * Reloads the theme list first so newly installed or removed packages count; returns true at
	 * the first package missing from the licensed set, and false for an empty list.
	 */
	private boolean hasUnlicensedThemes () {
		loadThemeList ();
		for (Theme t : themes)
			if (!net.bravidor.a.ContactGroups.getLicensedThemes ().contains (t.getPackage ()))
				return true;
		return false;
	}

	@Override
	public void onTaskFinished(Task task) {
		// The progress dialog is removed for any finished task, not only for a theme check.
		removeDialog(1);
		
		if (task instanceof ThemeLoadTask) {
			themeTask = null;
			
			// Replies are recorded before the list is rebuilt, so themes licensed in this round
			// show up in it.
			for (String s : versionedThemes)
				ContactGroups.addVersionedTheme (s);

			for (String s : unversionedThemes)
				ContactGroups.addUnversionedTheme (s);
				
			populateThemePreference ();
			
			// Themes still missing from the licensed set after the check bring up the activation
			// dialog with retry and cancel buttons.
			if (hasUnlicensedThemes ())
				showDialog (2);
		}
	}

	@Override
	public void onTaskStarted(Task task) {
		// The spinner is created non-cancelable and stays up until onTaskFinished removes it.
		showDialog(1);	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		super.onActivityResult(requestCode, resultCode, intent);
		
		// The replying theme service names its package in the "theme" extra.
		String packageName =
		intent.getStringExtra("theme");

		// Only result code 1 is recorded; the "version" extra, false when absent, decides which
		// list the package joins.
		if (resultCode == 1)
			if (intent.getBooleanExtra("version", false))
				versionedThemes.add (packageName);
			else
				unversionedThemes.add (packageName);
	}
	
	/** 
	 * Add listeners for specific preferences
	 */
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences must be inflated before any findPreference call below.
		addPreferencesFromResource(R.xml.prefs);
		
        // Package broadcasts carry a package: data URI, so the filter needs the data scheme added
        // below; without it none of these actions would match.
        IntentFilter intent = new IntentFilter();
        intent.addAction("android.intent.action.PACKAGE_ADDED");
        intent.addAction("android.intent.action.PACKAGE_CHANGED");
        intent.addAction("android.intent.action.PACKAGE_REPLACED");
        intent.addAction("android.intent.action.PACKAGE_REMOVED");
        intent.addDataScheme("package");   
        
        registerReceiver(packageReceiver, intent);
        
        // After a rotation the previous instance hands over its running ThemeLoadTask. Reattaching
        // the listener lets this instance receive its finish callback, and the non-null field
        // keeps refreshThemes from starting a second check.
        Object obj = getLastNonConfigurationInstance();
        if (obj instanceof ThemeLoadTask) {
        	themeTask = (ThemeLoadTask)obj;
        	themeTask.setListener (this);
        }

		/* Populate language list
		 */
		ListPreference lang = (ListPreference)findPreference("prefs_general_ui_language");
		if (lang != null) {
			// Twenty-six slots, one for each pair filled below; a new language needs this size
			// raised as well, or writing past the end throws.
			CharSequence entries[]      = new CharSequence[26];
			CharSequence entriesNames[] = new CharSequence[entries.length]; 
			int i = 0;
			// The first pair is the system-language choice; every later pair is a locale code with
			// its label.
			entries[i]              = "";
			entriesNames[i++]       = Strings.getString(R.string.prefs_general_ui_language_system);
			entries[i]              = "en";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_us);
			entries[i]              = "ru_RU";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_ru); 	
			entries[i]              = "uk_UA";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_uk); 	
			entries[i]              = "bg_BG";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_bg); 	
			entries[i]              = "cs_CZ";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_cs); 	
			entries[i]              = "da_DK";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_da); 	
			entries[i]              = "de_DE";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_de); 
			entries[i]              = "es_ES";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_es); 
			entries[i]              = "fi_FI";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_fi); 
			entries[i]              = "fr_FR";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_fr); 
			entries[i]              = "iw_IL";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_he); 
			entries[i]              = "hu_HU";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_hu); 
			entries[i]              = "it_IT";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_it); 	
			entries[i]              = "sv_SE";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_sv); 	
			entries[i]              = "no_NO";	
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_no); 	
			entries[i]              = "ja_JP";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_ja); 		
			entries[i]              = "ko_KR";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_ko); 		
			entries[i]              = "nl_NL";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_nl); 		
			entries[i]              = "pl_PL";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_pl); 		
			entries[i]              = "pt_PT";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_pt); 	
			entries[i]              = "pt_BR";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_pt_br); 	
			entries[i]              = "sk_SK";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_sk); 	
			entries[i]              = "tr_TR";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_tr); 	
			entries[i]              = "zh_CN";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_zh); 	
			entries[i]              = "zh_TW";
			entriesNames[i++]       = Strings.getString(R.string.prefs_lang_zh_tw); 	
			lang.setEntries     (entriesNames);
			lang.setEntryValues (entries);
			// Selects the stored language so the summary shows its label.
			lang.setValue (Settings.getLanguage());			
			lang.setSummary (lang.getEntry ());
			lang.setOnPreferenceChangeListener(new LanguageChangeListener(this));
		}
		
		/*
		 * Add click listeners
		 */
		Preference screen = (Preference)findPreference("prefs_screen_general");
		if (screen != null)
			screen.setOnPreferenceClickListener (new GeneralPrefsClickListener (this));
		
		screen = (Preference)findPreference("prefs_screen_contacts");
		if (screen != null)
			screen.setOnPreferenceClickListener (new ContactsPrefsClickListener (this));
		
		screen = (Preference)findPreference("prefs_screen_favorites");
		if (screen != null)
			screen.setOnPreferenceClickListener (new FavoritesPrefsClickListener (this));
		
		screen = (Preference)findPreference("prefs_screen_phone");
		if (screen != null)
			screen.setOnPreferenceClickListener (new PhonePrefsClickListener (this));
		

		/* Populate About screen
		 */
		if (Trial.isTrial()) {
			screen = (Preference)findPreference("prefs_about_thanks");
			if (screen != null) {
				screen.setTitle(R.string.prefs_about_trial);
				screen.setSummary (String.format(Strings.getString(R.string.message_trial_period), Trial.getDaysRemaining()));
				screen.setOnPreferenceClickListener(new TrialThanksClickListener (this));
			}
			
			screen = (Preference)findPreference("prefs_about_version");
			if (screen != null) {
				PackageInfo pInfo = null;
				// Looks up this app's own package; if the lookup fails, the version summary keeps
				// its layout value.
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				}
				catch (PackageManager.NameNotFoundException e) {
				}
				if (pInfo != null) { 
					screen.setSummary(String.format("%s (%s)", pInfo.versionName, Strings.getString (R.string.prefs_trial)));
				}
			}
		}
		else {
			screen = (Preference)findPreference("prefs_about_thanks");
			if (screen != null) {
				screen.setSummary (R.string.prefs_about_thanks_desc);
				screen.setOnPreferenceClickListener(new ThanksClickListener (this));
			}
	
			screen = (Preference)findPreference("prefs_about_version");
			if (screen != null) {
				PackageInfo pInfo = null;
				try {
					pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				}
				catch (PackageManager.NameNotFoundException e) {
				}
				if (pInfo != null) 
					screen.setSummary(pInfo.versionName);
			}					
		}
		
		// Support and backup entries get the same listeners in trial and full builds.
		screen = (Preference)findPreference("prefs_about_support");
		if (screen != null) 
			screen.setOnPreferenceClickListener(new SupportClickListener (this));
		
		
	    screen = (Preference)findPreference("prefs_screen_backup_restore");
		if (screen != null)  
			screen.setOnPreferenceClickListener (new BackupScreenClickListener (this));
		
		
		// Runs last, after the receiver is registered and any retained task is reattached, so a
		// check already running is not restarted.
		refreshThemes();
	}

	/** 
	 * Create dialogs
	 */
	
    @Override
    protected Dialog onCreateDialog(int id) {
        // Id 1 is the non-cancelable wait spinner, whose key events go to
        // ProgressDismissKeyListener; id 2 is the activation prompt, whose retry and cancel
        // listeners hold this activity. Any other id is left to the superclass.
        Dialog dialog;
        switch(id) {
        case 1:
            dialog = new ProgressDialog(this);
            ((ProgressDialog)dialog).setIndeterminate(true);
            ((ProgressDialog)dialog).setCancelable(false);
            ((ProgressDialog)dialog).setMessage(Strings.getString(R.string.message_please_wait));
            ((ProgressDialog)dialog).setOnKeyListener(new ProgressDismissKeyListener (this));
            break;
            
        case 2:
        	AlertDialog.Builder b = new AlertDialog.Builder(this);
        	b.setTitle(R.string.dialog_theme_activation)
        	 .setMessage(R.string.message_unlicensed)
        	 .setPositiveButton(R.string.btn_retry, new RetryClickListener (this))
        	 .setNegativeButton (R.string.btn_cancel,  new CancelClickListener (this))
        	 .setCancelable(false)
        	 .setOnKeyListener(new AlertDismissKeyListener (this));
        	dialog = b.create();
            break;
            
        default:
            dialog = super.onCreateDialog(id);
        }

        return dialog;
    }

    /** 
     * Cleanup
     */
    
	@Override
	protected void onDestroy() {
		// Pairs with registerReceiver in onCreate so the receiver does not outlive this activity.
		unregisterReceiver(packageReceiver);
		super.onDestroy();
	}
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		// The listener is detached so the outgoing instance gets no callbacks; the new instance
		// reattaches itself in onCreate.
		if (themeTask != null)
			themeTask.setListener(null);
		return themeTask;
	}
}
