/*
 * Stores items in one SQLite file with three tables: dirt, which holds name, package, inf and type
 * with the path XOR-encoded, and ignored and undo, which keep id, path, name and package with the
 * path as given. DirtDBHelper creates all three tables the first time open reaches the file. The
 * add, delete and get methods each wrap their work in an open and close pair around the shared
 * database field, so they must not overlap on one instance.
 */
package com.telvevo.app.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telvevo.app.entries.Item;
import com.telvevo.app.utils.LogUtils;
import com.telvevo.app.utils.XORCrypt;

import java.util.ArrayList;
import java.util.List;

/**
 * Every public method opens the database itself and closes it again before returning, so callers
 * need no open or close of their own.
 */
public class DBHelper {

	/**
	 * Passed to SQLiteOpenHelper; a stored database with a lower number makes it call onUpgrade.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Both fields are replaced on every open and used by the method that called it until its
	 * close.
	 */
	private DirtDBHelper dbHelper;
	private SQLiteDatabase database;

	private static String DATABASE_NAME = "dirt.db";
	private static String DATABASE_TABLE = "dirt";
	private static String DATABASE_TABLE_IG = "ignored";
	private static String DATABASE_TABLE_UNDO = "undo";

	public static String FIELD_ID = "id";
	public static String FIELD_PATH = "path";
	public static String FIELD_TYPE = "type";
	public static String FIELD_NAME = "name";
	public static String FIELD_PACKAGE_NAME = "packageName";
	public static String FIELD_INF = "inf";

	/**
	 * Row values are read by looking up each column's index by name, so the order here does not
	 * matter.
	 */
	private static String[] columns = new String[] {FIELD_ID, FIELD_PATH, FIELD_NAME, FIELD_PACKAGE_NAME,
			FIELD_INF, FIELD_TYPE};
	private static String[] columns_ig = new String[] {FIELD_ID, FIELD_PATH, FIELD_NAME, FIELD_PACKAGE_NAME};
	private static String[] columns_undo = new String[] {FIELD_ID, FIELD_PATH, FIELD_NAME, FIELD_PACKAGE_NAME};

	/**
	 * The path column has no declared type but is UNIQUE, so a second row with the same stored
	 * path is refused; insert then returns -1 instead of throwing.
	 */
	private static String CREATE_SQL = "CREATE TABLE " + DATABASE_TABLE + "(" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_PATH + " UNIQUE, " + FIELD_NAME
			+ " TEXT NOT NULL, " + FIELD_PACKAGE_NAME + " TEXT NOT NULL, " + FIELD_INF
			+ " TEXT NOT NULL, "
			+ FIELD_TYPE + " INTEGER NOT NULL);";
	private static String CREATE_SQL_IG = "CREATE TABLE " + DATABASE_TABLE_IG + "(" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_PATH + " UNIQUE, " + FIELD_NAME
			+ " TEXT NOT NULL, " + FIELD_PACKAGE_NAME + " TEXT NOT NULL);";
	private static String CREATE_SQL_UNDO = "CREATE TABLE " + DATABASE_TABLE_UNDO + "(" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_PATH + " UNIQUE, " + FIELD_NAME
			+ " TEXT NOT NULL, " + FIELD_PACKAGE_NAME + " TEXT NOT NULL);";

	private Context context = null;
	private XORCrypt xorCrypt = new XORCrypt();

	public DBHelper(Context context) {
		this.context = context;
	}

	/**
	 * Builds a new helper on each call; getWritableDatabase creates the file and runs onCreate on
	 * first use. If it throws SQLException, the error is logged and database keeps its earlier
	 * value.
	 */
	public DBHelper open() {
		try {
			dbHelper = new DirtDBHelper(context);
			database = dbHelper.getWritableDatabase();
		} catch (SQLException e) {
			LogUtils.e("open sql error:" + e);
		}
		return this;
	}

	/**
	 * Closing the helper also closes the database it handed out in open.
	 */
	public void close() {
		try {
			dbHelper.close();
		} catch (SQLException e) {
			LogUtils.e("close db error: " + e);
		}
	}

