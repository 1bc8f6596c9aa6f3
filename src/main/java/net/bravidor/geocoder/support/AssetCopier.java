/*
 * Copies every top-level entry of the app's assets into a "geo" directory, under the app's
 * external files directory when external storage is mounted and has room, otherwise under its
 * internal files directory. Copying happens only on the call that creates that directory; later
 * calls return early.
 */
package net.bravidor.geocoder.support;

import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import net.bravidor.XPhoneApp;
import net.bravidor.utils.Logger2;

public class AssetCopier {

	private static final String logTag = AssetCopier.class.getSimpleName();

	public AssetCopier() {
	}

	public static void copyAssets() {
		if (null != XPhoneApp.getAppContext()) {
			AssetManager assetManager = XPhoneApp.getAppContext().getAssets();
			File outDir;
			if (isExternalStorageMounted()) {
				long freeSpace = getFreeExternalMegabytes();
				// Needs at least 2 whole megabytes; a failed measurement reads as 0 and also stops
				// here.
				if (freeSpace < 2) {
					Logger2.error(logTag, "SD card room space lack");
					return;
				}

				String outDirPath = null;
				File file = XPhoneApp.getAppContext().getExternalFilesDir(null);
				// getExternalFilesDir can return null even when storage is mounted, so the
				// internal files directory is used instead.
				if(null == file) {
					if(null == XPhoneApp.getAppContext().getFilesDir()) {
						return;
					}
					outDirPath = XPhoneApp.getAppContext().getFilesDir().getPath() + "/geo";
				} else {
					outDirPath = file + "/geo";
				}
				outDir = new File(outDirPath);
				// Assets are copied only into a freshly created directory
				if (outDir.exists() || !outDir.mkdir()) {
					return;
				}
			} else {
				if(null == XPhoneApp.getAppContext().getFilesDir()) {
					return;
				}
				String outDirPath = XPhoneApp.getAppContext().getFilesDir().getPath() + "/geo";
				outDir = new File(outDirPath);
				if (outDir.exists() || !outDir.mkdir()) {
					return;
				}
			}

			String[] fileNameList = null;
			try {
				// If listing fails the new directory stays empty, and since it now exists later
				// calls will not try again.
				fileNameList = assetManager.list("");
			} catch (IOException ioe) {
				Logger2.error(logTag, "Failed to get asset file list.");
			}
			if (null != fileNameList) {
				for (String fileName : fileNameList) {
					InputStream inFile = null;
					OutputStream outFile = null;
					try {
						inFile = assetManager.open(fileName);
						File outFileName = new File(outDir, fileName);
						outFile = new FileOutputStream(outFileName);
						copyStream(inFile, outFile);
					} catch (IOException e) {
						// A failed file is logged and the loop moves on to the next asset; both
						// streams are still closed below.
						Logger2.error(logTag, "Failed to copy asset file: " + fileName);
					} finally {
						if (null != inFile) {
							try {
								inFile.close();
							} catch (IOException io) {
								// nothing
							}
						}
						if (null != outFile) {
							try {
								outFile.close();
							} catch (IOException io) {
								// nothing
							}
						}
					}
				}
			}
		}
	}

	private static void copyStream(InputStream inStream, OutputStream outStream) throws IOException {
		final int bufferSize = 1024;
		byte[] buffer = new byte[bufferSize];
		// Reads up to 1024 bytes at a time and writes exactly the count read, stopping at end of
		// stream (-1).
		while (true) {
			final int count = inStream.read(buffer);
			if (count == -1) {
				break;
			}
			outStream.write(buffer, 0, count);
		}
	}

	public static boolean isExternalStorageMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	private static long getFreeExternalMegabytes() {
		long freeSpace = 0;
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs stat = new StatFs(path.getPath());
			long blocSize = stat.getBlockSize();
			long availabeBlocks = stat.getAvailableBlocks();
			// Integer division truncates: 500 available blocks of 4096 bytes is 2,048,000 bytes,
			// 2000 KB, then 1 MB, which the caller treats as too little.
			freeSpace = availabeBlocks * blocSize / 1024 / 1024;
		} catch (Exception e) {
			// nothing
		}
		return freeSpace;
	}
}
