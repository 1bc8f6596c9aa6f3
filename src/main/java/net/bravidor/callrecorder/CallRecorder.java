/*
 * Listens for call state changes and, while enabled, runs call recording through a shared floating
 * button. Ringing or going off-hook shows the button. Each tap on the button starts or stops a
 * MediaRecorder through RecorderHelper. Going idle releases the recorder when a call went off-hook
 * or an unanswered incoming call was being recorded, then hides the button and resets the per-call
 * flags. Static fields carry the dialled number, the outgoing start time and the ring time into
 * the file name number-type-recordStart-callTime.amr. Finished paths go to the saved listener,
 * which the constructor sets to the RecordingManager singleton, and a result notification is
 * posted under id 1.
 */
package net.bravidor.callrecorder;

import android.app.NotificationManager;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import net.bravidor.R;

/**
 * 通话录音<br>
 * 每当一个通话状态改变，并且通话开关打开时该方法会被调用，录音相关参数都放在这里进行初始化
 */
public class CallRecorder extends PhoneStateListener implements FloatingRecordButton.OnPauseToggleListener {

	private Context mContext;
	private static String callerNumber = "";		// 呼出电话号码
	private static long callStartTime = 0;			// 去电开始时间
	private static long ringStartTime = 0;			// 来电开始时间
	private static int reserved1 = 0;
	private static int reserved2 = 0;
	private OnRecordingSavedListener savedListener;
	/**
	 * Number passed to startRecording on a tap, but only incoming calls use it. An empty value
	 * becomes the unknown-contact string, and it is cleared on hang-up only after an off-hook call
	 * that had a path.
	 */
	public static String recordingName = "";
	/**
	 * Recorder for the current call; it is set to null after every release, so a later idle does
	 * not stop it a second time.
	 */
	private MediaRecorder recorder;

	/**
	 * The button is a process-wide singleton, so registering this object as its listener replaces
	 * any CallRecorder registered before.
	 */
	public CallRecorder(TelService telService, NotificationCompat.Builder notificationBuilder) {

		mContext = telService;

		mNotificationBuilder = notificationBuilder;

		mRecordButton = FloatingRecordButton.getInstance(telService.getApplicationContext());
		mRecordButton.setListener(this);

		mNotificationManager = (NotificationManager) telService.getSystemService(Context.NOTIFICATION_SERVICE);

		mRecorderHelper = new RecorderHelper(telService);

		setOnRecordingSavedListener(RecordingManager.getInstance(telService));
	}

	/**
	 * 记录去电开始时间
	 */
	public static void markCallStart() {
		callStartTime = System.currentTimeMillis();
	}

	private RecorderHelper mRecorderHelper;
	/**
	 * Gates all of onCallStateChanged; while false, call states are ignored and no flags change.
	 */
	private boolean enabled = false;
	private boolean isOffHook = false;
	private boolean needsSave = false;
	private boolean incoming = false;
	private boolean recording = false;
	private int offHookCount = 0;
	private final FloatingRecordButton mRecordButton;

	private NotificationCompat.Builder mNotificationBuilder;
	private NotificationManager mNotificationManager;

	/**
	 * Outcome of the last start attempt. IDLE_STATUS here means the recorder started, and
	 * ERROR_STATUS means both the call source and the microphone failed.
	 */
	private int recordResult = RecorderHelper.IDLE_STATUS;
	private long recordStartTime;
	private String outputPath = "";

	private void releaseRecorder(MediaRecorder recorder) {

		if (recorder != null) {
			mRecorderHelper.stopRecording(recorder);
		}
	}

	public static void setCallerNumber(String number) {
		callerNumber = number;
	}

