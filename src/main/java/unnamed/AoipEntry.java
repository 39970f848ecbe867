/*
 * A serializable value for one row of the versions table. AoipRegistry writes sourceModified to
 * the add_time column and reads it back from there. All five fields are nullable strings, and
 * nothing is validated.
 */
package unnamed;

import java.io.Serializable;

/** versions 表的一行：嵌有AOE服务的应用及其服务版本 */
public final class AoipEntry implements Serializable {
	/**
	 * Kept fixed so serialized entries still load while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;

	private String version;
	private String pkgName;
	private String appId;
	private String sourceModified;
	private String serviceName;

	public AoipEntry() {
	}

	public AoipEntry(String version, String pkgName, String appId, String sourceModified, String serviceName) {
		this.version = version;
		this.pkgName = pkgName;
		this.appId = appId;
		this.sourceModified = sourceModified;
		this.serviceName = serviceName;
	}

	public final String getVersion() {
		return version;
	}

	public final void setVersion(String version) {
		this.version = version;
	}

	public final String getPkgName() {
		return pkgName;
	}

	public final void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getSourceModified() {
		return sourceModified;
	}

	public final void setSourceModified(String sourceModified) {
		this.sourceModified = sourceModified;
	}

	public final String getServiceName() {
		return serviceName;
	}

	public final void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	@Override
	public final String toString() {
		// sourceModified is left out of the text.
		return "AoipEntry [version=" + version + ", pkgName=" + pkgName + ", appId=" + appId
				+ ", serviceName=" + serviceName + "]";
	}
}
