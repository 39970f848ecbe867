/*
 * Four public, mutable string fields, set by the constructor in field order.
 */
package unnamed;

/** DNS注册所得的长连接网关地址、端口、SSL端口及注册时的IMSI */
public final class AppCredentials {
	public String address;
	public String port;
	public String sslPort;
	public String imsi;

	public AppCredentials(String address, String port, String sslPort, String imsi) {
		this.address = address;
		this.port = port;
		this.sslPort = sslPort;
		this.imsi = imsi;
	}
}
