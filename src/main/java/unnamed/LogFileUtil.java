/*
 * Keeps one log file per app in a hidden .AOE folder on external storage, plus an index file that
 * lists their paths one per line. writeLog overwrites an app's file with appId, token and log
 * joined by commas, and records the path in the index. appendLog adds a comma and more text to the
 * end of a file. readAllLogs joins the first line of each indexed file. The size checks add up the
 * lengths of the indexed files, and trimming deletes all of them once the total reaches 4096
 * bytes. Methods that read the index treat a missing index as no logs.
 */
package unnamed;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;

public final class LogFileUtil
{
	public static final String indexFilePath = Environment
			.getExternalStorageDirectory() + "/.AOE/.report_log_index.txt";

	public static boolean ensureIndexFile()
	{
		return ensureFile(indexFilePath);
	}

	/**
	 * Creates the .AOE folder first, because createNewFile fails when the parent folder is
	 * missing. Returns false only when createNewFile throws. A file that already exists gives
	 * true.
	 */
	public static boolean ensureFile(String path)
	{
		boolean result = true;
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/.AOE");
		if (!file.exists())
			file.mkdir();
		file = new File(path);
		if (!file.exists())
			try
			{
				file.createNewFile();
			} catch (IOException e)
			{
				e.printStackTrace();
				result = false;
			}
		return result;
	}

	/**
	 * The index is not touched here, so a file written only through appendLog is never counted or
	 * read. FileWriter in append mode creates the file if it is missing.
	 */
	public static boolean appendLog(String appId, String token, String log)
	{
		boolean isSuccess = true;
		Log.v("LogFileUtil",
				new StringBuilder(String.valueOf(appId)).append("|")
						.append(token).append("|").append(log).toString());
		String path = buildLogPath(appId);
		try
		{
			FileWriter fileWriter = new FileWriter(path, true);
			fileWriter.write(",");
			fileWriter.write(log);
			fileWriter.flush();
			fileWriter.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			isSuccess = false;
		}
		return isSuccess;
	}

	/**
	 * An indexed path whose file is gone adds 0, because File.length returns 0 for it. A missing
	 * index also gives 0.
	 */
	public static long totalLogSize()
	{
		ArrayList<String> list = readIndexList();
		if (list != null)
		{
			long totalSize = 0;
			Iterator<String> localIterator = list.iterator();
			while (localIterator.hasNext())
			{
				String item = localIterator.next();
				Log.v("LogFileUtil", item);
				
				File itemFile = new File(item);
				long itemLength = itemFile.length();
				totalSize += itemLength;
			}
			return totalSize;
		}
		return 0;
	}

	/**
	 * For example, appId "123" maps to <external storage>/.AOE/.123.log.
	 */
	public static String buildLogPath(String appId)
	{
		return Environment.getExternalStorageDirectory() + "/.AOE/."
				+ appId + ".log";
	}

