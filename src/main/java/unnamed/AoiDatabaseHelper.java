/*
 * Opens the SQLite file aoi.db at schema version 2 through one process-wide helper, and creates
 * the apps, aoi_msg, tasks and versions tables when the file is new. On an upgrade, every listed
 * table is dropped and then recreated, so all stored rows are lost.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class AoiDatabaseHelper extends SQLiteOpenHelper
{
	private static AoiDatabaseHelper instance = null;

	private AoiDatabaseHelper(Context ctx)
	{
		super(ctx, "aoi.db", null, 2);
	}

	/**
	 * synchronized, so simultaneous first calls build only one helper. Later calls ignore ctx and
	 * return the first instance.
	 */
	public static synchronized AoiDatabaseHelper getInstance(Context ctx)
	{
		if (instance == null)
			instance = new AoiDatabaseHelper(ctx);
		return instance;
	}

	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT,appid text, pkg_name text, token text );");
		db.execSQL("CREATE TABLE aoi_msg (_id INTEGER PRIMARY KEY AUTOINCREMENT,appid text, type text, cont  BLOB, msgid text, taskid text, push_type text, push_property text, msg_seq text );");
		db.execSQL("CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT,appid text,type text, cont text,pkg_name text, timeout text, temp1 text, temp2 text );");
		db.execSQL("CREATE TABLE versions (_id INTEGER PRIMARY KEY AUTOINCREMENT,version text, pkg_name text, appid text, service_name text,add_time text, temp1 text, temp2 text );");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// SQLite table names are case-insensitive, so APPS and apps name the same table. IF EXISTS
		// makes a table that is not there harmless to drop.
		db.execSQL("DROP TABLE IF EXISTS APPS");
		db.execSQL("DROP TABLE IF EXISTS TASK");
		db.execSQL("DROP TABLE IF EXISTS DATARECEIVER");
		db.execSQL("DROP TABLE IF EXISTS VERSIONS");
		db.execSQL("DROP TABLE IF EXISTS aoi_msg");
		db.execSQL("DROP TABLE IF EXISTS apps");
		db.execSQL("DROP TABLE IF EXISTS tasks");
		db.execSQL("DROP TABLE IF EXISTS versions");

		onCreate(db);
	}
}
