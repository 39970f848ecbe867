/*
 * Connects an AoeClient to a bound service through Messengers. On connect it stores a Messenger
 * wrapping the binder on the client, then sends two requests that both carry the client's local
 * Messenger as replyTo so that replies reach it: what 1 with the app id, then what 30 with the app
 * id and package name. On disconnect it clears the stored remote Messenger, so sends through it
 * are not possible until the next connect.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cmcc.aoe.b.AoeClient;

public final class AoeServiceConnection implements ServiceConnection {
	private AoeClient client;
	
	public AoeServiceConnection(AoeClient client) {
		this.client = client;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The remote Messenger must be stored before the sends below, because they read it back
		// through getRemoteMessenger.
		AoeClient.setRemoteMessenger(client, new Messenger(service));
		
		try {
			Message msg = Message.obtain(null, 1, 0, 0);
			Bundle data = new Bundle();
			data.putString("appid", AoeClient.getAppId(client));
			msg.replyTo = AoeClient.getLocalMessenger(client);
			msg.setData(data);
			AoeClient.getRemoteMessenger(client).send(msg);
			Bundle data2 = new Bundle();
			data2.putString("appid", AoeClient.getAppId(client));
			data2.putString("package", AoeClient.getContext(client).getPackageName());
			Message msg2 = Message.obtain(null, 30, 0, 0);
			msg2.replyTo = AoeClient.getLocalMessenger(client);
			msg2.setData(data2);
			AoeClient.getRemoteMessenger(client).send(msg2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public final void onServiceDisconnected(ComponentName name) {
		AoeClient.setRemoteMessenger(client, (Messenger)null);
	}
}
