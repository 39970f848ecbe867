/*
 * Handles a tap on the notification that SMSDataReceiver posts. Type 3 opens the url extra in a
 * viewer and any other type launches this app; then a record with code 08, the current time and
 * the msgid is cached under the app's token.
 */
package com.cmcc.aoe.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.cmcc.aoe.logging.AoeLog;

import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AoeApp;
import unnamed.AoeUtil;

public class SMSNotifyReceiver extends BroadcastReceiver {

	/**
	 * Shared by every call; it formats times as fourteen digits, from year to second, with no
	 * separators.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any exception, such as a failed activity start, is caught and printed, so the receiver
		// returns normally.
		try {
			if ("com.aoe.action.SMSNotify".equals(intent.getAction())) {
				String appId = intent.getStringExtra("appid");
				String msgId = intent.getStringExtra("msgid");
				String type = intent.getStringExtra("type");
				String url = intent.getStringExtra("url");

				AoeLog.errorWithFile("TestSMSWakeupReciever", "url>>>>>>>>>>" + url);

				// Comparing against the constant sends a missing type to the launch branch instead
				// of throwing.
				if ("3".equals(type)) {
					Uri uri = Uri.parse(url);
					Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent2);
				} else {
					PackageManager packageManager = context.getPackageManager();
					Intent intent2 = packageManager
							.getLaunchIntentForPackage(context.getPackageName());
					context.startActivity(intent2);
				}

				String token = "";
				AoeApp app = AoeUtil.getInstance(context).findByAppId(appId);
				if (app != null)
					token = app.getToken();

				String currentTime = dateFormat.format(new Date(System
						.currentTimeMillis()));
				String returnValue = AoeUtil.join(new String[] {"08", currentTime, msgId });
				if (!"".equals(returnValue)) {
					AoeUtil.cacheRecord(appId, token, returnValue);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
