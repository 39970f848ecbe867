package unnamed;

import com.aop.protocol.message.Message3;

public interface MessageProcessor {
	public Message3 process(Message3 msg);
}
