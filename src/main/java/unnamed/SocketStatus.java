/*
 * Holds both halves of the connection status plus the last socket error. type records which half a
 * setter last changed, and the copy constructor gives listeners their own snapshot.
 */
package unnamed;

/** 业务状态与Socket状态；type 表示最近改变的是哪一个 */
public final class SocketStatus {
	private BusinessStatus serviceStatus;
	private SocketState socketState;
	private SocketError socketError;
	private ErrorType type;

	public SocketStatus(BusinessStatus serviceStatus, SocketState socketState,
			SocketError socketError, ErrorType type) {
		this.serviceStatus = serviceStatus;
		this.socketState = socketState;
		this.socketError = socketError;
		this.type = type;
	}

	public SocketStatus(SocketStatus other) {
		// Copies references; all four fields are enums, so the copy changes independently of the
		// original.
		this(other.serviceStatus, other.socketState, other.socketError, other.type);
	}

	public final BusinessStatus getBusinessStatus() {
		return serviceStatus;
	}

	public final void setServiceStatus(BusinessStatus serviceStatus) {
		this.serviceStatus = serviceStatus;
		this.type = ErrorType.EBusiness;
	}

	public final SocketState getSocketState() {
		return socketState;
	}

	public final void setSocketState(SocketState socketState) {
		this.socketState = socketState;
		this.type = ErrorType.ESocket;
	}

	public final SocketError getSocketError() {
		return socketError;
	}

	/**
	 * Unlike the other two setters, this one leaves type unchanged.
	 */
	public final void setError(SocketError socketError) {
		this.socketError = socketError;
	}

	public final ErrorType getType() {
		return type;
	}

	/** Socket状态回到初始值 */
	public final void reset() {
		// Changes neither the business status nor type.
		socketState = SocketState.AOE_SOCK_DISCONNECTED;
		socketError = SocketError.AOE_SOCK_UNKNOWN;
	}

	/** 业务状态回到初始值 */
	public final void start() {
		// Leaves the socket state and error as they are.
		serviceStatus = BusinessStatus.AOE_SERVICE_NOT_RUNNED;
		type = ErrorType.ENone;
	}
}
