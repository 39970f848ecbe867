package unnamed;

import java.text.SimpleDateFormat;

public final class DateFormatHolder
{
	public static SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyyMMddhhmmss");

	private DateFormatHolder()
	{
	}
}
