/*
 * Maps each numeric socket event to a SocketError and records it, with the disconnected state, in
 * the shared connection state.
 */
package unnamed;

/** 把连接事件转换为Socket断开状态及其原因 */
public final class ChannelFactory implements SocketEvents {

	@Override
	public final void onError(int event) {
		SocketError err;
		switch (event) {
		case 1:
			err = SocketError.AOE_SOCK_CLOSED;
			break;
		case 2:
			err = SocketError.AOE_SOCK_MINUS_ONE_EXCEPTION;
			break;
		case 3:
			err = SocketError.AOE_SOCK_TIMEOUT;
			break;
		case 4:
			err = SocketError.AOE_SOCK_IO_EXCEPTION;
			break;
		// Any other code, including 7, becomes AOE_SOCK_UNKNOWN.
		default:
			err = SocketError.AOE_SOCK_UNKNOWN;
		}
		AoeStateMachine.connectionState.setSocketStateWithError(SocketState.AOE_SOCK_DISCONNECTED, err);
	}
}