	/**
	 * Null arguments become "", so a null appId maps to "/.AOE/..log". The contains check keeps
	 * each path in the index only once, and the whole index is rewritten with a "\n" after every
	 * entry. If the index cannot be read, the file is still written but the index is not updated.
	 */
	public static boolean writeLog(String appId, String token,
			String log)
	{
		boolean result = true;
		if (appId == null)
			appId = "";
		if (token == null)
			token = "";
		if (log == null)
			log = "";

		String path = buildLogPath(appId);

		boolean indexExists = fileExists(indexFilePath);
		// Creating a missing index means readIndexList returns an empty list rather than null, so
		// the new path does get recorded.
		if (indexExists == false)
			ensureFile(indexFilePath);

		ArrayList<String> allLogList = readIndexList();

		if (allLogList != null)
		{
			if (!allLogList.contains(path))
				allLogList.add(path);
			
			String indexStr = "";
			
			for (String item : allLogList)
				indexStr = new StringBuilder(String.valueOf(indexStr)).append(
						item).toString()
						+ "\n";

			writeIndex(indexStr);
		}
		try
		{

			// Opened without append, so earlier contents are replaced. For example, "a1", "t1" and
			// "hi" are written as "a1,t1,hi".
			FileWriter fileWriter = new FileWriter(path);

			fileWriter.write(appId);
			fileWriter.write(",");
			fileWriter.write(token);
			fileWriter.write(",");
			fileWriter.write(log);

			fileWriter.flush();

			fileWriter.close();
		} catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public static boolean isLogSizeExceeded()
	{
		long size = totalLogSize();
		// The check here is at 2048 bytes, half the 4096 at which trimLogsIfOversized deletes.
		return size >= 2048;
	}

	public static boolean fileExists(String path)
	{
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Returns true only when the total reached 4096 bytes and every log was deleted.
	 */
	public static boolean trimLogsIfOversized()
	{
		long size = totalLogSize();
		boolean result = size >= 4096;
		if (result)
			deleteAllLogs();
		return result;
	}

	private static boolean writeIndex(String index)
	{
		boolean result = true;
		File indexFile = new File(indexFilePath);
		try
		{
			FileWriter fileWriter = new FileWriter(indexFile);
			fileWriter.write(index);
			
			fileWriter.flush();
			fileWriter.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	/**
	 * Returns "" when the file cannot be opened. When the file is empty it returns null, because
	 * readLine gives null.
	 */
	private static String readFirstLine(String path)
	{
		String result = "";
		BufferedReader localBufferedReader;
		try
		{
			FileInputStream localFileInputStream = new FileInputStream(path);
			InputStreamReader localInputStreamReader = new InputStreamReader(
					localFileInputStream);
			localBufferedReader = new BufferedReader(localInputStreamReader);
			
			result = localBufferedReader.readLine();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes every indexed file and then the index itself, so the next writeLog starts a new
	 * index.
	 */
	public static void deleteAllLogs()
	{
		ArrayList<String> allLogs;

		if ((allLogs = readIndexList()) != null)
		{
			Iterator<String> iterator = allLogs.iterator();
			while (iterator.hasNext())
			{
				String fileName = iterator.next();
				new File(fileName).delete();
			}
		}
		new File(indexFilePath).delete();
	}

	/**
	 * Entries are separated by "\n" and the last one is followed by ",". For example, first lines
	 * "a,t,x" and "b,u,y" give "a,t,x\nb,u,y,". A missing or empty index gives "".
	 */
	public static String readAllLogs()
	{
		String result = "";
		ArrayList<String> list = readIndexList();
		if ((list != null) && (list.size() > 0))
		{
			result = "";
			for (int i = 0; i < list.size(); i++)
			{
				String str = list.get(i);
				// A null first line is appended by StringBuilder as the text null.
				String firstLine = readFirstLine(str);
				result = new StringBuilder(String.valueOf(result))
						.append(firstLine).toString();
				if (i == list.size() - 1)
					result = new StringBuilder(String.valueOf(result)).append(
							",").toString();
				else
					result = new StringBuilder(String.valueOf(result)).append(
							"\n").toString();
			}
		}
		return result;
	}

	/**
	 * Returns null when the index is not a regular file or cannot be read, and an empty list when
	 * the index is empty.
	 */
	private static ArrayList<String> readIndexList()
	{
		try
		{
			File localFile = new File(indexFilePath);
			if (localFile.isFile())
			{
				FileInputStream localFileInputStream = new FileInputStream(
						indexFilePath);
				InputStreamReader localInputStreamReader = new InputStreamReader(
						localFileInputStream);
				BufferedReader localBufferedReader = new BufferedReader(
						localInputStreamReader);
				ArrayList<String> localArrayList = new ArrayList<String>();
				while (true)
				{
					String line = localBufferedReader.readLine();
					if (line == null)
						return localArrayList;
					localArrayList.add(line);
				}
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
