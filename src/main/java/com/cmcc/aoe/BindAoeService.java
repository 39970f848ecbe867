/*
 * On each start the service creates the listener class named by AoeUtil.getCallback, runs its
 * onInit with the application context, and starts the one AoeClient field with the app ID and that
 * listener. Any failure on this path is only logged.
 */
package com.cmcc.aoe;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cmcc.aoe.b.AoeClient;
import com.cmcc.aoe.b.ConnectionListener;
import com.cmcc.aoe.logging.AoeLog;

import unnamed.AoeUtil;

/**
 * 应用未运行时由 WAKEUP_APP_REBIND 拉起：以本应用号和 meta-data aoicallback 所指的回调启动
 * AoeClient，使暂存的token与推送送达应用。
 */
public class BindAoeService extends Service {
	private AoeClient client = new AoeClient();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
			// The named class must implement ConnectionListener and have a public no-argument
			// constructor. Otherwise newInstance or the cast throws, and the catch below logs it.
			ConnectionListener listener = (ConnectionListener) Class.forName(AoeUtil.getCallback(this)).newInstance();
			listener.onInit(getApplicationContext());
			client.start(getApplicationContext(), AoeUtil.getAppId(this), listener);
		} catch (Exception e) {
			AoeLog.warn("BindAoeService", "start AoeClient failed " + e.getMessage());
		}
	}
}
