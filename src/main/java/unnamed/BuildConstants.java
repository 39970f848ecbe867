/*
 * Build-time constants: an "android " label followed by Build.VERSION.RELEASE, and one DNS port
 * per server environment, each 6503.
 */
package unnamed;

import android.os.Build;

public final class BuildConstants
{
	public static final String androidVersion = "android "
			+ Build.VERSION.RELEASE;
	public static final Integer dnsPortCmcc = Integer.valueOf(6503);
	public static final Integer dnsPortLeadtoneTest = Integer.valueOf(6503);
	public static final Integer dnsPortLeadtoneDev = Integer.valueOf(6503);
	public static final Integer dnsPortLeadtoneOnline = Integer.valueOf(6503);
	public static final Integer dnsPortLeadtoneTestNew = Integer.valueOf(6503);
}
