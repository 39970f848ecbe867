/*
 * Applies a server configuration pushed as bytes, on its own thread after a ten-second delay. It
 * reads three '|'-separated fields, takes each value after its first colon, saves them as DNS IP,
 * DNS port and message number, and then clears the stored session.
 */
package unnamed;

import android.content.Context;

import com.cmcc.aoe.a.AoeSettings;

public final class ConfigApplyThread extends Thread {
	private Context context;
	private byte[] data;
	
	public ConfigApplyThread(Context context, byte[] data) {
		this.data = data;
		this.context = context;
	}
	
	@Override
	public final void run() {
		try {
			// An interrupt cuts the delay short, but the parse still runs.
			Thread.sleep(10 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		String str = new String(data);
		
		if (str.indexOf("|") > 0) {
			String[] items = str.split("\\|");
			
			if (items.length == 3) {
				String serverIp = items[0].substring(items[0].indexOf(":")+1);
				String serverPort = items[1].substring(items[1].indexOf(":")+1);
				String messageNumber = items[2].substring(items[2].indexOf(":")+1);
				AoeSettings.saveDnsIp(serverIp, context);
				AoeSettings.saveDnsPort(serverPort, context);
				AoeSettings.saveMessageNumber(messageNumber, context);
				AoeSettings.clearSession(context);
			}
		}
	}
}
