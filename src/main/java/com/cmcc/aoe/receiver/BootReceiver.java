/*
 * Reacts to two system broadcasts. After boot it refreshes the app list and starts the service.
 * When the user unlocks the device it tries to start the service again, and sends the connect
 * broadcast if that attempt returns false.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cmcc.aoe.logging.AoeLog;

import unnamed.AoeUtil;

/**
 * 接收机器启动通知消息接收 BootReceiver .
 */
public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
			AoeUtil.refreshAndStart(context);
			AoeLog.infoWithFile("BootReceiver", "Received boot_completed events");
		}
		if (Intent.ACTION_USER_PRESENT.equals(action)) {
			if (!AoeUtil.tryStart(context)) {
				context.sendBroadcast(new Intent("com.leadtone.aoe.package.connect"));
			}
			AoeLog.infoWithFile("BootReceiver", "ACTION_USER_PRESENT");
		}
	}

}
