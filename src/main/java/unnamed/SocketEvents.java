package unnamed;

/**
 * 连接事件监听器。事件：1 主动关闭，2 对端关闭(EOF)，3 连接失败，4 读写异常，7 解析异常。
 */
public interface SocketEvents {
	/**
	 * ChannelFactory maps any number outside this list to AOE_SOCK_UNKNOWN.
	 */
	public void onError(int event);
}
