/*
 * Messages for apps are kept in the aoi_msg table through one process-wide instance, and every
 * data method is synchronized on it so inserts, reads and deletes don't interleave. saveMessage
 * files a message, and getPushMessages reads an app's rows back in ascending _id order. The delete
 * methods remove rows by row ID, by app, or all of them.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** aoi_msg 表：暂存未能送达应用的消息，待应用绑定后再送 */
public final class AoeDataStore {
	/**
	 * Created once; the context passed on the first getInstance call is the one used, and later
	 * contexts are ignored.
	 */
	private static AoeDataStore instance = null;
	private AoiDatabaseHelper dbHelper;

	private AoeDataStore(Context context) {
		this.dbHelper = AoiDatabaseHelper.getInstance(context);
	}

	public static synchronized AoeDataStore getInstance(Context context) {
		if (instance == null) {
			instance = new AoeDataStore(context);
		}
		return instance;
	}

	/**
	 * Returns the new row ID, or -1 when SQLiteDatabase.insert fails.
	 */
	public synchronized long saveMessage(PushMessage message) {
		ContentValues values = new ContentValues();
		values.put("appid", message.getAppId());
		values.put("type", message.getMessageType());
		values.put("cont", message.getData());
		values.put("msgid", message.getMsgId());
		values.put("taskid", message.getTaskId());
		values.put("push_type", message.getPushType());
		values.put("push_property", message.getPushProperty());
		return dbHelper.getWritableDatabase().insert("aoi_msg", null, values);
	}

	public synchronized List<PushMessage> getPushMessages(String appId) {
		List<PushMessage> list = new ArrayList<PushMessage>();
		// Columns are read back by position, so this projection's order must match the index used
		// by each getter below.
		Cursor cursor = dbHelper.getReadableDatabase().query("aoi_msg",
				new String[] {"_id", "appid", "type", "cont", "msgid", "taskid", "push_type", "push_property"},
				"appid=?", new String[] {appId}, null, null, "_id");
		while (cursor.moveToNext()) {
			PushMessage message = new PushMessage();
			message.setId(cursor.getLong(0));
			message.setAppId(cursor.getString(1));
			message.setMessageType(cursor.getString(2));
			message.setData(cursor.getBlob(3));
			message.setMsgId(cursor.getString(4));
			message.setTaskId(cursor.getString(5));
			message.setPushType(cursor.getString(6));
			message.setPushProperty(cursor.getString(7));
			list.add(message);
		}
		cursor.close();
		return list;
	}

	/**
	 * Returns the number of rows removed, which is 0 when no row has that ID.
	 */
	public synchronized int deleteById(long id) {
		return dbHelper.getWritableDatabase().delete("aoi_msg", "_id=?", new String[] {String.valueOf(id)});
	}

	/** The app's stored records but its pushes, which AoeService then delivers one by one. */
	public synchronized int deleteByAppId(String appId) {
		// Rows whose type is null are kept as well, because SQL's <> is not true when compared
		// with null.
		return dbHelper.getWritableDatabase().delete("aoi_msg", "appid=? AND type<>?", new String[] {appId, "notiResp"});
	}

	public synchronized int clearAll() {
		return dbHelper.getWritableDatabase().delete("aoi_msg", null, null);
	}
}
