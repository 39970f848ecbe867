/*
 * Three process-wide objects are shared by the service's threads: the connection state, a bounded
 * FIFO of outgoing reports, and a bounded map of sent reports awaiting a reply. Each container
 * locks its own collection, so each single call is atomic, but isFull followed by add is not. Both
 * containers drop timed-out entries through the same helper, which the timeout checkers call once
 * a second.
 */
package unnamed;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/** 进程内共享状态：连接状态、上行消息队列与已发送待应答表 */
public final class AoeStateMachine {
	public static ConnectionState connectionState = new ConnectionState();
	public static UpQueue upQueue = new UpQueue();
	public static PendingTable pendingTasks = new PendingTable();

	/** 待发送的上行消息，先进先出 */
	public static final class UpQueue {
		/**
		 * isFull turns true at 100 entries; add itself stores regardless.
		 */
		private static final int MAX = 100;
		private LinkedList<ReportMessage> list = new LinkedList<ReportMessage>();

		/** 队列已满（调用者回复 MSG_UP_FULL） */
		public synchronized boolean isFull() {
			return list.size() >= MAX;
		}

		public synchronized boolean contains(String appId) {
			for (ReportMessage r : list) {
				if (r.aoeMessage != null && appId != null && appId.equals(r.aoeMessage.getAppId())) {
					return true;
				}
			}
			return false;
		}

		public synchronized void add(ReportMessage r) {
			list.add(r);
			// Wakes any thread blocked in await, so the sender sees the new entry at once instead
			// of after its one-second wait.
			notifyAll();
		}

		public synchronized ReportMessage peek() {
			return list.peek();
		}

		public synchronized ReportMessage pop() {
			return list.poll();
		}

		/** 等待新消息入队，最多一秒，以便发送线程重新检查待应答表与停止标志 */
		public synchronized void await() throws InterruptedException {
			wait(1000);
		}

		/** 取出已过期的消息 */
		public synchronized List<ReportMessage> removeExpired(long now) {
			return AoeStateMachine.removeExpired(list.iterator(), now);
		}
	}

	/** 已发送、等待应答的消息，以应答的MSEQ（十进制）为键 */
	public static final class PendingTable {
		/**
		 * isFull turns true at 20 entries. add still stores, and an equal key replaces the earlier
		 * report.
		 */
		private static final int MAX = 20;
		private HashMap<String, ReportMessage> map = new HashMap<String, ReportMessage>();

		/** 待应答表已满，暂停发送 */
		public synchronized boolean isFull() {
			return map.size() >= MAX;
		}

		public synchronized void add(ReportMessage r) {
			map.put(r.key, r);
		}

		public synchronized ReportMessage get(String key) {
			return map.get(key);
		}

		public synchronized ReportMessage remove(String key) {
			return map.remove(key);
		}

		/**
		 * Removes every waiting report whose task type equals the given one; type must not be
		 * null.
		 */
		public synchronized void removeByAction(String type) {
			for (Iterator<ReportMessage> it = map.values().iterator(); it.hasNext();) {
				ReportMessage r = it.next();
				if (r.aoeMessage != null && type.equals(r.aoeMessage.getType())) {
					it.remove();
				}
			}
		}

		public synchronized boolean contains(String appId) {
			for (ReportMessage r : map.values()) {
				if (r.aoeMessage != null && appId != null && appId.equals(r.aoeMessage.getAppId())) {
					return true;
				}
			}
			return false;
		}

		public synchronized List<ReportMessage> removeExpired(long now) {
			return AoeStateMachine.removeExpired(map.values().iterator(), now);
		}
	}

	/**
	 * Runs on the caller's live iterator, so it must run under that container's lock. With now =
	 * 5000, entries due at 4000 and 5000 are removed and returned, and one due at 6000 stays. A
	 * timestamp that isn't a decimal long throws NumberFormatException.
	 */
	private static List<ReportMessage> removeExpired(Iterator<ReportMessage> it, long now) {
		List<ReportMessage> expired = new ArrayList<ReportMessage>();
		while (it.hasNext()) {
			ReportMessage r = it.next();
			if (Long.parseLong(r.timestamp) <= now) {
				it.remove();
				expired.add(r);
			}
		}
		return expired;
	}
}
