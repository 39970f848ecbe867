/*
 * Reuses the parent's once-a-second loop and POST failure replies, changing only where expired
 * entries come from.
 */
package unnamed;

import com.cmcc.aoe.AoeService;

import java.util.List;

/** 每秒清除上行队列中过期未发的消息；过期的POST以失败回复应用 */
public final class SendTimeoutChecker extends SentTimeoutChecker {

	public SendTimeoutChecker(AoeService service) {
		super(service);
	}

	@Override
	List<ReportMessage> removeExpired(long now) {
		return AoeStateMachine.upQueue.removeExpired(now);
	}
}
