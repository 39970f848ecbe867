/*
 * Contract each connection's processor implements: turn one incoming protocol message into a
 * reply, or null.
 */
package unnamed;

import com.aop.protocol.message.Message;

public interface MessageProcessor {
	public Message process(Message msg);
}
