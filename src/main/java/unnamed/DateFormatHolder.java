/*
 * Holds one shared SimpleDateFormat for yyyyMMddHHmmss timestamps.
 */
package unnamed;

import java.text.SimpleDateFormat;

public final class DateFormatHolder
{
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddHHmmss");

	private DateFormatHolder()
	{
	}
}
