/*
 * Formats each message as the tag, a separator and the content, and sends it to the Android log.
 * The two WithFile methods also append the same text to a file on external storage. The file
 * writer and the Time object are static and shared, and writeToFile is synchronized so only one
 * thread at a time opens the writer, stamps the time and writes a line.
 */
package com.cmcc.aoe.logging;

import android.os.Environment;
import android.text.format.Time;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public final class AoeLog {
	/**
	 * Reused for every timestamp and touched only inside the synchronized writeToFile.
	 */
	private static Time time = new Time();

	/**
	 * Opened on the first file write and then kept open in append mode. It stays null while
	 * external storage is removed, unmountable, unmounted or read-only, and in that state file
	 * writes are skipped.
	 */
	private static FileWriter writer;

	public static void infoWithFile(String tag, String cont) {
		Log.i("AOE_TEST",format(tag, cont));
		writeToFile("AOE_TEST", format(tag, cont));
	}

	public static void errorWithFile(String tag, String cont) {
		Log.e("AOE", format(tag, cont));
		writeToFile("AOE_TEST", format(tag, cont));
	}

	public static void warn(String tag, String cont) {
		Log.w("AOE", format(tag, cont));
	}

	public static void info(String tag, String cont) {
		Log.i("AOE", format(tag, cont));
	}

	public static void debug(String tag, String cont) {
		Log.d("AOE", format(tag, cont));
	}

	public static void d(String tag, String cont) {
		debug(tag, cont);
	}

	public static void log(String tag, String cont) {
		info(tag, cont);
	}

	public static void error(String tag, String cont) {
		Log.e("AOE", format(tag, cont));
	}

	public static void verbose(String tag, String cont) {
		Log.v("AOE", format(tag, cont));
	}



	private static String format(String tag, String cont) {
		// For example, tag "Boot" with content "ok" gives "Boot<---->ok".
		return tag + "<---->" + cont;
	}

	private static synchronized void writeToFile(String tag, String cont) {
		try {
			if (writer == null) {
				File rootPath = null;
				String sdCardStatus = Environment.getExternalStorageState();
				if (sdCardStatus.equals(Environment.MEDIA_REMOVED)
						|| sdCardStatus.equals("unmountable")
						|| sdCardStatus.equals(Environment.MEDIA_UNMOUNTED)
						|| sdCardStatus.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
				} else {
					rootPath = Environment.getExternalStorageDirectory();

				}
				if (rootPath != null) {
					File aoeDir = new File(rootPath, "/.AOE");
					if (!aoeDir.exists()) {
						aoeDir.mkdir();
					}
					File logFile = new File(rootPath, "/.AOE/AOELog.txt");
					if (!logFile.exists()) {
						logFile.createNewFile();
					}
					writer = new FileWriter(logFile, true);
				} 
			}
			if (writer != null) {
				// Each line is the date and time, then ==, the tag, ==, the content and a newline.
				// Flushing after every line keeps the file current without closing the writer.
				time.setToNow();
				writer.write(time.format("%Y-%m-%d %H:%M:%S") + "==" + tag
						+ "==" + cont + '\n');
				writer.flush();
			}
		} catch (Exception e) {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (Exception ex) {
			}
			e.printStackTrace();
		}
	}

	@Override
	protected final void finalize() throws IOException {
		if (writer != null) {
			writer.close();
		}
	}
}
