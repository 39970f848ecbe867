/*
 * Static helpers for push payloads. parseTaskId reads the taskId from the decoded push-property
 * JSON. showNotification decodes the same text and builds a status-bar notification. Tapping it
 * broadcasts an Intent whose action ends in the app id, with extras chosen by the push type. The
 * Integer constants are the push types that showNotification compares against.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

import com.cmcc.aoe.logging.AoeLog;

public final class PushNotifications {

	/**
	 * Push type codes compared against the int pushtype in showNotification.
	 */
	public final static Integer typeNone = Integer.valueOf(0);
	public final static Integer typeSilent = Integer.valueOf(1);
	public final static Integer typeOpenApp = Integer.valueOf(2);
	public final static Integer typeOpenUrl = Integer.valueOf(3);
	public final static Integer typeOpenUrlPackage = Integer.valueOf(5);
	public final static Integer typeDialogUrl = Integer.valueOf(6);

	/**
	 * 解析taskId
	 */
	public static String parseTaskId(String pushtext){
		// Returns "" for null or empty input or a decode failure. Returns null when the decoded
		// text is not JSON or lacks taskId. Otherwise it returns the taskId value.
		String taskId = "";//任务id
		if (pushtext == null || "".equals(pushtext)) {
			return taskId;
		}
		String pushProperty = null;
		try {
			pushProperty = AoeUtil.decodeString(pushtext);
			taskId = null;
		} catch (UnsupportedEncodingException e1) {
			return taskId;
		}
		// 解析push_property
		try {
			JSONObject json = new JSONObject(pushProperty);
			try {
				taskId = json.getString("taskId");
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return taskId;
	}

	@SuppressWarnings("deprecation")
	public static void showNotification(Context context, int pushtype, String pushtext, String msgId, String taskId, String appId) {
		// Silent pushes show nothing. The int is boxed for equals, so the comparison is by value.
		if (typeSilent.equals(pushtype))
			return;
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		String pushProperty = null;
		try {
			// A decode failure is only logged, and parsing continues with a null property.
			pushProperty = AoeUtil.decodeString(pushtext);
			AoeLog.log("PushTypeHandler", pushProperty);
		} catch (UnsupportedEncodingException e1) {
			AoeLog.log("PushTypeHandler", "UnsupportedEncodingException");
		}

		// 解析push_property
		try {
			JSONObject json = new JSONObject(pushProperty);
			// title, text, logo, isRing and isVibrate are required. A missing key throws
			// JSONException, which is caught at the end, so no notification is shown.
			String title = json.getString("title");
			String text = json.getString("text");
			String url = "";
			String logo = json.getString("logo");
			boolean isRing = json.getBoolean("isRing");
			boolean isVibrate = json.getBoolean("isVibrate");

			int icon = AoeUtil.getAppIcon(context, appId);
			Notification mNotification = new Notification(icon, title,
					System.currentTimeMillis());
			if (isRing) {
				// Sound and vibration are OR-ed into defaults independently, so both can be on.
				mNotification.defaults |= Notification.DEFAULT_SOUND;
			}
			if (isVibrate) {
				mNotification.defaults |= Notification.DEFAULT_VIBRATE;
			}
			mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
			Intent notificationIntent = null;
			AoeLog.log("PushTypeHandler", "appid:" + appId);
			// The broadcast action is a fixed prefix plus the app id. Every type carries the
			// appId, msgId and taskId extras.
			notificationIntent = new Intent("com.leadtone.receiver.appid."+appId);
			notificationIntent.putExtra("appId", appId);
			notificationIntent.putExtra("msgId", msgId);
			notificationIntent.putExtra("taskId", taskId);
			// typeNone and any unlisted type add no pushType extra.
			if (typeOpenApp.intValue() == pushtype) {
				// 无动作
				notificationIntent.putExtra("pushType", typeOpenApp);
			} else if (typeOpenUrl.intValue() == pushtype) {
				// 打开网址
				url = json.getString("url");
				if (url == null) {
					return;
				}
				notificationIntent.putExtra("pushType", typeOpenUrl);
				notificationIntent.putExtra("url", url);
			} else if (typeOpenUrlPackage.intValue() == pushtype) {
				// http包名打开url
				url = json.getString("url");
				// typeOpenUrlPackage also needs a package name for the app id; without one,
				// nothing is shown.
				String packageName = AoeUtil.findPackageName(context, appId);
				if (url == null || packageName == null) {
					return;
				}
				notificationIntent.putExtra("pushType", typeOpenUrlPackage);
				notificationIntent.putExtra("url", url);
				notificationIntent.putExtra("package", packageName);
			} else if (typeDialogUrl.intValue() == pushtype) {
				// The dialog type requires all five dialog keys as well as url.
				String dialogTitle = json.getString("dialogTitle");// dialog标题
				String dialogMsg = json.getString("dialogMsg");// dialog内容
				String loadTitle = json.getString("loadTitle");// 加载条标题
				String leftButton = json.getString("leftButton");// 取消按钮标签
				String rightButton = json.getString("rightButton");// 继续按钮标签
				url = json.getString("url");
				if (url == null) {
					return;
				}
				notificationIntent.putExtra("pushType", typeDialogUrl);
				notificationIntent.putExtra("url", url);
				notificationIntent.putExtra("dialogTitle", dialogTitle);
				notificationIntent.putExtra("dialogMsg", dialogMsg);
				notificationIntent.putExtra("loadTitle", loadTitle);
				notificationIntent.putExtra("leftButton", leftButton);
				notificationIntent.putExtra("rightButton", rightButton);
			}

			// The request code is random in 0..999, e.g. 0.4567 gives 456. FLAG_CANCEL_CURRENT
			// cancels an earlier PendingIntent only when both the code and an equal Intent match.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					Integer.valueOf((int)(Math.random()*1000)), notificationIntent,
					PendingIntent.FLAG_CANCEL_CURRENT);
			// recoverBuilder, available from API level 24, rebuilds a Builder from the legacy
			// Notification so that title, text and intent can be set.
			mNotification = Notification.Builder.recoverBuilder(context, mNotification)
					.setContentTitle(title).setContentText(text).setContentIntent(contentIntent).build();

			// The notification id is also random in 0..999. A later notification that draws the
			// same id replaces the earlier one.
			notificationManager.notify(Integer.valueOf((int)(Math.random()*1000)), mNotification);
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
