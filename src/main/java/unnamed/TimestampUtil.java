/*
 * Parses and formats yyyyMMddHHmmss.SSS timestamps, sharing one SimpleDateFormat that is guarded
 * by a lock because SimpleDateFormat is not thread-safe.
 */
package unnamed;

import com.aop.protocol.message.StatusCode;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.ReentrantLock;

public final class TimestampUtil
{
	private static final SimpleDateFormat TIME_FORMAT_FULL = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat TIME_FORMAT_SIMPLE = new SimpleDateFormat(
			"yyyy-MM-dd");
	private static final SimpleDateFormat timestampFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss.SSS");
	private static ReentrantLock simpleDateFormatLock2 = new ReentrantLock();
	private static ReentrantLock simpleDateFormatLock = new ReentrantLock();
	private static ReentrantLock timestampParseLock = new ReentrantLock();

	/**
	 * A ParseException becomes a ParseFailureException carrying StatusCode._407. The finally block
	 * releases the lock on both the success and the failure path.
	 */
	public static long parseTimestamp(String date)
			throws ParseFailureException
	{
		try
		{
			timestampParseLock.lock();
			return timestampFormat.parse(date).getTime();
		}
		catch (ParseException e)
		{
			throw new ParseFailureException(StatusCode._407);
		}
		finally
		{
			timestampParseLock.unlock();
		}
	}

	/**
	 * Takes the same lock as parsing, so formatting and parsing never use the shared format at the
	 * same time.
	 */
	public static String formatTimestamp(Date date)
	{
		timestampParseLock.lock();
		String result = timestampFormat.format(date);
		timestampParseLock.unlock();
		return result;
	}
}
