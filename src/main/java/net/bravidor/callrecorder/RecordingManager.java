/*
 * Keeps an in-memory list of recordings, newest first. The list is built by parsing the names of
 * .amr files in the recordings folder and measuring each file with RecorderHelper.readDuration.
 * New files reported by CallRecorder are added at the front at once and mark the list for a full
 * reload on the next refresh(). findMatchingRecordings pairs a call-log entry with recordings of
 * the same number and direction whose times fall within 30 seconds. Files that fail to parse or
 * have no positive length are left out.
 */
package net.bravidor.callrecorder;

import android.content.Context;
import android.os.Environment;
import android.provider.CallLog;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.bravidor.calllog.CallRecord;

public class RecordingManager implements CallRecorder.OnRecordingSavedListener {

	private List<CallRecorderBean> recordings = new ArrayList<CallRecorderBean>();
	private static RecordingManager instance;
	private Context mContext;

	/**
	 * The first context passed is kept. The public constructors still allow separate instances
	 * that do not share this list.
	 */
	public static RecordingManager getInstance(Context context) {

		synchronized (RecordingManager.class) {
			if (instance == null) {
				instance = new RecordingManager(context);
			}
		}

		return instance;
	}

	public RecordingManager(Context context) {
		mContext = context;
	}

	public RecordingManager() {

	}

