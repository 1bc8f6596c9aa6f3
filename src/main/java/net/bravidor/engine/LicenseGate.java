/*
 * Keeps a static licensing state that is saved and restored through DataPreferencesManager and
 * driven by lifecycle events from AppStoreUtils. init registers the single instance as a listener
 * for both, decodes the key and resets the state. onLoad restores the fields and drops back to an
 * initial state when the stored checksum or version code does not match. ON_START and onLoaded
 * schedule a delayed checkLicense, which counts down the remaining time and, in the non-main
 * build, asks LicenseChecker, whose callback moves state between SILENT, CHECKING and LIMITED. All
 * fields are static and shared, and init must run first because it creates the handler.
 */
package net.bravidor.engine;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.StrictPolicy;

import net.bravidor.XPhoneApp;
import net.bravidor.utils.AppStoreUtils;

public class LicenseGate implements DataPreferencesManager.DataPreferenceListener, AppStoreUtils.LifecycleListener {

	private static boolean mainBuild = true;
	private static LicenseCallback licenseCallback = new LicenseCallback();
	
	private static String licenseKey = null;
	/**
	 * XORs every byte with the fixed key 36, so the output has the same length as the input and
	 * applying it twice restores the input; the String is built with the platform default charset.
	 */
	public static String xorBytesToString(byte[] encoded) {
		final byte xorKey = 36;

		byte[] decoded = new byte[encoded.length];
		for (int i = 0; i < encoded.length; i++) {
			decoded[i] = (byte) (encoded[i] ^ xorKey);
		}
		return new String(decoded);
	}
	
	private static final int REMAINING_USES	= 100;	// встроенная лицензия - 300 использований, ограниченная - 100
	private static final int REMAINING_MEM	= 15;	// максимальное число повторных проверок
	/**
	 * Each ON_STOP lowers this by one while it is above 1, so it bottoms out at 1 unless disable
	 * sets it to 0.
	 */
	private static int remainingUses = REMAINING_USES;
	/**
	 * Created lazily on the first network check and then reused.
	 */
	private static volatile LicenseChecker checker = null;
	
	private static Integer	dayMarker	= 42;
	private static Integer	secondsLeft	= 2591987;
	private static Long		lastTick	= System.currentTimeMillis();			// время последнего пересчёта оставшегося срока
	private static Long		installTime	= System.currentTimeMillis();

	private static final int STATE_START	= 0;
	private static final int STATE_ERROR	= 1;
	private static final int STATE_INIT	= 2;
	private static final int STATE_RUNNING	= 3;
	private static final int STATE_SILENT		= 4;
	private static final int STATE_CHECKING	= 5;
	private static final int STATE_LIMITED	= 6;
	private static int state = STATE_START;
	
	/**
	 * Clamped to 0..REMAINING_MEM when loaded from preferences.
	 */
	private static int retries = REMAINING_MEM;
	
	private static long checksum = 0;
	/**
	 * Sums the character codes of the device id, so order does not matter: "ab" and "ba" both give
	 * 97+98=195, and an empty id gives 0.
	 */
	private static long computeStringHash() {
		long result = 0;
		String devId = AppStoreUtils.getDeviceId();
		for (int i=devId.length()-1; i>=0; i--) {
			result += (long)devId.charAt(i);
		}
		return result;
	}
	
	/**
	 * Sums in long arithmetic because lastTick is a Long; e.g. secondsLeft 100, state 3, lastTick
	 * 1000 gives 1103 % 99 = 14. Changing any of these three stored values without the checksum
	 * makes onLoad reset the state.
	 */
	private static int computeChecksum() {
		return (int)((secondsLeft + state + lastTick) % 99);
	}
	
	@Override
	public void onReset() {}

	@Override
	public void onSave(SharedPreferences.Editor editor) {
		// Key names depend on mainBuild, so the two builds read and write separate entries.
		editor.putInt (mainBuild ? "rm_rct":"rm_rc"	, remainingUses);
		editor.putInt (mainBuild ? "rm_dt" :"rm_d"	, dayMarker);
		editor.putLong(mainBuild ? "rm_lt":"rm_l"	, lastTick);
		editor.putLong(mainBuild ? "rm_lt2":"rm_l2"	, installTime);
		editor.putInt (mainBuild ? "rm_pt" :"rm_p"	, secondsLeft);
		editor.putInt (mainBuild ? "rm_st" :"rm_s"	, state);
		editor.putInt (mainBuild ? "rm_clt":"rm_cl"	, retries);
		// Computed from the values written just above, so onLoad can compare it after reading them
		// back.
		editor.putInt (mainBuild ? "rm_ct" :"rm_c"	, computeChecksum());
		
		if (!mainBuild) {
			editor.putLong("rm_i", checksum);
		} else {
			editor.putInt("rm_v", AppStoreUtils.getVersionCode());
		}
	}

