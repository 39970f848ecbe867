/*
 * Names only; nothing here enforces moves between the three phases.
 */
package unnamed;

/** SocketConnectionBase 的连接阶段 */
public enum ConnectionPhase {
	EDisconnected,
	EConnecting,
	EConnected
}
