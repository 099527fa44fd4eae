/*
 * Lays out a per-app folder tree on external storage when the class loads: a root folder, a
 * subfolder named after the app's package from ContextUtil, and a log folder inside that. The
 * static fields hold these folders and are shared by every later call, so getLogFile,
 * makedirInGamedir and makeFileInGamedir build their paths from whatever the static setup managed
 * to create. Setup stops early, leaving the deeper fields null, when storage is not mounted or a
 * folder cannot be made. readFile separately parses a key=value text file into a map.
 */
package com.jalsania.datasdk.util;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

public class BtFileUtil {
	public static final String SDK_DIR_NAME = "BtData";
	public static final String LOG_FILE = "Debug";
	public static final String LOG_FILE_NAME = "debug.txt";
	private static File mRootDir;
	private static File mLogDir;
	private static File mGameDir;

	static {
		// Runs once, on first use of the class, so the package folder depends on
		// ContextUtil.getContext() at that moment.
		initDirector();
	}

	private static void initDirector() {
		if (!isSDKIn()) {
			BtsdkLog.d("SD card is not in This phone");
		} else {
			try {
				mRootDir = new File(Environment.getExternalStorageDirectory(),
						SDK_DIR_NAME);
			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
			// A missing path, or one that is a plain file, is passed to mkdir; a false result ends
			// setup with mGameDir and mLogDir left null.
			if ((!mRootDir.exists()) || (mRootDir.isFile())) {
				if (!mRootDir.mkdir()) {
					BtsdkLog.d("创建btsdk目录失败");
					return;
				}
			}
			try {
				mGameDir = new File(mRootDir, ContextUtil.getContext()
						.getPackageName());
				if ((!mGameDir.exists()) || (mGameDir.isFile())) {
					if (!mGameDir.mkdir()) {
						BtsdkLog.d("创建mGameDir目录失败");
						return;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				BtsdkLog.d("创建mGameDir目录异常");
			}
			mLogDir = new File(mGameDir, LOG_FILE);
			if ((!mLogDir.exists()) || (mLogDir.isFile())) {
				if (!mLogDir.mkdir()) {
					BtsdkLog.d("创建Log目录失败");
				}
			}
		}
	}

	public static boolean isSDKIn() {
		String state = Environment.getExternalStorageState();
		// Only the fully mounted state counts; a read-only mount returns false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	public static String getLogFile() throws IOException {
		File logFile = new File(mLogDir, LOG_FILE_NAME);
		// An existing debug.txt is reused, so later writes keep adding to one file.
		if ((logFile.isFile()) && (logFile.exists())) {
			return logFile.getAbsolutePath();
		}
		if (!logFile.createNewFile()) {
			BtsdkLog.d("创建Log.txt失败");
			return null;
		}
		return logFile.getAbsolutePath();
	}

	/**
	 *文件格式形如
	 *A=b
	 *c=d
	 *a=c
	 *一行一行读取并存储在HashMap中, 返回
	 * @param file 文件路径
	 * @return 读取结果, 失败时为null
	 */
	public static HashMap<String, String> readFile(final String file) {
		HashMap<String, String> result = new HashMap<String, String>();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(
					new FileInputStream(file)))) {
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each raw line is logged before it is split.
				Log.d(BtsdkLog.TAG, line);
				// A line without "=" gives a one-element array, the index error lands in the
				// catch, and the whole read returns null; a value keeps any further "=" signs.
				String keyValue[] = line.split("=", 2);
				// A repeated key keeps its last value: A=1 followed by A=2 leaves A mapped to 2.
				result.put(keyValue[0], keyValue[1]);
			}
		} catch (Exception e) {
			// Any failure ends the read with null rather than a partial map; the reader is closed
			// first.
			return null;
		}
		return result;
	}

	public static File makedirInGamedir(String dirName) {
		File file = new File(mGameDir, dirName);
		// An existing folder is reused as is; null means mkdir reported failure.
		if ((!file.exists()) || (file.isFile())) {
			if (!file.mkdir()) {
				BtsdkLog.d("创建" + dirName + "目录失败");
				return null;
			}
		}
		return file;
	}

	public static File makeFileInGamedir(String fileName) {
		File file = new File(mGameDir, fileName);
		try {
			// An existing file is returned as is; a directory of that name cannot be created as
			// a file, so this returns null.
			if ((!file.exists()) || (file.isDirectory())) {
				if (!file.createNewFile()) {
					BtsdkLog.d("创建" + fileName + "文件失败");
					return null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
}
