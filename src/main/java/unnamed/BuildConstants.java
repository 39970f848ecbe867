package unnamed;

import android.os.Build;

public final class BuildConstants
{
	public static final String androidVersion = "android "
			+ Build.VERSION.RELEASE;
	public static final Integer versionCodeB = Integer.valueOf(6503);
	public static final Integer versionCodeC = Integer.valueOf(6503);
	public static final Integer versionCodeD = Integer.valueOf(6503);
	public static final Integer versionCodeE = Integer.valueOf(6503);
	public static final Integer versionCodeF = Integer.valueOf(6503);
}
