/*
 * Handles Messages sent to the service. A message with what 1 stores the sender's reply Messenger
 * under its appid. A message with what 7 also stores it and dispatches a "post" message carrying
 * the postData bytes. A message with what 30 also stores it and dispatches a "reg" message with
 * the app's package name. A message with what 24 is ignored, and any other code goes to Handler's
 * default handling.
 */
package unnamed;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cmcc.aoe.AoeService;

public final class ServiceMessageHandler extends Handler
{
	private AoeService service;

	private ServiceMessageHandler(AoeService service)
	{
		super();
		this.service = service;
	}

	/**
	 * The byte parameter is never read. It only makes this public constructor differ from the
	 * private one.
	 */
	public ServiceMessageHandler(AoeService service, byte unused)
	{
		this(service);
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what)
		{
			case 1:
				Bundle appBundle = msg.getData();
				// A later message from the same appid replaces the Messenger stored for it.
				AoeService.appMessengers.put(
						appBundle.getString("appid"), msg.replyTo);
				break;
			case 24:
				break;
			default:
				super.handleMessage(msg);
				return;
			case 7:
				Bundle dataBundle = msg.getData();
				AoeService.appMessengers.put(
						dataBundle.getString("appid"), msg.replyTo);
				AoeMessage dataMsg = new AoeMessage();
				dataMsg.setAppId(dataBundle.getString("appid"));
				dataMsg.setType("post");
				dataMsg.setContent(dataBundle.getByteArray("postData"));
				dataMsg.setTimestamp(AoeUtil.getTimestamp());
				AoeService.dispatchMessage(this.service, dataMsg);
				break;
			case 30:
				Bundle regBundle = msg.getData();
				AoeService.appMessengers.put(
						regBundle.getString("appid"), msg.replyTo);
				AoeMessage regMsg = new AoeMessage();
				regMsg.setAppId(regBundle.getString("appid"));
				regMsg.setType("reg");
				regMsg.setPackageName(regBundle.getString("package"));
				regMsg.setTimestamp(AoeUtil.getTimestamp());
				AoeService.dispatchMessage(this.service, regMsg);
		}
	}
}
