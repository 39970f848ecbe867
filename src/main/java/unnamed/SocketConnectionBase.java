/*
 * Base socket client that moves a connection through disconnected, connecting and connected phases
 * and turns incoming bytes into protocol messages. connect(address, port, ssl) starts a
 * SocketConnector thread. onConnected then creates the stream parser, marks the shared
 * ConnectionState connected and calls the subclass connect(). onData feeds bytes to the parser,
 * passes each complete Message to packetProcessor and writes back any reply. onError, writePacket
 * and closeConnection tear the link down through disconnect and report numbered error events to
 * the listener. Most methods synchronize on the current connState value, which serializes writes,
 * reads and phase changes.
 */
package unnamed;

import android.content.Context;

import com.net.protocol.core.stream.StreamParser;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.StatusCode;
import com.cmcc.aoe.logging.AoeLog;

/** Socket连接，连接服务器，发送，接收，解析数据*/
public abstract class SocketConnectionBase extends AbstractSocketClient {

    protected SocketEvents listener; /**< 注册的监听器，接收连接各状态的回调*/
    protected ConnectionPhase connState; /**< 连接状态*/
    protected StreamParser decoder; /**< 解析接收到的服务器发来的完整数据包*/
    /**
     * Must be set before data arrives, since onData calls it for every decoded message.
     */
    public MessageProcessor packetProcessor; /**< 处理消息*/

    protected SocketConnectionBase(SocketEvents listener, Context context) {
        this.connState = ConnectionPhase.EDisconnected;
        this.decoder = null;

        this.listener = listener;
        this.context = context;
    }

    /** Socket连接成功 */
    @Override
    protected final void onConnected() {
        synchronized (this.connState) {
            AoeLog.info("AoiConnectionBase", "SocketConnected");
            // A connect callback in any other phase, e.g. after closeConnection, closes the socket
            // instead of adopting it.
            if (this.connState == ConnectionPhase.EConnecting) {
                // A new parser for each connection, so no buffered bytes from an earlier link
                // carry over.
                this.decoder = new StreamParser();
                this.connState = ConnectionPhase.EConnected;
                AoeStateMachine.connectionState.setSocketState(SocketState.AOE_SOCK_CONNECTED);
                // The subclass hook runs after the phase is already connected, so it can call
                // writePacket.
                connect();
            } else {
                disconnect();
            }
        }
    }

    protected abstract void connect();

    @Override
    public final void onError(int code, String msg) {
        // 根据连接状态分别进行处理
        synchronized (connState) {
            // Event 3 while connecting, 2 or 4 while connected; in the disconnected phase no
            // listener event fires.
            if (connState == ConnectionPhase.EConnecting) {
                AoeLog.info("AoiConnectionBase", "Problem connecting: " + msg);
                disconnect();
                listener.onError(3);
            } else if (connState == ConnectionPhase.EConnected) {
                disconnect();
                // Code 0 is reported as event 2; any other code as event 4.
                if (code == 0) {
                    listener.onError(2);
                } else {
                    AoeLog.info("AoiConnectionBase", "Socket exception: " + msg);
                    listener.onError(4);
                }
            } else {
                // Disconnected - No event -let's make sure is not connected
                connState = ConnectionPhase.EDisconnected;
            }
        }
    }

    /**
     * 发送数据包
     * @param message 所要发送的数据包
     * @param timeOut 发送超时时间
     */
    public final void writePacket(Message message, int timeOut) throws AoeException {
        // Obtains ownership of this object to allow only one writing at a time; write is atomical and synchronous
        synchronized (this.connState) {
            // Any phase but connected throws StatusCode._418 without touching the socket.
            if (this.connState != ConnectionPhase.EConnected) {
                throw new AoeException(StatusCode._418);
            } else {
                AoeLog.info("AoiConnectionBase", " write start... ");
                AoeLog.info("", "" + new String(message.toBytes()));

                try {
                    this.send(message.toBytes(), timeOut);
                } catch (Exception e) {
                    // A send failure disconnects and reports event 4 before rethrowing, so callers
                    // get both the listener event and the exception.
                    this.disconnect();
                    listener.onError(4);
                    throw new AoeException(StatusCode._418);
                }
                AoeLog.info("AoiConnectionBase", "write end");
            }
        }
    }

