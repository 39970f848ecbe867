/*
 * Turns an incoming SMS into a notification. It rebuilds the messages from the pdus extra, joins
 * their user data into one UTF-8 string, and splits that string into appid, msgid, title, text,
 * type and an optional url. When the appid matches this app's own id, it posts a notification
 * whose tap broadcasts com.aoe.action.SMSNotify with those fields, and it caches a record with
 * code 07, the time and the msgid.
 */
package com.cmcc.aoe.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.cmcc.aoe.logging.AoeLog;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.AoeApp;
import unnamed.AoeUtil;

/**
 * 系统短信数据接收 SMSDataReceiver .
 */
public class SMSDataReceiver extends BroadcastReceiver {

	private static void handleSms(Context context, Intent intent) {
		// 接收短信
		Object[] pduArray = (Object[]) intent.getSerializableExtra("pdus");
		SmsMessage[] messages = null;

		// Each pdu is a byte array, and both copies keep the same order, so messages[i] comes from
		// the i-th pdu.
		byte[][] pduArray2 = new byte[pduArray.length][];
		for (int i = 0; i < pduArray.length; i++) {
			pduArray2[i] = (byte[]) pduArray[i];
		}
		byte[][] pdu = new byte[pduArray2.length][];
		messages = new SmsMessage[pdu.length];
		for (int i = 0; i < messages.length; i++) {
			pdu[i] = pduArray2[i];
			messages[i] = SmsMessage.createFromPdu(pdu[i]);
		}

		// userData is never reset, so after each message content holds the user data of every
		// message so far; after the loop it is the whole multipart body.
		ByteArrayOutputStream userData = new ByteArrayOutputStream();
		String content = null;
		for (int k = 0; k < messages.length; k++) {

			AoeLog.errorWithFile("TestSMSWakeupReciever", "sms sender number>>>>>>>>>>: "
					+ messages[k].getOriginatingAddress());
			try {
				userData.write(messages[k].getUserData());
				content = new String(userData.toByteArray(), "UTF-8");
				AoeLog.errorWithFile("TestSMSWakeupReciever", "UserData>>>>>>>>>>: "
						+ content);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		if (content != null) {
			String appid = null;
			String msgid = null;
			String type = null;
			String url = null;

			String title = null;
			String text = null;
			// 短信内容格式: appid|msgid|title|text|type[|url]
			String[] parts = content.split("\\|");

			// At least five fields are needed. For example, a|m|t|x|1 fills every field except
			// url, which stays null, while a sixth field becomes the url. split drops trailing
			// empty fields, so a|m|t|x| gives only four parts and no field is set.
			if (parts != null && parts.length > 4) {
				appid = parts[0];
				msgid = parts[1];
				title = parts[2];
				text = parts[3];
				type = parts[4];
				if (parts.length > 5)
					url = parts[5];

				AoeLog.errorWithFile("TestSMSWakeupReciever", "appid:" + appid);
				AoeLog.errorWithFile("TestSMSWakeupReciever", "msgid:" + msgid);
				AoeLog.errorWithFile("TestSMSWakeupReciever", "title:" + title);
				AoeLog.errorWithFile("TestSMSWakeupReciever", "text:" + text);
				AoeLog.errorWithFile("TestSMSWakeupReciever", "type:" + type);
				AoeLog.errorWithFile("TestSMSWakeupReciever", "url:" + url);
			}

			// A message with too few fields leaves appid null and stops here; otherwise only
			// messages addressed to this app's id continue.
			if (appid != null
					&& AoeUtil.getAppId(context).equals(appid)) {
				Intent intent2 = new Intent();
				intent2.setAction("com.aoe.action.SMSNotify");
				intent2.putExtra("appid", appid);
				intent2.putExtra("msgid", msgid);
				intent2.putExtra("type", type);
				intent2.putExtra("url", url);
				
				NotificationManager notificationManager = (NotificationManager) context
						.getSystemService(android.content.Context.NOTIFICATION_SERVICE);

				int icon = AoeUtil.getAppIcon(context,appid);
				Notification notification = new Notification(icon, title,
						System.currentTimeMillis());
				notification.defaults |= Notification.DEFAULT_SOUND;
				notification.flags |= Notification.FLAG_AUTO_CANCEL;

				PendingIntent pendingIntent;
				// The request code and the notification id are each a random number from 0 to 999.
				// FLAG_CANCEL_CURRENT replaces a pending intent with the same code and intent.
				pendingIntent = PendingIntent.getBroadcast(context,
						(int) (Math.random() * 1000), intent2,
						PendingIntent.FLAG_CANCEL_CURRENT);
				
				notification = Notification.Builder.recoverBuilder(context, notification)
						.setContentTitle(title).setContentText(text).setContentIntent(pendingIntent).build();
				notificationManager.notify(
						(int) (Math.random() * 1000), notification);

				// The token stays empty when there is no app row for the appid.
				String token = "";
				AoeApp app = AoeUtil.getInstance(context).findByAppId(appid);
				if (app != null)
					token = app.getToken();
				
				String currentTime = new SimpleDateFormat("yyyyMMddHHmmss")
				.format(new Date(System.currentTimeMillis()));
				
				String returnValue = AoeUtil.join(new String[] {"07", currentTime, msgid });
				// The record is cached only when join returns a non-empty string.
				if (!"".equals(returnValue)) {
					AoeUtil.cacheRecord(appid, token, returnValue);
				}
			}
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		AoeLog.errorWithFile("TestSMSWakeupReciever", "action:" + intent.getAction());
		handleSms(context, intent);

	}

}