	@Override
	public void onLoad(SharedPreferences sharedPreferences) {
		// In the non-main build, once SILENT with an unchanged device hash, stored values are
		// ignored and the in-memory state is kept.
		if (!mainBuild && (state == STATE_SILENT) && (checksum == computeStringHash())) {
			return;
		}
		
		remainingUses= sharedPreferences.getInt (mainBuild ? "rm_rct":"rm_rc"	, remainingUses);
		dayMarker	= sharedPreferences.getInt (mainBuild ? "rm_dt":"rm_d"	, dayMarker);
		lastTick	= sharedPreferences.getLong(mainBuild ? "rm_lt":"rm_l"	, lastTick);
		installTime	= sharedPreferences.getLong(mainBuild ? "rm_lt2":"rm_l2"	, installTime);
		secondsLeft	= sharedPreferences.getInt (mainBuild ? "rm_pt":"rm_p"	, secondsLeft);
		state		= sharedPreferences.getInt (mainBuild ? "rm_st":"rm_s"	, state);
		retries		= Math.max(0, Math.min(REMAINING_MEM, sharedPreferences.getInt(mainBuild ? "rm_clt":"rm_cl", retries)));
		// A missing entry defaults to 0 and so counts as a mismatch unless the computed checksum
		// is also 0.
		int currentChecksum	= sharedPreferences.getInt (mainBuild ? "rm_ct":"rm_c", 0);
		
		if (!mainBuild) {
			checksum = sharedPreferences.getLong("rm_i", checksum);
		} else {
			// A stored version code older than the running one forces INIT; a missing entry
			// defaults to the current code and changes nothing.
			if (mainBuild && sharedPreferences.getInt("rm_v", AppStoreUtils.getVersionCode()) < AppStoreUtils.getVersionCode()) {
				state = STATE_INIT;
			}
		}
		
		// Must run after all fields are read, since computeChecksum uses the loaded values.
		if (currentChecksum != computeChecksum()) {
			state = mainBuild ? STATE_INIT : STATE_CHECKING;
		}
	}

	@Override
	public void onUpgrade() {}

	@Override
	public void onLifecycleEvent(AppStoreUtils.LifecycleListener.LifecycleEvent event) {
		switch (event) {
		case ON_START:
			checkLicense(true);
			break;
		case ON_STOP:
			// Cancels a check still pending from ON_START.
			handler.removeMessages(1);
			if (remainingUses > 1) {
				--remainingUses;
				DataPreferencesManager.markPendingSave();
			}
			break;
		}
	}
	
	@Override
	public void onLoaded() {
		checkLicense(true);
	}
	
	private static Handler handler;
	private static LicenseGate instance;	
	/**
	 * remainingUses is set on every call, but mainBuild, the key and the handler only on the
	 * first, so later calls cannot switch builds. The no-argument Handler binds to the calling
	 * thread's Looper, so this must be called on a thread that has one.
	 */
	public static synchronized void init(boolean main, byte[] key) {
		remainingUses = main ? 300 : REMAINING_USES;
		
		if (instance == null) {
			instance = new LicenseGate();
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch (msg.what) {
					case 1:
						checkLicense(false); // пробуем проверить лицензию
						break;
					}
				}
			};
			mainBuild = main;
			licenseKey = xorBytesToString(key);
			
			DataPreferencesManager.addListener(instance);
			AppStoreUtils.addListener(instance);
			