	/**
	 * Clears and rebuilds the list only when an array is given; a null array leaves the old list
	 * in place. A name such as 555-0-1700-1600.amr gives time 1700 and endTime 1600, while the
	 * three-part form gives only time and an endTime of 0.
	 */
	private void loadRecordings(File[] fileArr) {

		if (fileArr != null) {
			int len = fileArr.length;
			recordings.clear();
			File f = null;
			int ignored = 0;
			String fileName = null;
			CallRecorderBean record = null;
			String[] nameArr = null;
			for (int i = 0; i < len; i++) {
				record = new CallRecorderBean();
				f = fileArr[i];
				fileName = f.getName();
				if (fileName.endsWith(".amr")) {
					
					nameArr = fileName.split("-");
					if (nameArr.length < 3) {
						continue;
					}
					record.number = nameArr[0];
					record.type = nameArr[1];
					if (!TextUtils.equals(record.type, "0") && !TextUtils.equals(record.type, "1")) {
						continue;
					}

					if (nameArr.length >= 4) {
						// 如果录音文件中包含结束通话时间
						record.time = parseLong(nameArr[2]);
						// The substring drops the four-character ".amr" suffix before parsing.
						record.endTime = parseLong(nameArr[3].substring(0, nameArr[3].length() - 4));
					} else {
						// 历史数据只有开始通话时间
						record.time = parseLong(nameArr[2].substring(0, nameArr[2].length() - 4));
						record.endTime = 0;
					}
					try {
						record.duration = RecorderHelper.readDuration(f);
					} catch (IOException e) {
						e.printStackTrace();
					}
					record.file = f;
					if (record.duration > 0) {
						recordings.add(record);
					} else {
						ignored++;
					}
				}
			}
		}

		// Sorts by time in descending order, so index 0 is the latest recording. This runs even
		// when no files were loaded.
		Collections.sort(recordings, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				CallRecorderBean obj1 = (CallRecorderBean) lhs;
				CallRecorderBean obj2 = (CallRecorderBean) rhs;
				return -compareByTime(obj1, obj2);
			}

			public int compareByTime(CallRecorderBean lhs, CallRecorderBean rhs) {
				return lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
			}
		});
	}

	/**
	 * Unparseable text yields 0 instead of throwing.
	 */
	private final long parseLong(String key) {
		long value = 0;
		try {
			value = Long.valueOf(key);
		} catch (Exception ex) {

		}
		return value;
	}

	/**
	 * 通过通话记录（CallRecord）获取录音记录
	 * @param record	当前通话记录
	 * @param last		当前通话的上一次通话记录
	 */
	public ArrayList<CallRecorderBean> findMatchingRecordings(CallRecord record, CallRecord last) {
		// Calls with zero duration never match. An incoming call matches a type 0 recording when
		// its date is within 30 s of endTime and before time plus duration. An outgoing call
		// matches a type 1 recording when its date is within 30 s of time. In both cases the match
		// is dropped when the previous log entry of the same type would also pass the endTime and
		// end-of-recording tests, so one recording is not attached to both calls.
		ArrayList<CallRecorderBean> result = new ArrayList<CallRecorderBean>();
		if (record.getDuration() > 0) {
			final int size = recordings.size();
			CallRecorderBean recording;
			Long recordTime;
			for (int i = 0; i < size; i++) {
				recording = recordings.get(i);
				if (recording.number.equals(record.getPhoneNumber())) {
					if (record.getType() == CallLog.Calls.INCOMING_TYPE && recording.type.equals("0")) {// Incoming呼入
						if (Math.abs(record.getDate() - recording.endTime) < 30000
								&& record.getDate() < recording.time + recording.duration
								&& !(last != null && last.getType() == record.getType()
										&& Math.abs(last.getDate() - recording.endTime) < 30000 && (last.getDate() < recording.time
										+ recording.duration))) {
							// belongs to recording
							result.add(recording);
						}
					} else if (record.getType() == CallLog.Calls.OUTGOING_TYPE && recording.type.equals("1")) {// Outgoing 呼出
						recordTime = Long.valueOf(recording.time);
						if (Math.abs(record.getDate() - recordTime) < 30000
								&& record.getDate() < recording.time + recording.duration
								&& !(last != null && last.getType() == record.getType()
										&& Math.abs(last.getDate() - recording.endTime) < 30000 && (last.getDate() < recording.time
										+ recording.duration))) {
							result.add(recording);
						}
					}
				}
			}
		}

		return result;
	}

	private boolean needsRefresh = false;

	/**
	 * Scans the folder when the list is empty, and rescans a non-empty list only after
	 * onRecordingSaved has set needsRefresh. An empty folder is rescanned on every call.
	 */
	public void refresh() {
		String dirPath = String.format("%s/%s/%s", Environment.getExternalStorageDirectory(), "PixelPhone", "callRecorder");
		File dir = new File(dirPath);
		if (!dir.exists()) {
			try {
				dir.mkdirs();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		File[] fileArr = dir.listFiles();
		if (recordings.size() == 0) {
			loadRecordings(fileArr);
		}
		if (needsRefresh && recordings.size() >= 1) {
			loadRecordings(fileArr);
			needsRefresh = false;
		}
	}

	private String lastPath = "";

	@Override
	public void onRecordingSaved(String filePath) {
		// Skips empty paths and a path reported twice in a row, since CallRecorder reports when
		// recording stops and again at hang-up.
		if (!TextUtils.isEmpty(filePath) && !TextUtils.equals(lastPath, filePath)) {
			File f = new File(filePath);
			CallRecorderBean record = new CallRecorderBean();
			String fileName = f.getName();
			if (!TextUtils.isEmpty(fileName)) {
				String[] nameArr = fileName.split("-");
				record.number = nameArr[0];
				record.type = nameArr[1];
				// Expects the number-type-start[-callTime].amr form that CallRecorder writes, with
				// at least three dash-separated parts.
				record.time = parseLong(nameArr.length >= 4 ? nameArr[2] : nameArr[2].substring(0, nameArr[2].length() - 4));
				if (nameArr.length >= 4) {
					// 如果录音文件中包含结束通话时间
					record.endTime = parseLong(nameArr[3].substring(0, nameArr[3].length() - 4));
				}
			}
			try {
				record.duration = RecorderHelper.readDuration(f);
			} catch (IOException e) {
				e.printStackTrace();
			}
			record.file = f;
			if (record.duration > 0) {
				// Added at the front to keep newest-first order without sorting again.
				recordings.add(0, record);
			}
			lastPath = filePath;
			needsRefresh = true;
		}
	}

	public List<CallRecorderBean> getRecordings() {
		return recordings;
	}
}
