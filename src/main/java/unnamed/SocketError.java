/*
 * ChannelFactory picks one of these for each event code, and codes it doesn't know become
 * AOE_SOCK_UNKNOWN.
 */
package unnamed;

/** Socket断开原因；AOE_SOCK_CLOSED 为主动关闭，状态机不处理 */
public enum SocketError {
	AOE_SOCK_UNKNOWN,
	AOE_SOCK_MINUS_ONE_EXCEPTION,
	AOE_SOCK_IO_EXCEPTION,
	AOE_SOCK_TIMEOUT,
	AOE_SOCK_CLOSED
}
