/*
 * Gates Android log calls on a static threshold: debug, info and error log only when logLevel is
 * at most 1, 2 and 4, so raising the level silences the lower ones first. logWithCaller logs at
 * info level with a tag naming the caller's thread, file, line and method, read from the current
 * stack. Each level also passes its text to trace, which does nothing unless traceEnabled is set.
 */
package net.bravidor.utils;

import android.util.Log;

public class Logger2 {
	// ---------------------------------------------------------------------------------------------
	private static Logger2 instance = null;

	/**
	 * Lazily created without synchronization; the instance is used only to reach getCallerInfo.
	 */
	private static Logger2 getInstance() {
		if (instance == null) {
			instance = new Logger2();
		}
		return instance;
	}

	// ---------------------------------------------------------------------------------------------
	public static int logLevel = 0;

	public static void setLogLevel(int level) {
		logLevel = level;
	}

	// ---------------------------------------------------------------------------------------------
	public static boolean traceEnabled = false;

	public static void logWithCaller(String msg) {
		Logger2.info(Logger2.getInstance().getCallerInfo(), msg);
	}

	public static void trace(String tag, String text) {
		if (traceEnabled) {
		}
	}

	// 打印调用函数名字和行数
	private String getCallerInfo() {
		String result = null;

		StackTraceElement[] elements = Thread.currentThread()
				.getStackTrace();
		if (null != elements) {
			// Skips native frames, Thread frames such as getStackTrace and Logger2's own frames,
			// so the first frame left is the code that called logWithCaller; if none remains the
			// result is null and is used as the tag.
			for (StackTraceElement element : elements) {
				if (!element.isNativeMethod()
						&& !element.getClassName().equals(
								java.lang.Thread.class.getName())
						&& !element.getClassName().equals(getClass().getName())) {
					result = "[ " + Thread.currentThread().getName() + ": "
							+ element.getFileName() + ":"
							+ element.getLineNumber() + " "
							+ element.getMethodName() + " ]";
					break;
				}
			}
		}

		return result;
	}

	public static void debug(String tag, String text) {
		// E.g. with logLevel 2 this is skipped, while info (2 >= 2) and error (4 >= 2) still log.
		if (1 >= logLevel) {
			Log.d(tag, text);
			trace("DEBUG", text);
		}
	}

	public static void info(String tag, String text) {
		if (2 >= logLevel) {
			Log.i(tag, text);
			trace("INFO", text);
		}
	}

	public static void error(String tag, String text) {
		if (4 >= logLevel) {
			Log.e(tag, text);
			trace("ERROR", text);
		}
	}
}
