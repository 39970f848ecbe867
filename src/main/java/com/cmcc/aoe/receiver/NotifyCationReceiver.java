/*
 * Handles a tapped push notification. It first broadcasts a report with key 01, the app, task and
 * message ids, and the current time, then acts on the pushType extra. Depending on that type it
 * opens this app, opens a URL in a viewer, starts a named component in another package, or shows
 * the MessageAlert activity with text and button labels copied from the incoming extras. Intents
 * with no appId extra are ignored.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cmcc.aoe.activity.MessageAlert;
import com.cmcc.aoe.logging.AoeLog;

import java.util.Date;

import unnamed.DateFormatHolder;
import unnamed.PushNotifications;

/**
 * notification的广播接收
 */
public class NotifyCationReceiver extends BroadcastReceiver {
	
	private String tag = "NotifyCationReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			if (intent.getStringExtra("appId") != null) {
				Intent intent1;

				// Defaults to 0 when the extra is absent; a value that matches none of the
				// PushNotifications types below only sends the report.
				int msgType = intent.getIntExtra("pushType", 0);
				String appId = intent.getStringExtra("appId");
				String taskId = intent.getStringExtra("taskId");
				String msgId = intent.getStringExtra("msgId");
				String currentTime = DateFormatHolder.dateFormat.format(new Date(
						System.currentTimeMillis()));

				intent1 = new Intent("com.cmcc.aoe.business.report");
				intent1.putExtra("key", "01");
				intent1.putExtra("appId", appId);
				intent1.putExtra("taskId", taskId);
				intent1.putExtra("msgId", msgId);
				if (currentTime != null)
					intent1.putExtra("value", currentTime);
				context.sendBroadcast(intent1);

				AoeLog.infoWithFile(tag, "msg type is:" + msgType);
				AoeLog.infoWithFile(tag, "msg id:" + msgId);
				AoeLog.infoWithFile(tag, "task id:" + taskId);

				if (msgType == PushNotifications.typeOpenApp) {
					PackageManager packageManager = context.getPackageManager();
					Intent intentx = packageManager
							.getLaunchIntentForPackage(context.getPackageName());
					// The launch intent is the one the package manager returns for this app's own
					// package name.
					context.startActivity(intentx);
				} else if (msgType == PushNotifications.typeOpenUrl) {
					String url = intent.getStringExtra("url");
					Uri uri = Uri.parse(url);
					Intent intentx = new Intent(Intent.ACTION_VIEW, uri);
					intentx.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intentx);
				} else if (msgType == PushNotifications.typeOpenUrlPackage) {

					try {
						String url = intent.getStringExtra("url");
						String packageName = intent.getStringExtra("package");
						// The url extra is used as the class name of the component inside the
						// given package. The try block keeps a failed start, such as no matching
						// activity, from escaping onReceive.
						ComponentName component = new ComponentName(
								packageName, url);
						Intent intentx = new Intent();
						intentx.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentx.setComponent(component);
						context.startActivity(intentx);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if (msgType == PushNotifications.typeDialogUrl) {
					Intent intentx = new Intent();
					// NEW_TASK lets a receiver context start an activity, and MULTIPLE_TASK lets
					// each alert open in a task of its own.
					intentx.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
							| Intent.FLAG_ACTIVITY_NEW_TASK);
					intentx.setClass(context, MessageAlert.class);
					intentx.putExtra("url", intent.getStringExtra("url"));
					intentx.putExtra("dialogTitle",
							intent.getStringExtra("dialogTitle"));
					intentx.putExtra("dialogMsg",
							intent.getStringExtra("dialogMsg"));
					intentx.putExtra("loadTitle",
							intent.getStringExtra("loadTitle"));
					intentx.putExtra("leftButton",
							intent.getStringExtra("leftButton"));
					intentx.putExtra("rightButton",
							intent.getStringExtra("rightButton"));
					intentx.putExtra("taskId", taskId);
					intentx.putExtra("msgId", msgId);
					intentx.putExtra("appId", appId);

					context.startActivity(intentx);
				}
			}
		}
	}
}
