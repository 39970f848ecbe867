/*
 * A background thread that appends its content to business.txt on external storage. Writers are
 * serialised by locking the static path string. Each run reads the whole file first. If the file
 * is too large, the run deletes it instead of writing, and that run's content is dropped.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public final class BusinessLogWriter extends Thread
{
	private static String businessFilePath = Environment
			.getExternalStorageDirectory().getPath() + "/business.txt";
	private String content;

	BusinessLogWriter(String content)
	{
		this.content = content;
	}

	/**
	 * Adds "\n" after every line read, so a non-empty file comes back ending in a newline, and an
	 * empty file comes back as "".
	 */
	private static String readFile(String filePath) throws IOException
	{
		BufferedReader br = new BufferedReader(new FileReader(new File(filePath)));
		StringBuffer stringBuffer = new StringBuffer();
		while (true)
		{
			String line;
			if ((line = br.readLine()) == null)
			{
				br.close();
				return stringBuffer.toString();
			}
			else
				stringBuffer.append(new StringBuilder(String.valueOf(line))
						.append("\n").toString());
		}
	}

	@Override
	public final void run()
	{
		// The lock is the static path string, which is one object for all instances, so runs on
		// different threads never overlap.
		synchronized (businessFilePath)
		{
			File file = new File(businessFilePath);
			if (!file.exists())
			{
				try
				{
					file.createNewFile();
				}
				catch (IOException localIOException)
				{
					localIOException.printStackTrace();
				}
			}
			if (file.canWrite() == true)
				try
				{
					String content = readFile(businessFilePath);
					// Integer division by 1000 comes first. 2999 bytes gives 2, which is not over
					// 2.0, so the content is appended. From 3000 bytes the result is 3 and the
					// file is deleted.
					if ((content != null)
							&& (content.getBytes().length / 1000 > 2.0D))
					{
						file.delete();
					}
					else
					{
						// FileOutputStream truncates the file, so it is rewritten as the old text
						// plus the new content. println adds a line separator at the end.
						PrintStream localPrintStream = new PrintStream(
								new FileOutputStream(businessFilePath));
						localPrintStream.println(new StringBuilder(String
								.valueOf(content)).append(this.content)
								.toString());
						localPrintStream.close();
					}
				}
				catch (FileNotFoundException localFileNotFoundException)
				{
					localFileNotFoundException.printStackTrace();
				}
				catch (IOException localIOException)
				{
					localIOException.printStackTrace();
				}
		}
	}
}