			resetState();
		}
	}
	
	/**
	 * Marks a save only when the state actually changes.
	 */
	private static void setState(int newState) {
		if (state != newState) {
			state = newState;
			DataPreferencesManager.markPendingSave();
		}
	}
	
	public static int getState() {
		return state;
	}
	
	private static class LicenseCallback implements LicenseCheckerCallback {
		@Override
		public void allow(int reason) {
			long currentChecksum = computeStringHash();
			if (reason == Policy.LICENSED) {
				// SILENT only when the device hash equals the one from the previous licensed reply
				// and secondsLeft has run down to 0; otherwise CHECKING. checksum is updated after
				// the comparison so the next reply compares against this device.
				setState((currentChecksum == checksum) && (secondsLeft == 0) ? STATE_SILENT : STATE_CHECKING);
				checksum = currentChecksum;
				
				if (state == STATE_CHECKING) {
					// продлеваем срок и задаём новое число попыток
					secondsLeft = 5393;
					retries = 25;
				}
				DataPreferencesManager.markPendingSave();
			} else {
				dontAllow(reason);
			}
		}
		
		@Override
		public void applicationError(int errorCode) {
			// Treated like a denial with reason 0.
			dontAllow(0);
		}
		
		@Override
		public void dontAllow(int reason) {
			if (state == STATE_SILENT) {
				return; // в таком случае проверка не нужна
			}
			
			// Counts down once per denial and wraps from 0 to 1, e.g. 2, 1, 0, 1. The non-main
			// build stays CHECKING while retries is nonzero and becomes LIMITED at 0; the main
			// build always becomes LIMITED.
			if (retries != 0) {
				retries = Math.max(0, Math.min(REMAINING_MEM, retries-1));
			} else {
				retries = 1;
			}
			setState((!mainBuild) && (retries != 0) ? STATE_CHECKING : STATE_LIMITED);
			
			DataPreferencesManager.markPendingSave();
		}
	}
	
	/**
	 * 0 is below the ON_STOP guard, so it stays 0 and isSingleUse returns false.
	 */
	public static void disable() {
		remainingUses = 0;
		DataPreferencesManager.markPendingSave();
	}
	
	public static boolean isSingleUse() {
		return remainingUses == 1;
	}
	
	/**
	 * Leaves retries, lastTick and remainingUses untouched.
	 */
	private static void resetState() {
		if (mainBuild) {
			state = STATE_INIT;
		} else {
			state = STATE_CHECKING;
		}
		secondsLeft	= mainBuild ? 604785 : 0;
		dayMarker	= 42;
	}
	
	/**
	 * Counts down only in the non-main build while CHECKING, or in the main build while ERROR.
	 * E.g. secondsLeft 5393 with 600 s since lastTick gives 4793; a clock set back gives 0
	 * elapsed. Reaching 0 sets START in the main build and LIMITED otherwise.
	 */
	private static void updateSecondsLeft() {
		if (!mainBuild && (state != STATE_CHECKING)) {
			return;
		}
		
		if (mainBuild && (state != STATE_ERROR)) {
			return;
		}
		
		int lastSecondsLeft = (int)Math.max(0, (System.currentTimeMillis() - lastTick)/1000);
		if (!mainBuild && (lastSecondsLeft > 82823)) {
			lastSecondsLeft = 0; // слишком долгий перерыв не вычитается
		}
		
		secondsLeft = (int)Math.max(0, secondsLeft - lastSecondsLeft);
		// Reset even when a long gap was not subtracted, so that gap is never counted later.
		lastTick = System.currentTimeMillis();
		if (secondsLeft <= 0) {
			secondsLeft = 0;
			setState(mainBuild ? STATE_START : STATE_LIMITED);
		} else {
			DataPreferencesManager.markPendingSave();
		}
	}
	
	/**
	 * With offset true this only debounces: any pending message 1 is dropped and a new one is sent
	 * after 3000 ms, which calls back here with false, so repeated calls push the check later.
	 */
	public static void checkLicense(boolean offset) {
		if (state == STATE_SILENT) {
			return;
		}
		
		if (offset) {
			handler.removeMessages(1);
			handler.sendEmptyMessageDelayed(1, 3000);
			return;
		}
		
		updateSecondsLeft();
		if (mainBuild) {
			if (state != STATE_INIT) {
				if (state == STATE_RUNNING);
			}	
		} else {
			// The non-main build contacts the server only while LIMITED; with retries left the
			// state is set to CHECKING directly, without marking a save, and the reply arrives
			// through licenseCallback.
			if (state == STATE_LIMITED) {
				try {
					if (retries > 0) {
						state = STATE_CHECKING;
					}
					if (checker == null) { // checker создаётся один раз
						checker = new LicenseChecker(XPhoneApp.getContext(), new StrictPolicy(), licenseKey);
					}
					checker.checkAccess(licenseCallback);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
