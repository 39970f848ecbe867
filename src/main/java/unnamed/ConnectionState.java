/*
 * Holds one shared socket status object and notifies registered listeners when it changes. Each
 * setter changes the status only when the new value differs. It then starts one StatusNotifier
 * thread per listener, each with its own newly built SocketStatus. Socket-state changes also
 * append to history. Setters lock the status object and then the listener list, so the lock is
 * held only while threads are started, not while listeners run.
 */
package unnamed;

import java.util.Vector;

/** 连接状态信息*/
public final class ConnectionState {
    public SocketStatus state;
    /**
     * Entries are cast to StatusListener when notified, so any other type added here fails at that
     * cast.
     */
    public Vector connections = new Vector();
    public Vector history;

    /** 通知监听事件，传递新状态参数给connections中注册的各监听器*/
    private void notifyStateChanged() {
        synchronized (state) {
            synchronized (connections) {
                for (int i = 0; i < connections.size(); i++) {
                    // A new SocketStatus is built from state for each listener and handed to its
                    // own thread, so the setter does not wait for listeners.
                    SocketStatus s = new SocketStatus(state);
                    new StatusNotifier(s, (StatusListener) connections.get(i)).start();
                }
            }
        }
    }

    /**
     * 取得连接个数
     * @return int
     */
    public final int getConnectionCount() {
        synchronized (connections) {
            return connections.size();
        }
    }

    public ConnectionState() {
        this.state = null;

        // Assume not started.
        this.state = new SocketStatus(BusinessStatus.AOE_SERVICE_NOT_RUNNED,
                SocketState.AOE_SOCK_DISCONNECTED, SocketError.AOE_SOCK_UNKNOWN,
                ErrorType.ENone);

        this.history = new Vector();
    }

    /**
     * 设置服务状态
     * @param sts BusinessStatus
     */
    public final void setServiceStatus(BusinessStatus sts) {
        synchronized (state) {
            // Same-value calls return without notifying; service status changes are not added to
            // history.
            if (state.getBusinessStatus() != sts) {
                state.setServiceStatus(sts);
                notifyStateChanged();
            }
        }
    }

    /**
     * 设置连接Socket的状态
     * @param sts SocketState
     */
    public final void setSocketState(SocketState sts) {
        synchronized (state) {
            if (state.getSocketState() != sts) {
                state.setSocketState(sts);
                notifyStateChanged();
                // Add to history
                synchronized (history) {
                    history.add(state); // History keeps actual object
                }
            }
        }
    }

    /**
     * 设置指定Socket状态码和其错误信息
     * @param sts SocketState
     * @param err SocketError
     */
    public final void setSocketStateWithError(SocketState sts, SocketError err) {
        synchronized (state) {
            // State is different or error is different
            if (state.getSocketState() != sts || state.getSocketError() != err) {
                state.setSocketState(sts);
                // Only a disconnected state keeps the given error; any other state stores null,
                // e.g. CONNECTED with an error still clears it.
                if (sts == SocketState.AOE_SOCK_DISCONNECTED) {
                    state.setError(err);
                } else {
                    state.setError(null);
                }
                notifyStateChanged();
                // Add to history
                synchronized (history) {
                    history.add(state); // History keeps actual object
                }
            }
        }
    }

    /**
     * 取得当前状态信息
     * @return SocketStatus
     */
    public final SocketStatus getStatus() {
        synchronized (state) {
            // Returns the live shared object, so callers see later setter changes.
            return state;
        }
    }
}
