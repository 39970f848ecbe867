/*
 * The versions table is read and written through one process-wide instance, with every public
 * method synchronized. All lookups share one query with a fixed order. When several rows share a
 * key, findByAppId and findByPackageName return the first in that order, and peekFirst returns the
 * first row overall or null on an empty table.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * versions 表：嵌有AOE服务的应用。getAll 按服务版本从高到低、同版本先装者在前排列，第一项即承载服务的应用。
 */
public final class AoipRegistry {
	/**
	 * Public and static, and assigned only when getInstance makes the first instance; call
	 * getInstance before using it.
	 */
	public static AoiDatabaseHelper dbHelper;
	private static AoipRegistry instance = null;

	public static synchronized AoipRegistry getInstance(Context context) {
		if (instance == null) {
			dbHelper = AoiDatabaseHelper.getInstance(context);
			instance = new AoipRegistry();
		}
		return instance;
	}

	public synchronized long addEntry(AoipEntry entry) {
		ContentValues values = new ContentValues();
		values.put("version", entry.getVersion());
		values.put("pkg_name", entry.getPkgName());
		values.put("appid", entry.getAppId());
		values.put("service_name", entry.getServiceName());
		values.put("add_time", entry.getSourceModified());
		// Returns the new row ID, or -1 when the insert fails.
		return dbHelper.getWritableDatabase().insert("versions", null, values);
	}

	public synchronized List<AoipEntry> getAll() {
		return query(null, null);
	}

	public synchronized AoipEntry peekFirst() {
		List<AoipEntry> list = getAll();
		return list.size() > 0 ? list.get(0) : null;
	}

	public synchronized AoipEntry findByAppId(String appId) {
		List<AoipEntry> list = query("appid=?", new String[] {appId});
		return list.size() > 0 ? list.get(0) : null;
	}

	public synchronized AoipEntry findByPackageName(String pkgName) {
		List<AoipEntry> list = query("pkg_name=?", new String[] {pkgName});
		return list.size() > 0 ? list.get(0) : null;
	}

	public synchronized int deleteByPackageName(String pkgName) {
		return dbHelper.getWritableDatabase().delete("versions", "pkg_name=?", new String[] {pkgName});
	}

	private List<AoipEntry> query(String selection, String[] args) {
		List<AoipEntry> list = new ArrayList<AoipEntry>();
		// Ties on version and add_time fall back to _id, so the order is stable between calls.
		Cursor cursor = dbHelper.getReadableDatabase().query("versions",
				new String[] {"version", "pkg_name", "appid", "add_time", "service_name"},
				selection, args, null, null, "version DESC, add_time, _id");
		while (cursor.moveToNext()) {
			list.add(new AoipEntry(cursor.getString(0), cursor.getString(1), cursor.getString(2),
					cursor.getString(3), cursor.getString(4)));
		}
		cursor.close();
		return list;
	}
}
