/*
 * A mutable holder for one aoi_msg row as AoeDataStore writes and reads it. id is the row's _id
 * and is set only on rows read back; before saving it stays 0.
 */
package unnamed;

/** aoi_msg 表的一行：未能送达应用的推送、token或结果 */
public final class PushMessage {
	private long id;
	private String appId;
	/**
	 * The body as raw bytes, stored in the cont column; the getter returns the array itself, not a
	 * copy.
	 */
	private byte[] data;
	/**
	 * Stored in the type column; AoeDataStore.deleteByAppId keeps rows whose type is notiResp.
	 */
	private String messageType;
	private String pushProperty;
	private String msgId;
	private String taskId;
	private String pushType;

	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final byte[] getData() {
		return data;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final String getMessageType() {
		return messageType;
	}

	public final void setMessageType(String messageType) {
		this.messageType = messageType;
	}

	public final String getPushProperty() {
		return pushProperty;
	}

	public final void setPushProperty(String pushProperty) {
		this.pushProperty = pushProperty;
	}

	public final String getMsgId() {
		return msgId;
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public final String getTaskId() {
		return taskId;
	}

	public final void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	public final String getPushType() {
		return pushType;
	}

	public final void setPushType(String pushType) {
		this.pushType = pushType;
	}
}