	/**
	 * 通知栏通知
	 */
	private void showResultNotification() {
		// The length comes back in milliseconds and is shown in seconds, e.g. 125000 ms gives 125
		// and "02m05s". A length of zero or less, which covers a read error (-1) and a file with
		// no frames (-1), is reported as the microphone being busy instead.
		if (mNotificationBuilder != null) {
			long duration = -1l;
			String text = "";
			try {
				duration = RecorderHelper.readDuration(new File(outputPath));
				text = RecorderHelper.formatDuration((int) (duration / 1000L));
			} catch (IOException e) {
				e.printStackTrace();
			}
			if (duration > 0l) {
				Toast.makeText(mContext, R.string.recorder_successful, Toast.LENGTH_SHORT).show();
				mNotificationBuilder.setContentTitle(mContext.getString(R.string.recorder_open));
				mNotificationBuilder.setContentText(mContext.getString(R.string.recorder_duration, text));
				mNotificationBuilder.setTicker(mContext.getString(R.string.recorder_duration, text));
				mNotificationBuilder.setAutoCancel(true);
				mNotificationBuilder.setWhen(System.currentTimeMillis());
				mNotificationManager.cancel(1);
				mNotificationManager.notify(1, mNotificationBuilder.build());
			} else {
				Toast.makeText(mContext, R.string.mic_occupy, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds the name from the call direction. Incoming uses the passed number, the ring time and
	 * type 0; outgoing uses the stored dialled number, the outgoing start time and type 1. For
	 * example, an outgoing call gives 12345-1-recordStart-callStart.amr.
	 */
	private void startRecording(String number) {
		recorder = new MediaRecorder();//初始化MediaRecorder
		try {
			File callRecorderFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/PixelPhone/callRecorder");//PixelPhone/callRecorder
			if (!callRecorderFile.exists()) {
				try {
					callRecorderFile.mkdirs();
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			recordStartTime = System.currentTimeMillis();
			if (TextUtils.isEmpty(number)) {
				number = mContext.getString(R.string.calls_unknown_contact);
			}
			final String recordNumber = incoming ? number : callerNumber;
			final String type = incoming ? "0" : "1";// 录音类型：0：来电 1：去电
			final long timeStamp = incoming ? ringStartTime : callStartTime;
			File recordFile = new File(callRecorderFile, recordNumber + "-" + type + "-" + recordStartTime + "-" + timeStamp + ".amr");
			this.outputPath = recordFile.getAbsolutePath();
			recordResult = mRecorderHelper.startRecording(recordFile, recorder, MediaRecorder.AudioSource.VOICE_CALL);
			// If the call audio source fails to start, a new recorder retries from the microphone
			// with the same file. recordResult then holds the outcome of the second attempt.
			if (recordResult != RecorderHelper.IDLE_STATUS) {
				// 改变录音方式
				recorder = new MediaRecorder();
				recordResult = mRecorderHelper.startRecording(recordFile, recorder, MediaRecorder.AudioSource.MIC);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * 悬浮按钮状态改变
	 */
	@Override
	public void onStateChanged(Boolean pause) {
		// The argument is the button's new paused flag, which is true right after recording is
		// switched on.
		recording = pause;
		if (recording) {
			startRecording(recordingName);
			if (recordResult == RecorderHelper.ERROR_STATUS) {
				Toast.makeText(mContext, R.string.mic_occupy, Toast.LENGTH_SHORT).show();
				releaseRecorder(recorder);
				recorder = null;
			} else {
				Toast.makeText(mContext, R.string.recording_for_you, Toast.LENGTH_SHORT).show();
				if (mNotificationBuilder != null) {
					mNotificationBuilder.setContentTitle(mContext.getString(R.string.recorder_open));
					mNotificationBuilder.setContentText(mContext.getString(R.string.recording));
					mNotificationBuilder.setTicker(mContext.getString(R.string.recording));
					mNotificationBuilder.setAutoCancel(true);
					mNotificationBuilder.setWhen(System.currentTimeMillis());
					mNotificationManager.cancel(1);
					mNotificationManager.notify(1, mNotificationBuilder.build());
				}
			}
		} else {
			// When starting had failed, nothing is saved. Otherwise the recorder is released
			// first, so the file is complete before the listener parses it and before its length
			// is read for the notification.
			if (recordResult == RecorderHelper.ERROR_STATUS) {
				Toast.makeText(mContext, R.string.mic_occupy, Toast.LENGTH_SHORT).show();
			} else {
				releaseRecorder(recorder);
				recorder = null;
				if (savedListener != null) {
					savedListener.onRecordingSaved(outputPath);
				}
				showResultNotification();
			}
		}
	}

	public interface OnRecordingSavedListener {
		void onRecordingSaved(String filePath);
	}

	public void setOnRecordingSavedListener(OnRecordingSavedListener listener) {
		this.savedListener = listener;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Acts only while enabled. RINGING (incoming calls only) and OFFHOOK set the flags that IDLE
	 * later uses to decide what to release, report and hide.
	 */
	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		if (enabled) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: {//挂断
				// Covers an incoming call that rang, was recorded and was never answered.
				if (incoming && recording && !isOffHook) {
					releaseRecorder(recorder);
					recorder = null;
					showResultNotification();
					recording = false;
				}
				if (isOffHook) {
					releaseRecorder(recorder);
					recorder = null;
				}
				// Called on every idle, even with no recording. RecordingManager ignores empty
				// paths and a path identical to the last one reported.
				if (savedListener != null) {
					savedListener.onRecordingSaved(outputPath);
				}
				if (isOffHook) {
					isOffHook = false;
					// Only the first idle after an off-hook call with a path clears the path and
					// name. The notification appears here only if the last start succeeded and
					// recording was still on at hang-up; a recording stopped by a tap already
					// showed it.
					if (!TextUtils.isEmpty(outputPath) && needsSave) {
						if (recordResult == RecorderHelper.IDLE_STATUS && recording) {
							showResultNotification();
						}
						needsSave = false;
						outputPath = "";
						recordingName = "";
					}
					recording = false;
					if (mRecordButton != null) {
						mRecordButton.hide();
					}
				}
				if (mRecordButton != null && incoming) {
					mRecordButton.hide();
				}
				incoming = false;
				offHookCount = 0;
				break;
			}
			case TelephonyManager.CALL_STATE_OFFHOOK: {//拨出
				// Repeated OFFHOOK events before IDLE only raise the counter; needsSave is set
				// once per call.
				offHookCount++;
				if (!isOffHook) {
					isOffHook = true;
					needsSave = true;
				}
				// Incoming calls already showed the button on RINGING, so it is shown here only
				// for outgoing calls.
				if (mRecordButton != null && !incoming) {
					mRecordButton.show2();
				}
				break;
			}
			case TelephonyManager.CALL_STATE_RINGING: {//响铃
				incoming = true;
				// Used as the timestamp part of incoming recording file names.
				ringStartTime = System.currentTimeMillis();
				if (mRecordButton != null) {
					mRecordButton.show2();
				}
				break;
			}
			}
		}
	}
}
