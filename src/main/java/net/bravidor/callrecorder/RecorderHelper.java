/*
 * Wraps MediaRecorder setup and teardown for AMR narrowband files. It also provides static helpers
 * to format a duration and to estimate an AMR file's length by walking its frames. The status
 * field only records whether the last start call succeeded, with IDLE_STATUS meaning success.
 */
package net.bravidor.callrecorder;

import android.content.Context;
import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

import net.bravidor.engine.BufferedRandomAccessFile;

public class RecorderHelper {

	private int status = IDLE_STATUS;
	private Context mContext;

	public static final int IDLE_STATUS = 1;
	public static final int ERROR_STATUS = 2;

	public RecorderHelper(Context context) {
		mContext = context;
	}

	/**
	 * 格式化通话时长（8秒、5分40秒、2小时3分钟2秒）
	 */
	public static String formatDuration(final int duration) {
		// Splits seconds into fields; 3725 gives 62 minutes, so h 1, m 2, s 5 and "01h02m05s".
		// Anything of 100 hours or more is capped at 99h59m59s.
		String text = null;
		if (duration <= 0) {// 小于1秒的通话时长算成0秒
			text = "0s";
		} else if (duration < 60) {// 大于1秒小于1分钟
			text = padTwoDigits(duration) + "s";
		} else {
			int m = duration / 60;
			if (m < 60) {// 大于1分钟小于1小时
				int s = duration % 60;
				text = padTwoDigits(m) + "m" + padTwoDigits(s) + "s";
			} else {// 大于1小时
				int h = m / 60;
				if (h > 99) {// 大于99小时
					text = "99h59m59s";
				} else {
					m = m % 60;
					int s = duration - (h * 3600) - (m * 60);
					text = padTwoDigits(h) + "h" + padTwoDigits(m) + "m" + padTwoDigits(s) + "s";
				}
			}
		}

		return text;
	}

	public static String padTwoDigits(int val) {
		// Zero-pads only 0 to 9; negatives and values of 10 or more are returned unchanged.
		return (val >= 0 && val < 10) ? "0" + Integer.toString(val) : ("" + val);
	}

	/**
	 * 删除音频文件
	 */
	public static void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}

	/**
	 * Configuration errors are swallowed, so start() decides the result. A recorder that failed to
	 * prepare makes start() throw, which yields ERROR_STATUS.
	 */
	public int startRecording(File file, MediaRecorder recorder, int source) {
		try {
			recorder.setAudioSource(source);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(file.getAbsolutePath());
			recorder.prepare();
		} catch (Exception ex) {

		}
		try {
			recorder.start();
			status = IDLE_STATUS;
		} catch (Exception e) {
			e.printStackTrace();
			status = ERROR_STATUS;
		}
		return status;
	}

	/**
	 * stop() throws a RuntimeException when no valid audio was captured. release runs either way,
	 * so the recorder cannot be used again after this call.
	 */
	public void stopRecording(MediaRecorder recorder) {
		if (recorder != null) {
			try {
				recorder.stop();
			} catch (RuntimeException e) {
				e.printStackTrace();
			} finally {
				recorder.release();
			}
		}
	}

	private static final int AMR_HEADER_LENGTH = 6; // [bytes]
	private static final int AMR_FRAME_TYPE_SIZE_DIFF = 1; // [bytes]
	private static final int AMR_FUNCTION_MODE = 20; // [msec]

	private static int[] frameLengths = { 12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0 };

	/**
	 * Skips the fixed header and takes the first frame's header byte as the reference. It then
	 * jumps frame by frame using the size table, and bytes that differ from the reference are
	 * skipped one at a time. Each counted frame adds 20 ms, and one is subtracted at the end, so
	 * 50 frames give 999 and a file with no frames gives -1.
	 */
	public static long readDuration(File file) throws IOException {
		boolean first = true;
		// header byte of the first frame; later frames must match it
		int frameType = 0;
		int frameSize = 0;
		byte frameHeaderBuffer[] = new byte[1];

		long frameCount = 0;
		long originalPointer = AMR_HEADER_LENGTH;
		final long fileLength = file.length();
		BufferedRandomAccessFile amrStream = null;
		try {
			amrStream = new BufferedRandomAccessFile(file, "rw");
			while (originalPointer <= fileLength) {
				amrStream.seek(originalPointer);
				if (amrStream.read(frameHeaderBuffer, 0, 1) != 1) {
					break;
				}
				if (first) {
					frameType = (int) (frameHeaderBuffer[0]);
					first = false;
				} else if ((int) (frameHeaderBuffer[0]) != frameType) {
					originalPointer++;
					continue;
				}
				// Bits 3 to 6 of the header byte select the table entry, and one byte is added to
				// get the step to the next header.
				frameSize = frameLengths[ ( frameHeaderBuffer[0] >> 3 ) & 0x0F ] + AMR_FRAME_TYPE_SIZE_DIFF;
				originalPointer += frameSize;
				frameCount++;
			}
			return frameCount * AMR_FUNCTION_MODE - 1;
		} finally {
			if (amrStream != null) {
				amrStream.close();
			}
		}
	}
}
