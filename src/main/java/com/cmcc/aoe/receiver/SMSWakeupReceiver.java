/*
 * Runs when a wake-up SMS arrives. If the service is already running, it only broadcasts a
 * reconnect request. Otherwise, when there is a network, it refreshes the app list; if this
 * package heads the registry and the server address, port and password are all set, it starts the
 * head's service and broadcasts ServiceRestartDone. The broadcast is then aborted so
 * lower-priority receivers do not get it, except after the early return.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.a.AoeSettings;
import com.cmcc.aoe.logging.AoeLog;

import java.util.List;

import unnamed.AoeUtil;
import unnamed.AoipEntry;
import unnamed.AoipRegistry;
import unnamed.AppCredentials;

/**
 * 端口短信接收唤起 SMSWakeupReceiver .
 */
public class SMSWakeupReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		AoeLog.infoWithFile("SMSWakeupReceiver", "[Received wake up message] SMS port = 16860");
		
		if (AoeUtil.isServiceRunning(context)) {
			Intent intent2 = new Intent("com.leadtone.aoe.sms.reconnection");
			
			context.sendBroadcast(intent2);
			AoeLog.warn("SMSWakeupReceiver", "send broadcast ");
		} else {
			if (AoeUtil.isNetworkConnected(context)) {
				AoeLog.infoWithFile("SMSWakeupReceiver", "Network availble");
				
				AoeUtil.refreshAppList(context);
				List<AoipEntry> aoeVersionList = AoipRegistry.getInstance(context).getAll();
				// Only the package at the head of the list starts the service; every other package
				// leaves that to the head.
				if (aoeVersionList.size() > 0
						&& aoeVersionList.get(0).getPkgName().equals(context.getPackageName())) {
					AppCredentials config = AoeSettings.getServerConfig(context);
					String serverHost = config.address;
					String serverPort = config.port;
					// 缺少应用配置时不启动服务,也不中止广播
					if (serverHost == null || serverPort == null || AoeSettings.getServerPassword(context) == null) {
						return;
					}
						
					AoeUtil.startAoeService(context, aoeVersionList.get(0).getPkgName(), aoeVersionList.get(0).getServiceName());
					
					Intent startedVersionIntent = new Intent("com.cmcc.aoe.service.ServiceRestartDone");
					startedVersionIntent.putExtra("rebind_aoe_version", aoeVersionList.get(0));
					context.sendBroadcast(startedVersionIntent);
					AoeLog.warn("SMSWakeupReceiver", "on Receiver start service");
				}
			} else {
				AoeLog.infoWithFile("SMSWakeupReceiver", "Network is not availble server don't run");
			}
		}
		abortBroadcast();
	}

}
