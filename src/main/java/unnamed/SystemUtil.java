/*
 * Static helpers for the push connection. They read the IMEI, Wi-Fi MAC and active network, open a
 * mutually authenticated TLS socket, and write the text protocol's start lines, "key: value"
 * headers and DST destination list, each line ended by CRLF. They also release static wake and
 * Wi-Fi locks, and lazily build ordinal lookup tables for ServerEnvironment and MessageType.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.aop.protocol.message.MessageType;
import com.aop.protocol.message.StateQueryMessage;
import com.aop.protocol.message.StatusCode;
import com.cmcc.aoe.logging.AoeLog;

import java.security.KeyStore;
import java.util.Iterator;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

public final class SystemUtil 
{
	
	/**
	 * These locks are static and shared. Each release helper sets its lock to null only after a
	 * successful release of a held lock.
	 */
	public static WifiManager.WifiLock wifiLock;
	public static PowerManager.WakeLock wakeLock;
	
	/**
	 * Holds the most recent socket returned by createSslSocket, replaced on each success.
	 */
	static SSLSocket sslSocket;
	
	public static String getImei(Context context) {
		TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}
	
	/**
	 * Left-pads to at least 8 characters with zeros. For example, "123" becomes "00000123". A
	 * string of 8 or more characters is returned unchanged, and null returns null.
	 */
	public static String padLeftZeros(String inputString) {
		String result = inputString;
		
		if (result != null) {
			int length = 8;
			
			if (result.length() >= length) {
				return result;
			} else {
				String zeros = "";
				
				for (int i = 0; i < length - result.length(); i++) {
					zeros += "0";
				}
				
				result = zeros + result;
				return result;
			}
		} else {
			return result;
		}
	}
	
	/**
	 * Loads a client key store and a trust store, both BKS assets, into a TLS context, then
	 * connects to the given host and port. Any failure, such as a missing asset, a wrong password
	 * or a refused connection, is printed and gives null.
	 */
	public static SSLSocket createSslSocket(Context context, String serverIp, int serverPort) {
		SSLSocket socket = null;
		
		try {
			SSLContext context_ssl = SSLContext.getInstance("TLS");
			KeyManagerFactory keyFactory = KeyManagerFactory.getInstance("X509");
			TrustManagerFactory trustFactory = TrustManagerFactory.getInstance("X509");
			KeyStore keyStore2 = KeyStore.getInstance("BKS");
			KeyStore trustStore = KeyStore.getInstance("BKS");
			keyStore2.load(context.getResources().getAssets().open("users_key.keystore"), 
					"KEYSTORE_PASSWORD".toCharArray());
			trustStore.load(context.getResources().getAssets().open("users_trust.bks"), 
					"KEYSTORE_PASSWORD".toCharArray());
			keyFactory.init(keyStore2, "KEYSTORE_PASSWORD".toCharArray());
			trustFactory.init(trustStore);
			// A null SecureRandom makes the context use its default randomness.
			context_ssl.init(keyFactory.getKeyManagers(), trustFactory.getTrustManagers(), null);
			SSLSocketFactory factory = context_ssl.getSocketFactory();
			// createSocket connects immediately, so this call blocks until the connection is made
			// or fails.
			socket = (SSLSocket)factory.createSocket(serverIp, serverPort);
			sslSocket = socket;
		} catch (Exception e) {
			e.printStackTrace();
			socket = null;
		}
		
		return socket;
	}
	
	public static void appendRequestLine(StringBuilder sb, MessageType messageType) {
		sb.append(messageType.toString()).append(" AOP/1.0").append("\r\n");
	}
	
	/**
	 * The "RSP" suffix follows the type with no space. For example, type X with code 200 gives
	 * "XRSP AOP/1.0 200 <message>\r\n".
	 */
	public static void appendResponseLine(StringBuilder sb, MessageType messageType, StatusCode statusCode) {
		sb.append(messageType.toString()).append("RSP AOP/1.0").append(" ")
			.append(statusCode.getCode()).append(" ").append(statusCode.getMessage())
			.append("\r\n");
	}
	
	public static void appendIntHeader(StringBuilder sb, String key, int value) {
		sb.append(key).append(": ").append(value).append("\r\n");
	}
	
	public static void appendStringHeader(StringBuilder sb, String key, String value) {
		sb.append(key).append(": ").append(value).append("\r\n");
	}
	
	/**
	 * Encodes the status map as one DST line plus a blank line. For example, {a=true, b=false}
	 * gives "DST: (a,YES),(b,NO)\r\n\r\n", in the map's iteration order, and an empty map gives
	 * only "\r\n". A null value throws a NullPointerException on unboxing.
	 */
	public static byte[] encodeDestinations(StateQueryMessage stateQueryMessage) {
		StringBuilder sb = new StringBuilder();
		boolean needComma = false;
		
		if (stateQueryMessage.getStatusMap().size() > 0) {
			sb.append("DST: ");
			Iterator<String> i = stateQueryMessage.getStatusMap().keySet().iterator();
			
			while (i.hasNext()) {
				// The comma goes before every entry except the first, so the list has no trailing
				// comma.
				if (needComma) {
					sb.append(",");
				}
				
				String spId = i.next();
				sb.append("(").append(spId).append(",").append(((Boolean) stateQueryMessage.getStatusMap().get(spId)).booleanValue() ? "YES" : "NO").append(")");
				needComma = true;
			}
			
			sb.append("\r\n");
		}
		
		sb.append("\r\n");
		return sb.toString().getBytes();
	}
	
	public static int[] messageTypeIndexes;
	private static int[] environmentIndexes;
	
	// ordinal-to-case table for ServerEnvironment, built once
	public static int[] getEnvIndexes() {
		// There is no lock. Concurrent first calls may each build an identical table, and the last
		// write is kept. Ordinals not assigned below stay 0.
		int[] temp = environmentIndexes;
		
		if (temp == null) {
			temp = new int[ServerEnvironment.values().length];
			
			try {
				temp[ServerEnvironment.CMCC_ENV.ordinal()] = 4;
			} catch (NoSuchFieldError err) {
				;
			}
			
			try {
				temp[ServerEnvironment.LEADTONE_DEV_ENV.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
				;
			}
			
			try {
				temp[ServerEnvironment.LEADTONE_ONLINE_ENV.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
				;
			}
			
			try {
				temp[ServerEnvironment.LEADTONE_TEST_ENV.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
				;
			}
			
			try {
				temp[ServerEnvironment.LEADTONE_TEST_NEW_ENV.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
				;
			}
			
			environmentIndexes = temp;
		}
		
		return temp;
	}
	
	// ordinal-to-case table for MessageType, built once
	public static int[] getMessageTypeIndexes() {
		// This uses the same unlocked lazy build as getEnvIndexes. Each catch below tolerates one
		// constant that the runtime enum lacks.
		int[] temp = messageTypeIndexes;

		if (temp == null) {
			temp = new int[MessageType.values().length];

			try {
				temp[MessageType.ACK.ordinal()] = 11;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.ACT.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.BYE.ordinal()] = 8;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.INFO.ordinal()] = 7;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.IRSP.ordinal()] = 16;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.LOG.ordinal()] = 13;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.NOTI.ordinal()] = 4;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.NRSP.ordinal()] = 18;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.PASS.ordinal()] = 12;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.POST.ordinal()] = 5;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.PRSP.ordinal()] = 17;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.PSTA.ordinal()] = 9;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.QAOG.ordinal()] = 15;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.QNUM.ordinal()] = 3;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.QSP.ordinal()] = 14;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.REG.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.RSP.ordinal()] = 10;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.STAT.ordinal()] = 6;
			} catch (NoSuchFieldError e) {
				;
			}

			try {
				temp[MessageType.UNKNOWN.ordinal()] = 19;
			} catch (NoSuchFieldError e) {
				;
			}

			messageTypeIndexes = temp;
		}

		return temp;
	}
	
	public static String getWifiMacAddress(Context context) {
		WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		// Gives null when the Wi-Fi service is unavailable or there is no connection info.
		WifiInfo info = wm == null ? null : wm.getConnectionInfo();
		return info != null ? info.getMacAddress() : null;
	}
	
	public static void releaseWakeLock() {
		// An unheld lock is left as it is and not nulled, so a later call sees it again.
		if (wakeLock != null && wakeLock.isHeld()) {
			try {
				wakeLock.release();
				wakeLock = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void releaseWifiLock() {
		if (wifiLock != null) {
			AoeLog.d("WifiUtil", "release wifi lock");
			
			if (wifiLock.isHeld()) {
				try {
					wifiLock.release();
					wifiLock = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static boolean isWifiConnected(Context context) {
		NetworkInfo info;
		boolean result;
		info = queryNetworkInfo(context);
		result = false;
		
		if (info != null && info.isConnected()) {
			// Only a connected active network whose type name is exactly "WIFI" counts.
			result = info.getTypeName().equals("WIFI");
		}
		
		return result;
	}
	
	private static NetworkInfo queryNetworkInfo(Context context) {
		NetworkInfo result;

		// Any Throwable, including a missing service, is logged and gives null, so callers see the
		// same result as having no active network.
		try {
			result = ((ConnectivityManager) context.getSystemService("connectivity"))
					.getActiveNetworkInfo();
		} catch (Throwable t) {
			AoeLog.error("WifiUtil", "During getNetworkInfo exception occur: "
					+ t.getLocalizedMessage());
			result = null;
		}
		
		return result;
	}
}
