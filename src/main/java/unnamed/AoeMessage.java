/*
 * A mutable holder for one client task, with no checks or defaults on any field. AppRegistry
 * stores and reads it, MessageBuilder turns it into a packet, and ReportMessage carries it through
 * the up queue and the pending table.
 */
package unnamed;

/**
 * 客户端任务（上行命令或超时任务），存于 tasks 表。type 为命令："reg"、"post"、"uninstallApp"、
 * "log"、"heart"、"dnsreg"、"passkeyreg"；code 为业务码（日志为"99"）；timestamp 为到期时间（毫秒）。
 */
public final class AoeMessage {
	private String appId;
	private String type;
	private String code;
	private byte[] content;
	private String sequence;
	/**
	 * Kept as a string; AppRegistry writes it unchanged into the tasks table's timeout column.
	 */
	private String timestamp;
	private String packageName;

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getType() {
		return type;
	}

	public final void setType(String type) {
		this.type = type;
	}

	public final String getCode() {
		return code;
	}

	public final void setCode(String code) {
		this.code = code;
	}

	/**
	 * Returns the held array itself, not a copy, so callers share it.
	 */
	public final byte[] getContent() {
		return content;
	}

	public final void setContent(byte[] content) {
		this.content = content;
	}

	/** 序号，也是应答（MSEQ）匹配待应答表的键 */
	public final String getSequence() {
		return sequence;
	}

	public final void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public final String getTimestamp() {
		return timestamp;
	}

	public final void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public final String getPackageName() {
		return packageName;
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