    /** 登记给定类型的任务（替换同类旧任务），并启动其超时检查 */
    protected final void fileTask(String type) {
        AoeMessage task = new AoeMessage();
        task.setType(type);
        task.setTimestamp(AoeUtil.getTimestamp());
        AppRegistry.getInstance(context).removeTask(type);
        AppRegistry.getInstance(context).add(task);
        // Each call starts a new TimeoutChecker thread for the task just filed.
        TimeoutChecker checker = new TimeoutChecker(context);
        checker.setTask(task);
        checker.start();
    }

    /** 解析接收的数据包*/
    @Override
    protected void onData(byte[] data, int len) {
        synchronized (this.connState) {
            // Copies only the first len bytes, since the read buffer may be larger than the data
            // received.
            byte[] buffer = new byte[len];
            System.arraycopy(data, 0, buffer, 0, len);
            try {
                decoder.feed(buffer);
                // Loops until readMessage returns null, so one chunk can yield several messages.
                for (; ; ) {
                    Message message = decoder.readMessage();
                    if (message == null) {
                        break;
                    }
                    AoeLog.info("", "" + new String(message.toBytes()));
                    Message response = packetProcessor.process(message);
                    if (response != null) {
                        // Replies use a 3000 timeout; writePacket locks connState again, which is
                        // allowed because Java monitors are reentrant.
                        this.writePacket(response, 3000);
                    }
                }
            } catch (ParseFailureException ppe) {
                AoeLog.info("AoiConnectionBase", "processPackage EXCEPTION " + ppe.getMessage());
                if (this.connState == ConnectionPhase.EConnected) {
                    this.disconnect();
                    listener.onError(7);
                }
            } catch (AoeException aoe) {
                AoeLog.info("AoiConnectionBase", "write response EXCEPTION " + aoe.getMessage());
                // Each catch reports only if still connected: a failed writePacket has already
                // disconnected and sent event 4, so no second event follows.
                if (this.connState == ConnectionPhase.EConnected) {
                    this.disconnect();
                    listener.onError(4);
                }
            } catch (Exception e) {
                AoeLog.info("AoiConnectionBase", "general data process EXCEPTION " + e.getMessage());
                if (this.connState == ConnectionPhase.EConnected) {
                    this.disconnect();
                    listener.onError(7);
                }
            }
        }
    }

    /**
     * 连接服务器
     * @param address 服务器地址
     * @param port 端口号
     * @param sslConn 是否启用SSL协议的标识
     * @return true已发起连接，false当前并非断开状态
     */
    protected final boolean connect(String address, int port, boolean sslConn) {
        boolean success = true;

        synchronized (this.connState) {
            // Only a disconnected link starts an attempt; any other phase returns false, e.g.
            // while an earlier attempt is still connecting.
            if (this.connState == ConnectionPhase.EDisconnected) {
                AoeStateMachine.connectionState.setSocketState(SocketState.AOE_SOCK_CONNETING);
                this.connState = ConnectionPhase.EConnecting;
                boolean inCMWAP = true;
                if (AoeUtil.isCmwap(context) && !SystemUtil.isWifiConnected(context)) {
                    inCMWAP = true;
                } else {
                    inCMWAP = false;
                }

                // Host, port and SSL flag are set under the object lock before the connector
                // thread starts.
                synchronized (this) {
                    AoeLog.info("SocketWorker", "SocketWorker connecting to: " + address + ":" + port + " - SSL:" + sslConn + " - CMWAP:" + inCMWAP);

                    this.port = port;
                    this.host = address;
                    this.useSsl = sslConn;

                    // Open Connection thread
                    this.connector = new SocketConnector(this, (byte) 0);
                    this.connector.start();
                }
            } else {
                success = false;
            }
        }

        return success;
    }

    /** 断开连接*/
    protected final void disconnect() {
        synchronized (this.connState) {
            // The phase is set first, so an onError arriving from the closing socket finds it
            // disconnected and sends no event; onDisconnected runs before the socket closes.
            this.connState = ConnectionPhase.EDisconnected;
            onDisconnected();
            super.close();
        }
    }

    protected abstract void onDisconnected();

    /**
     * Closes the current connection.
     */
    public void closeConnection() {
        // Nothing will be done if already disconnected
        synchronized (connState) {
            // Only an active or pending link is closed and reported as event 1; when already
            // disconnected nothing happens.
            if (connState == ConnectionPhase.EConnected ||
                    connState == ConnectionPhase.EConnecting) {
                disconnect();
                listener.onError(1);
            }
        }
    }

    /**
     * 取得context对象
     * @return Context
     */
    public final Context getContext() {
        return this.context;
    }
}
