/*
 * key is the PendingTable key, and timestamp is filled from AoeUtil.getTimestamp() when the object
 * is made.
 */
package unnamed;

import com.aop.protocol.message.Message;

/** 上行队列与待应答表中的一项：任务及其协议消息；timestamp 为到期时间（毫秒） */
public final class ReportMessage {
	public String key;
	public String code;
	public String sequence;
	public AoeMessage aoeMessage;
	public Message message;
	public String timestamp = AoeUtil.getTimestamp();
}
