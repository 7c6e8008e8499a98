/*
 * Owns the app's SQLite schema and every query on it. Every method opens the database through
 * getReadableDatabase or getWritableDatabase on the one shared helper, so onCreate builds the
 * tables on first use. Lock and setting writes use replace, so the composite primary keys keep one
 * row per user and package, or per user and key. Jimao rows have no key, so duplicates can exist,
 * and queries narrow them by user and pal name.
 */
package dorrevel.net;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's own SQLite store: users, locked apps and settings per user, and Jimao messages.
 * GetDB gives one shared instance; once it exists the context may be null.
 */
public class PrivateDB extends SQLiteOpenHelper {
	private static final String DB_NAME = "private.db";
	private static final int DB_VERSION = 1;
	/**
	 * Package-private so tests can close and clear it; GetDB fills it lazily.
	 */
	static PrivateDB s_db;

	private PrivateDB(Context ctx)
	{
		super(ctx, DB_NAME, null, DB_VERSION);
	}

	/**
	 * synchronized, so two threads cannot both create a helper. Keeping the application context
	 * stops the shared helper from holding on to an activity.
	 */
	public static synchronized PrivateDB GetDB(Context ctx)
	{
		if (s_db == null)
			s_db = new PrivateDB(ctx.getApplicationContext());
		return s_db;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// The composite primary keys of locked_apps and settings let replace overwrite an existing
		// user/package or user/key row instead of adding another one.
		db.execSQL("CREATE TABLE users (name TEXT PRIMARY KEY)");
		db.execSQL("CREATE TABLE locked_apps (user TEXT, package TEXT, extra TEXT, PRIMARY KEY (user, package))");
		db.execSQL("CREATE TABLE settings (user TEXT, key TEXT, value TEXT, PRIMARY KEY (user, key))");
		// time is "yyyy-MM-dd HH:mm:ss", so it sorts as text; unread is 1 or 0.
		db.execSQL("CREATE TABLE jimao (user TEXT, name TEXT, body TEXT, time TEXT, unread INTEGER)");
	}

	/**
	 * Empty, so raising DB_VERSION would reach this method and leave every table unchanged.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
	}

	public boolean isUserTblEmpty()
	{
		// Counts every row in users, so any stored user makes this false.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), "users") == 0;
	}

	/**
	 * Package names locked for user, or null when there are none.
	 */
	public String[] getAppList(String user)
	{
		ArrayList<String> arPkgs = queryStrings("SELECT package FROM locked_apps WHERE user = ?", user);
		// Returns null rather than an empty array when there are no rows, so callers must check
		// for null.
		return arPkgs.isEmpty() ? null : arPkgs.toArray(new String[0]);
	}

	public void lockApp(String user, String pkgName, String extra, boolean bLock)
	{
		SQLiteDatabase db = getWritableDatabase();
		// true upserts the row; false deletes it, and unlocking a package that is not locked
		// deletes nothing without error.
		if (bLock)
		{
			ContentValues cv = new ContentValues();
			cv.put("user", user);
			cv.put("package", pkgName);
			cv.put("extra", extra);
			// replace removes any row with the same user and package before it inserts, so locking
			// twice keeps one row with the newer extra.
			db.replace("locked_apps", null, cv);
		}
		else
			db.delete("locked_apps", "user = ? AND package = ?", new String[] { user, pkgName });
	}

	public void saveOneUserSetting(String user, String key, String value)
	{
		ContentValues cv = new ContentValues();
		cv.put("user", user);
		cv.put("key", key);
		cv.put("value", value);
		// A second save of the same key for the same user replaces the value.
		getWritableDatabase().replace("settings", null, cv);
	}

	public ArrayList<String> getJimaoPhoneNames(String user)
	{
		// DISTINCT gives one entry per pal however many messages it has, sorted by name; for
		// example, ann's rows bob, bob, cat and dan give bob, cat, dan.
		return queryStrings("SELECT DISTINCT name FROM jimao WHERE user = ? ORDER BY name", user);
	}

	/**
	 * Fills ji's message count, unread flag, and the body and time of its latest message.
	 */
	public void getJimaoInfo(String user, JimaoInfo ji)
	{
		// SQLite takes the bare columns body and time from the row that gives MAX(time).
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT COUNT(*), MAX(unread), body, MAX(time) FROM jimao WHERE user = ? AND name = ?",
				new String[] { user, ji.getPalName() });
		try {
			// An aggregate without GROUP BY returns exactly one row even when nothing matches, so
			// moveToFirst always lands; with no matches the count is 0 and the other columns are
			// null.
			c.moveToFirst();
			ji.setMsgCount(c.getInt(0));
			// MAX(unread) is 1 when any message is unread; for example, bob's rows with unread 1
			// and 0 give true, although the latest one is read.
			ji.setUnread(c.getInt(1) != 0);
			ji.setMsgText(c.getString(2));
			ji.setMsgTime(c.getString(3));
		} finally {
			c.close();
		}
	}

	/**
	 * Removes name's messages, narrowed to user and time where they are not null. True when any
	 * was removed.
	 */
	public boolean delJimao(String name, String user, String time)
	{
		// The clause and its arguments grow side by side, so each ? matches the argument at the
		// same index; for example, a null user and a set time give "name = ? AND time = ?" with
		// two arguments.
		String where = "name = ?";
		ArrayList<String> args = new ArrayList<String>();
		args.add(name);
		if (user != null) {
			where += " AND user = ?";
			args.add(user);
		}
		if (time != null) {
			where += " AND time = ?";
			args.add(time);
		}
		// delete returns the number of rows removed, so no match gives false.
		return getWritableDatabase().delete("jimao", where, args.toArray(new String[0])) > 0;
	}

	private ArrayList<String> queryStrings(String sql, String arg)
	{
		ArrayList<String> list = new ArrayList<String>();
		// sql must hold exactly one ? placeholder, because only one argument is bound.
		Cursor c = getReadableDatabase().rawQuery(sql, new String[] { arg });
		try {
			while (c.moveToNext())
				list.add(c.getString(0));
		} finally {
			c.close();
		}
		return list;
	}
}
