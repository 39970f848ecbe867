/*
 * Background thread that drains AoeStateMachine.upQueue and writes each outbound message through
 * the gateway connection. For each head message it decides whether to send, files sent ones in
 * pendingTasks, and pops the head. When the pending table is full, the queue is empty, or a write
 * fails, it waits on the queue before looking again. stopSending clears the running flag, which is
 * checked only between waits, and an interrupt during a wait ends the thread.
 */
package unnamed;

import java.util.Iterator;
import java.util.List;

import com.aop.protocol.message.ContentEncoding;
import com.aop.protocol.message.LogMessage;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.PostMessage;
import com.aop.protocol.message.RegisterMessage;
import com.cmcc.aoe.logging.AoeLog;

/**
 * 向服务器发送上行消息，取出待发送消息队列中的消息执行发送
 */
public final class UpMsgSender extends Thread {
    private boolean running;
    private AoiGwConnection sender;

    public UpMsgSender(AoiGwConnection connection) {
        this.running = true;
        this.sender = connection;
    }

    public final void stopSending() {
        this.running = false;
    }

    /** 发送上行消息 */
    @Override
    public final void run() {
        // Drains the up queue until stopSending; the full flag is read once per outer loop, so a
        // change is seen only after await returns.
        WatchDog.registerThread(this, ThreadType.EAoeUpMsgSender);
        while (running) {
            boolean full = AoeStateMachine.pendingTasks.isFull();
            // Keeps handling heads until one cannot be taken, then waits once and breaks back to
            // the outer loop.
            while (true) {
                sending:
                {
                    // With the pending table full, nothing is peeked and the thread goes straight
                    // to await.
                    if (!full) {
                        ReportMessage peekMsg = AoeStateMachine.upQueue.peek();
                        if (peekMsg != null) {
                            Message subMsg = peekMsg.message;
                            // Timestamps are compared as strings against the current millis; a
                            // head whose timestamp is not greater is popped below without being
                            // sent.
                            if (peekMsg.timestamp.compareTo(String.valueOf(System.currentTimeMillis())) > 0) {
                                try {
                                    boolean send = false;
                                    if (subMsg instanceof PostMessage) {
                                        PostMessage postMsg = (PostMessage) subMsg;
                                        // Post messages are always sent, with content encoding set
                                        // to identity first.
                                        postMsg.setEncoding(ContentEncoding.identity);
                                        send = true;
                                    } else if (subMsg instanceof RegisterMessage) {
                                        boolean isReged = false;
                                        // A 'reg' registration is skipped if a 'reg' task is
                                        // already in the app registry or the app found by its
                                        // appId has a non-empty token; a RegisterMessage whose
                                        // task type is not 'reg' is always sent.
                                        if ("reg".equals(peekMsg.aoeMessage.getType())) {
                                            List<AoeMessage> queue = AppRegistry.getInstance(sender.getContext()).getTasks();
                                            if (queue.size() > 0) {
                                                Iterator<AoeMessage> it = queue.iterator();
                                                while (it.hasNext()) {
                                                    AoeMessage msg = it.next();
                                                    if ("reg".equals(msg.getType())) {
                                                        isReged = true;
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!isReged) {
                                                AoeApp aoeApp = AoeUtil.getInstance(sender.getContext()).findByAppId(peekMsg.aoeMessage.getAppId());
                                                if (aoeApp == null || (aoeApp.getToken() == null || aoeApp.getToken().equals(""))) {
                                                    isReged = false;
                                                } else {
                                                    isReged = true;
                                                }
                                            }
                                        }
                                        if (!isReged) {
                                            send = true;
                                        }
                                    } else {
                                        // Log messages and every other type are sent as well.
                                        if (subMsg instanceof LogMessage) {
                                            send = true;
                                        } else {
                                            send = true;
                                        }
                                    }
                                    // Messages to send get a new timestamp and are filed in the
                                    // pending table before they go out, so a quick answer finds
                                    // them; the head is popped after.
                                    if (send) {
                                        peekMsg.timestamp = AoeUtil.getTimestamp();
                                        AoeStateMachine.pendingTasks.add(peekMsg);
                                        sender.writePacket(subMsg, 3000);
                                    }
                                } catch (AoeException e) {
                                    // A failed write removes, by its key, the pending entry filed
                                    // just before.
                                    AoeStateMachine.pendingTasks.remove(peekMsg.key);
                                    AoeLog.error("AoeUpMsgSender", e.getMessage());
                                    // keep the message queued and wait
                                    break sending;
                                }
                            }
                            // Reached after a send, a skipped registration, or a timestamp not
                            // ahead of now, so each of these drops the head.
                            AoeStateMachine.upQueue.pop();
                            continue;
                        }
                    }
                }
                try {
                    // Blocks until the queue wakes it; the break returns to the outer loop, which
                    // re-reads running and the full flag.
                    AoeStateMachine.upQueue.await();
                    break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt ends the thread without clearing running.
                    return;
                }
            }
        }
    }
}
