/*
 * Dispatches replies from the remote service to an AoeClient by message code. Code 2 delivers a
 * token, or null on failure, to the client's listener. Code 5 may show a push notification, then
 * passes any notifyData bytes to the listener. Codes 8 and 25 read the result without calling the
 * listener. A reply goes to the listener only when it has no taskId or its taskId equals this
 * app's id.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cmcc.aoe.b.AoeClient;

public final class ReplyHandler extends Handler {
	private AoeClient client;
	
	private ReplyHandler(AoeClient client) {
		this.client = client;
	}
	
	/**
	 * The byte parameter is ignored. This constructor only delegates to the private one.
	 */
	public ReplyHandler(AoeClient client, byte unused) {
		this(client);
	}
	
	@Override
	public final void handleMessage(Message msg) {
		boolean success;
		Bundle data;
		String taskId;
		
		switch (msg.what) {
		case 2:
			data = msg.getData();
			// A missing errorCode reads as 0 and is treated as a failure. Only exactly 200 counts
			// as success.
			success = (data.getInt("errorCode") == 200);
			
			if (success) {
				String token = data.getString("token");
				taskId = data.getString("taskId");
				
				// A null taskId counts as addressed to this app. A taskId from any other app never
				// reaches the listener.
				if (taskId == null || taskId.equals(AoeUtil.getAppId(AoeClient.getContext(client)))) {
					AoeClient.getListener(client).onMessage(token);
				} else if (AoeClient.getDelegate(client) != null) {
					AoeClient.getDelegate(client);
				}
			} else {
				taskId = data.getString("taskId");
				
				if (taskId == null || taskId.equals(AoeUtil.getAppId(AoeClient.getContext(client)))) {
					// On failure the listener gets a null token, so listeners must accept null.
					AoeClient.getListener(client).onMessage(null);
				} else if (AoeClient.getDelegate(client) != null) {
					AoeClient.getDelegate(client);
				}
			}
			
			break;
		case 5:
			data = msg.getData();
			success = (data.getInt("errorCode") == 200);
			String pushAppId = data.getString("appid");
			
			int pushType = data.getInt("PushType");
			String pushProperty = data.getString("PushProperty");
			String msgId = data.getString("msgId");
			System.out.println("============pushtype=============="+pushType);
			//push notification message
			if(!PushNotifications.typeSilent.equals(pushType) && !PushNotifications.typeNone.equals(pushType)){
				taskId = PushNotifications.parseTaskId(pushProperty);
				PushNotifications.showNotification(AoeClient.getContext(client), pushType, pushProperty, msgId, taskId, pushAppId);
			}else{
				taskId = PushNotifications.parseTaskId(pushProperty);
			}
			
			String pushContent = data.getString("notifyData");
			
			// A missing or empty notifyData skips delivery. The taskId check below uses the
			// bundle's "taskId", not the one parsed from pushProperty.
			if (pushContent != null && pushContent.length() > 0) {
				taskId = data.getString("taskId");
				
				if (taskId == null || taskId.equals(AoeUtil.getAppId(AoeClient.getContext(client)))) {
					// The string goes to the listener as bytes in the platform default charset.
					AoeClient.getListener(client).onData(pushContent.getBytes());
				} else if (AoeClient.getDelegate(client) != null) {
					AoeClient.getDelegate(client);
				}
			}
			
			break;
		case 8:
			data = msg.getData();
			success = (data.getInt("errorCode") == 200);
			byte[] retData = data.getByteArray("postData");
			
			if (success) {
				AoeClient.getListener(client);
			} else {
				AoeClient.getListener(client);
			}
			
			break;
		case 25:
			data = msg.getData();
			success = (data.getInt("errorCode") == 200);
			
			if (success) {
				AoeClient.getListener(client);
			} else {
				AoeClient.getListener(client);
			}
			
			break;
		default:
			// Codes not handled above go to the default Handler behavior.
			super.handleMessage(msg);
			break;
		}
	}
}
