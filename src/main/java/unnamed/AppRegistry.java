/*
 * Client tasks are stored in the tasks table through one shared instance. getInstance first makes
 * sure the static database helper exists, and each task method is synchronized on the instance.
 * add only inserts, so callers keep type as a key by deleting that type before adding, as
 * AoiGwConnection.register does.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/** tasks 表：进行中的任务（注册、心跳等），以 type 为键，timeout 为到期时间 */
public final class AppRegistry {
	public static AoiDatabaseHelper dbHelper;
	private static AppRegistry instance = null;

	public static synchronized void init(Context context) {
		if (dbHelper == null) {
			dbHelper = AoiDatabaseHelper.getInstance(context);
		}
	}

	public static synchronized AppRegistry getInstance(Context context) {
		init(context);
		if (instance == null) {
			instance = new AppRegistry();
		}
		return instance;
	}

	public synchronized long add(AoeMessage task) {
		ContentValues values = new ContentValues();
		values.put("appid", task.getAppId());
		values.put("type", task.getType());
		// Content bytes become a string in the platform default charset, and query turns them back
		// with getBytes; null content stays null.
		values.put("cont", task.getContent() == null ? null : new String(task.getContent()));
		values.put("pkg_name", task.getPackageName());
		values.put("timeout", task.getTimestamp());
		return dbHelper.getWritableDatabase().insert("tasks", null, values);
	}

	public synchronized int removeTask(String type) {
		return dbHelper.getWritableDatabase().delete("tasks", "type=?", new String[] {type});
	}

	public synchronized AoeMessage getTask(String type) {
		List<AoeMessage> list = query("type=?", new String[] {type});
		// When several rows have this type, returns the earliest by _id; returns null when there
		// is none.
		return list.size() > 0 ? list.get(0) : null;
	}

	public synchronized List<AoeMessage> getTasks() {
		return query(null, null);
	}

	private List<AoeMessage> query(String selection, String[] args) {
		List<AoeMessage> list = new ArrayList<AoeMessage>();
		Cursor cursor = dbHelper.getReadableDatabase().query("tasks",
				new String[] {"appid", "type", "cont", "pkg_name", "timeout"}, selection, args, null, null, "_id");
		// Columns are read by position, matching the projection above.
		while (cursor.moveToNext()) {
			AoeMessage task = new AoeMessage();
			task.setAppId(cursor.getString(0));
			task.setType(cursor.getString(1));
			task.setContent(cursor.isNull(2) ? null : cursor.getString(2).getBytes());
			task.setPackageName(cursor.getString(3));
			task.setTimestamp(cursor.getString(4));
			list.add(task);
		}
		cursor.close();
		return list;
	}
}
