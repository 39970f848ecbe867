/*
 * Value holder for one app's appId, package name, token and extra data, filled through the
 * constructors or the setters.
 */
package unnamed;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns only brings in the _ID and _COUNT column-name constants; it requires no
 * methods.
 */
public final class AoeApp implements BaseColumns
{
	private String appId;
	private String pkgName;
	private String token;
	private String extraData;

	public AoeApp()
	{
	}

	public AoeApp(String appId, String pkgName)
	{
		this.appId = appId;
		this.pkgName = pkgName;
	}

	public AoeApp(String appId, String pkgName, String token)
	{
		this.appId = appId;
		this.pkgName = pkgName;
		this.token = token;
	}

	public final String getAppId()
	{
		return this.appId;
	}

	public final void setAppId(String appId)
	{
		this.appId = appId;
	}

	public final String getPkgName()
	{
		return this.pkgName;
	}

	public final void setPkgName(String pkgName)
	{
		this.pkgName = pkgName;
	}

	public final String getToken()
	{
		return this.token;
	}

	public final void setToken(String token)
	{
		this.token = token;
	}

	public final String getExtraData()
	{
		return this.extraData;
	}

	public final void setExtraData(String extraData)
	{
		this.extraData = extraData;
	}

	/**
	 * extraData is left out of the string form.
	 */
	@Override
	public final String toString()
	{
		return "AoeApp [appId=" + this.appId + ", pkgName=" + this.pkgName
				+ ", token=" + this.token + "]";
	}
}
