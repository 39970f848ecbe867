/*
 * Turns an AoeMessage into a protocol Message, chosen by its type string. "reg" and "uninstallApp"
 * build a RegisterMessage from the device token, the stored IMSI account and device info parsed
 * from buildHeader. "post" builds an addressed PostMessage, "pushOn"/"pushOff" build a
 * StateQueryMessage, and "log" builds a LogMessage. Any other type, including "install" and
 * "uninstall", returns null. Each built message's sequence comes from Integer.parseInt, so a
 * non-numeric sequence throws NumberFormatException.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.aop.protocol.message.AccountType;
import com.aop.protocol.message.Address;
import com.aop.protocol.message.AddressType;
import com.aop.protocol.message.Message;
import com.aop.protocol.message.LogMessage;
import com.aop.protocol.message.PostMessage;
import com.aop.protocol.message.RegisterMessage;
import com.aop.protocol.message.StateQueryMessage;
import com.c.a.a.b.trace.DeviceInfo;
import com.c.a.a.b.trace.MsgFactory;
import com.cmcc.aoe.a.AoeSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class MessageBuilder {
	/**
	 * Callers must handle a null return for types with no builder branch.
	 */
	public static Message buildMessage(AoeMessage tcpMessage, Context context) {
		Message message = null;
		Address destination;
		Address source;
		
		if ("reg".equals(tcpMessage.getType()) || "uninstallApp".equals(tcpMessage.getType())) {
			String account = AoeSettings.getServerConfig(context).imsi;
			// The cast to RegisterMessage below relies on newCardMessage returning one.
			message = MsgFactory.newCardMessage(AoeSettings.getDeviceToken(context), account, DeviceInfo.parse(buildHeader(context)));
			
			// The identity is Mobile only when a stored account exists and the SIM passes
			// isSupportedSim. A null account or an unsupported SIM falls to NoneNumber without an
			// IMSI.
			if (account != null && AoeUtil.isSupportedSim(account, context)) {
				String imsi = "IMSI=" + AoeUtil.getImsi(context);
				((RegisterMessage)message).setImsi(imsi);
				((RegisterMessage)message).setIdentityType(AccountType.Mobile);
			} else {
				((RegisterMessage)message).setIdentityType(AccountType.NoneNumber);
			}
			
			// The accepted value marks the app id with a sign: "+" for reg and "-" for
			// uninstallApp. For example, app id 42 gives "+42" or "-42".
			if ("reg".equals(tcpMessage.getType())) {
				((RegisterMessage)message).setAccepted("+" + tcpMessage.getAppId());
			} else {
				((RegisterMessage)message).setAccepted("-" + tcpMessage.getAppId());
			}
			((RegisterMessage)message).setSequence(Integer.parseInt(tcpMessage.getSequence()));
			((RegisterMessage)message).setApn(AoeUtil.getNetworkExtraInfo(context));
		} else if ("post".equals(tcpMessage.getType())) {
			message = new PostMessage();
			destination = new Address(AddressType.APPID, tcpMessage.getAppId());
			source = new Address(AddressType.LID, AoeSettings.getDeviceToken(context));
			((PostMessage)message).setDestination(destination);
			((PostMessage)message).setSource(source);
			((PostMessage)message).setDstAppId(tcpMessage.getAppId());
			((PostMessage)message).setSequence(Integer.parseInt(tcpMessage.getSequence()));
			((PostMessage)message).setTransMode(1);
			byte[] data = tcpMessage.getContent();
			
			// Null or empty content leaves the content and content length unset.
			if (data != null && data.length > 0) {
				((PostMessage)message).setContent(data);
				((PostMessage)message).setContentLength(data.length);
			}
		} else if ("pushOn".equals(tcpMessage.getType()) || "pushOff".equals(tcpMessage.getType())) {
			message = new StateQueryMessage();
			source = new Address(AddressType.LID, AoeSettings.getDeviceToken(context));
			// A single entry maps the app id to true for pushOn and false for pushOff.
			// SystemUtil.encodeDestinations later renders this as YES or NO.
			Map<String, Boolean> subAppIdInfo = new HashMap<String, Boolean>();
			
			if ("pushOn".equals(tcpMessage.getType())) {
				subAppIdInfo.put(tcpMessage.getAppId(), true);
			} else {
				subAppIdInfo.put(tcpMessage.getAppId(), false);
			}
			
			((StateQueryMessage)message).setStatusMap(subAppIdInfo);
			((StateQueryMessage)message).setSequence(Integer.parseInt(tcpMessage.getSequence()));
			((StateQueryMessage)message).setDestination(source);
		} else if ("install".equals(tcpMessage.getType())) {
			
		} else if ("uninstall".equals(tcpMessage.getType())) {
			
		} else if ("log".equals(tcpMessage.getType())) {
			message = new LogMessage();
			((LogMessage)message).setContent(tcpMessage.getContent());
			// Null content throws a NullPointerException here.
			int logSize = tcpMessage.getContent().length;
			// The full content is attached, but the declared length is capped. For example, a
			// 3000-byte log declares 2048, and a 100-byte log declares 100.
			if(logSize >= 2048){
				((LogMessage)message).setContentLength(2048);
			}else{
				((LogMessage)message).setContentLength(logSize);
			}
			((LogMessage)message).resetLogType();
			((LogMessage)message).setSequence(Integer.parseInt(tcpMessage.getSequence()));
		}
		
		return message;
	}
	
	/**
	 * Builds the device header string. For example, with version 1.2 and a 1080x1920 screen it
	 * gives "AOIP=1.2;OS=<os>;DEV=<model>;SCREEN=1080*1920;".
	 */
	public static String buildHeader(Context context) {
		int width = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		StringBuffer buffer = new StringBuffer();
		List<AoipEntry> list = AoipRegistry.getInstance(context).getAll();
		
		// An empty registry is refreshed once from the app list before the registry is read again.
		if (list.size() == 0) {
			AoeUtil.refreshAppList(context);
			list = AoipRegistry.getInstance(context).getAll();
		}
		
		// without any registered entry the AOIP value falls back to 0.9.0
		if(list.size()>0){
			// Only the first registry entry's version is used.
			buffer.append("AOIP=" + list.get(0).getVersion() + ";OS=" + BuildConstants.androidVersion + ";DEV=" + Build.MODEL + ";SCREEN=" + width + "*" + height
					+ ";");
		}else{
			buffer.append("AOIP=" + "0.9.0" + ";OS=" + BuildConstants.androidVersion + ";DEV=" + Build.MODEL + ";SCREEN=" + width + "*" + height
					+ ";");
		}
		
		return buffer.toString();
	}
}
