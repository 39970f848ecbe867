/*
 * ChannelFactory sets AOE_SOCK_DISCONNECTED on every socket event, and SocketStatus.reset returns
 * to it.
 */
package unnamed;

/** Socket连接状态 */
public enum SocketState {
	AOE_SOCK_DISCONNECTED,
	AOE_SOCK_CONNETING,
	AOE_SOCK_CONNECTED
}