	public void addData(Item item) {
		this.open();
		// Only the dirt table encodes paths; getData decodes them, while the ignored and undo
		// tables keep them as given.
		String path = xorCrypt.encoding(item.getPath());
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NAME, item.getName());
		cv.put(FIELD_PATH, path);
		cv.put(FIELD_PACKAGE_NAME, item.getPackageName());
		cv.put(FIELD_INF, item.getInf());
		cv.put(FIELD_TYPE, item.getType());
		// The returned row id (or -1 when the insert is refused) is not used.
		database.insert(DATABASE_TABLE, null, cv);
		this.close();
	}

	public void addIgnore(Item item) {
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NAME, item.getName());
		cv.put(FIELD_PATH, item.getPath());
		cv.put(FIELD_PACKAGE_NAME, item.getPackageName());
		database.insert(DATABASE_TABLE_IG, null, cv);
		this.close();
	}

	public void addUndo(Item item) {
		this.open();
		ContentValues cv = new ContentValues();
		cv.put(FIELD_NAME, item.getName());
		cv.put(FIELD_PATH, item.getPath());
		cv.put(FIELD_PACKAGE_NAME, item.getPackageName());
		database.insert(DATABASE_TABLE_UNDO, null, cv);
		this.close();
	}

	public void delIgnoreData(int id) {
		this.open();
		// The int id goes straight into the WHERE clause, so no selection arguments are needed.
		database.delete(DATABASE_TABLE_IG, FIELD_ID + "=" + id, null);
		this.close();
	}

	public void delUndoData(int id) {
		this.open();
		database.delete(DATABASE_TABLE_UNDO, FIELD_ID + "=" + id, null);
		this.close();
	}

	public void delAll() {
		this.open();
		// Deleting the rows does not reset AUTOINCREMENT, so the next step sets the table's
		// sqlite_sequence counter to 0; after ids 1 to 5 are deleted, the next insert gets id 1
		// again.
		execSQL("DELETE FROM " + DATABASE_TABLE);
		execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + DATABASE_TABLE + "'");
		this.close();
	}

	public void delAllIgnore() {
		this.open();
		execSQL("DELETE FROM " + DATABASE_TABLE_IG);
		execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + DATABASE_TABLE_IG + "'");
		this.close();
	}

	public void delAllUndo() {
		this.open();
		execSQL("DELETE FROM " + DATABASE_TABLE_UNDO);
		execSQL("UPDATE SQLITE_SEQUENCE SET SEQ=0 WHERE NAME='" + DATABASE_TABLE_UNDO + "'");
		this.close();
	}

	public List<Item> getData() {
		this.open();
		List<Item> items = new ArrayList<Item>();
		try {
			// No selection or order is given, so rows come back in whatever order SQLite returns
			// them.
			Cursor cu = database.query(DATABASE_TABLE, columns, null, null, null, null, null);
			// On an empty table moveToFirst fails and isAfterLast is true at once, so the loop is
			// skipped and an empty list is returned.
			cu.moveToFirst();
			while (!cu.isAfterLast()) {
				int idIndex = cu.getColumnIndex(FIELD_ID);
				int nameIndex = cu.getColumnIndex(FIELD_NAME);
				int pathIndex = cu.getColumnIndex(FIELD_PATH);
				int packageNameIndex = cu.getColumnIndex(FIELD_PACKAGE_NAME);
				int infIndex = cu.getColumnIndex(FIELD_INF);
				int typeIndex = cu.getColumnIndex(FIELD_TYPE);
				String name = cu.getString(nameIndex);
				String path = cu.getString(pathIndex);
				String packageName = cu.getString(packageNameIndex);
				String inf = cu.getString(infIndex);
				int type = cu.getInt(typeIndex);
				// Reverses the encoding applied in addData.
				path = xorCrypt.decoding(path);
				Item item = new Item();
				item.setId(cu.getInt(idIndex));
				item.setName(name);
				item.setPath(path);
				item.setPackageName(packageName);
				item.setInf(inf);
				item.setType(type);
				items.add(item);
				cu.moveToNext();
			}
			// The cursor is closed here only when the loop finishes; an SQLException skips this
			// and is just logged.
			if (cu != null)
				cu.close();
		} catch (SQLException e) {
			LogUtils.e(e);
		}
		this.close();
		return items;
	}

	public List<Item> getIgnoreData() {
		this.open();
		List<Item> items = new ArrayList<Item>();
		try {
			// Paths here were stored unencoded, so they are returned as read.
			Cursor cu = database.query(DATABASE_TABLE_IG, columns_ig, null, null, null, null, null);
			cu.moveToFirst();
			while (!cu.isAfterLast()) {
				int idIndex = cu.getColumnIndex(FIELD_ID);
				int nameIndex = cu.getColumnIndex(FIELD_NAME);
				int pathIndex = cu.getColumnIndex(FIELD_PATH);
				int packageNameIndex = cu.getColumnIndex(FIELD_PACKAGE_NAME);
				String name = cu.getString(nameIndex);
				String path = cu.getString(pathIndex);
				String packageName = cu.getString(packageNameIndex);
				Item item = new Item();
				item.setId(cu.getInt(idIndex));
				item.setName(name);
				item.setPath(path);
				item.setPackageName(packageName);
				items.add(item);
				cu.moveToNext();
			}
			if (cu != null)
				cu.close();
		} catch (SQLException e) {
			LogUtils.e(e);
		}
		this.close();
		return items;
	}

	public List<Item> getUndoData() {
		this.open();
		List<Item> items = new ArrayList<Item>();
		try {
			// Same read as getIgnoreData, on the undo table.
			Cursor cu = database.query(DATABASE_TABLE_UNDO, columns_undo, null, null, null, null, null);
			cu.moveToFirst();
			while (!cu.isAfterLast()) {
				int idIndex = cu.getColumnIndex(FIELD_ID);
				int nameIndex = cu.getColumnIndex(FIELD_NAME);
				int pathIndex = cu.getColumnIndex(FIELD_PATH);
				int packageNameIndex = cu.getColumnIndex(FIELD_PACKAGE_NAME);
				String name = cu.getString(nameIndex);
				String path = cu.getString(pathIndex);
				String packageName = cu.getString(packageNameIndex);
				Item item = new Item();
				item.setId(cu.getInt(idIndex));
				item.setName(name);
				item.setPath(path);
				item.setPackageName(packageName);
				items.add(item);
				cu.moveToNext();
			}
			if (cu != null)
				cu.close();
		} catch (SQLException e) {
			LogUtils.e(e);
		}
		this.close();
		return items;
	}

	/**
	 * Counts by fetching every row of the dirt table and reading the cursor's row count.
	 */
	public int getCount() {
		this.open();
		Cursor cu = database.query(DATABASE_TABLE, null, null, null, null, null, null);
		int count = cu.getCount();
		cu.close();
		this.close();
		return count;
	}

	/**
	 * Same count as getCount, on the ignored table.
	 */
	public int getIgnoreCount() {
		this.open();
		Cursor cu = database.query(DATABASE_TABLE_IG, null, null, null, null, null, null);
		int count = cu.getCount();
		cu.close();
		this.close();
		return count;
	}

	/**
	 * Runs on the database the caller has opened.
	 */
	private void execSQL(String sql) {
		// Used only between an open and a close, as in the delAll methods.
		database.execSQL(sql);
	}

	/**
	 * Opens dirt.db at DB_VERSION and creates all three tables in a single onCreate.
	 */
	private static class DirtDBHelper extends SQLiteOpenHelper {

		public DirtDBHelper(Context context) {
			super(context, DATABASE_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_SQL);
			db.execSQL(CREATE_SQL_IG);
			db.execSQL(CREATE_SQL_UNDO);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE " + DATABASE_NAME);
			onCreate(db);
		}
	}
}
