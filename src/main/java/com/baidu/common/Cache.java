/*
 * Exposes a local SQLite cache of list, detail, bookmark, history, content, suggestion and album
 * rows to the rest of the app as a content provider keyed by fixed URIs. Each query, insert,
 * bulkInsert, update and delete call maps its URI to one table through the static matcher and
 * getTable, then works on the database from a single lazily built helper. Writes notify content
 * observers. The nested helper builds every table and two delete triggers on first open, and
 * chooses, by stored schema version, which tables survive an upgrade. A URI with an appended row
 * id matches no registered path, so the URIs returned by insert are not accepted by the other
 * methods.
 */
package com.baidu.common;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.util.Log;

public class Cache extends ContentProvider {

	private static final String TAG = "BaiKe";
	public static final String AUTHORITY = "com.baidu.blabla";
	private static final String DATABASE_NAME = "baike.db";
	private static final int DATABASE_VERSION_1_0_1_0 = 29;
	private static final int DATABASE_VERSION_1_2_0_0 = 31;
	private static final int DATABASE_VERSION_1_3_0_0 = 32;
	private static final int DATABASE_VERSION_1_4_0_1 = 33;
    /**
     * The helper compares this with the version stored in the file: a file already at 33 opens
     * unchanged, and a lower stored version runs onUpgrade.
     */
    private static final int DATABASE_VERSION = DATABASE_VERSION_1_4_0_1;

	/**
	 * Each path here is registered in the static matcher below under the same authority, so
	 * callers can pass these constants straight to a ContentResolver.
	 */
	public static final Uri uriIndex_Goodlist = Uri
			.parse("content://com.baidu.blabla/index_goodlist");
	public static final Uri uriIndex_Hotlist = Uri
			.parse("content://com.baidu.blabla/index_hotlist");
	public static final Uri uriIndex_Todaylist = Uri
			.parse("content://com.baidu.blabla/index_todaylist");
	public static final Uri uriIndex_Dailypic = Uri
			.parse("content://com.baidu.blabla/index_dailypic");

	public static final Uri uriDetail_Goodlist = Uri
			.parse("content://com.baidu.blabla/detail_goodlist");
	public static final Uri uriDetail_Hotlist = Uri
			.parse("content://com.baidu.blabla/detail_hotlist");
	public static final Uri uriDetail_Todaylist = Uri
			.parse("content://com.baidu.blabla/detail_todaylist");
	public static final Uri uriDetail_TodaylistSub = Uri
			.parse("content://com.baidu.blabla/detail_todaylist_sub");
	public static final Uri uriDetail_Dailypic = Uri
			.parse("content://com.baidu.blabla/detail_dailypic");
	public static final Uri uriDetail_Bookmark = Uri
			.parse("content://com.baidu.blabla/bookmark");
	public static final Uri uriDetail_Content = Uri
			.parse("content://com.baidu.blabla/content");
	public static final Uri uriDetail_History = Uri
			.parse("content://com.baidu.blabla/history");
	public static final Uri uriDetail_Suggestion = Uri
			.parse("content://com.baidu.blabla/suggestion");
	public static final Uri uriAlbum = Uri
			.parse("content://com.baidu.blabla/album");

	/**
	 * Table names, used both as SQL identifiers in the schema below and as the results of
	 * getTable.
	 */
	public static final String TABLE_INDEX_GOODLIST = "index_goodlist";
	public static final String TABLE_INDEX_HOTLIST = "index_hotlist";
	public static final String TABLE_INDEX_TODAYLIST = "index_todaylist";
	public static final String TABLE_INDEX_DAILYPIC = "index_dailypic";
	public static final String TABLE_DETAIL_GOODLIST = "detail_goodlist";
	public static final String TABLE_DETAIL_HOTLIST = "detail_hotlist";
	public static final String TABLE_DETAIL_TODAYLIST = "detail_todaylist";
	public static final String TABLE_DETAIL_TODAYLIST_SUB = "detail_todaylist_sub";
	public static final String TABLE_DETAIL_DAILYPIC = "detail_dailypic";
	public static final String TABLE_BOOKMARK = "bookmark";
	public static final String TABLE_CONTENT = "content";
	public static final String TABLE_HISTORY = "history";
	public static final String TABLE_SUGGESTION = "suggestion";
	public static final String TABLE_ALBUM = "album";

	/**
	 * Column names shared across tables; COLUMN_ID is the autoincrement key in most tables, but in
	 * detail_todaylist_sub it holds the parent row's _id.
	 */
	public static final String COLUMN_ID = "_id";
	public static final String COLUMN_INDEX = "id";
	public static final String COLUMN_INDEX_SUB = "id_sub";
	public static final String COLUMN_TITLE = "title";
	public static final String COLUMN_DATE = "date";
	public static final String COLUMN_MONTH = "month";
	public static final String COLUMN_ABSTRACT = "abstract";
	public static final String COLUMN_DATA = "data";
	public static final String COLUMN_IMG = "imgpath";
	public static final String COLUMN_IMG_URL = "imgsrc";
	public static final String COLUMN_IMG_ORI = "imgori";
	public static final String COLUMN_IMG_TITLE = "imgtitle";
	public static final String COLUMN_STATE = "state";
	public static final String COLUMN_CONTENTS = "contents";
	public static final String COLUMN_IMAGE_ARRAY = "images";
	public static final String COLUMN_ALBUM_ID = "album_id";
	public static final String COLUMN_ALBUM_PREV = "prevAlbumId";
	public static final String COLUMN_ALBUM_PREV_TITLE = "prevAlbumTitle";
	public static final String COLUMN_ALBUM_NEXT = "nextAlbumId";
	public static final String COLUMN_ALBUM_NEXT_TITLE = "nextAlbumTitle";
	public static final String COLUMN_ALBUM_TITLE = "album_title";
	public static final String COLUMN_ALBUM_SIZE = "size";
	public static final String COLUMN_ALBUM_TOTALPAGE = "total_page";
	public static final String COLUMN_ALBUM_PAGE = "page";

	/**
	 * Match codes returned by the matcher; they only need to be distinct from each other and from
	 * UriMatcher.NO_MATCH.
	 */
	private static final int INDEX_GOODLIST = 1;
	private static final int INDEX_HOTLIST = 2;
	private static final int INDEX_TODAYLIST = 3;
	private static final int INDEX_DALYPIC = 4;

	private static final int DETAIL_GOODLIST = 5;
	private static final int DETAIL_HOTLIST = 6;
	private static final int DETAIL_TODAYLIST = 7;
	private static final int DETAIL_TODAYLIST_SUB = 8;
	private static final int DETAIL_DAILYPIC = 9;

	private static final int BOOKMARK = 10;
	private static final int HISTORY = 11;
	private static final int SUGGESTION = 12;
	private static final int CONTENT = 13;

	private static final int ALBUM = 14;

	private static final UriMatcher mUriMatcher;

	/** Initialize URI matcher object. */
	static {
		// Paths are registered without a "#" wildcard, so only the bare table URI matches; a
		// bookmark URI with "/5" appended yields NO_MATCH.
		mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		mUriMatcher.addURI("com.baidu.blabla", "index_goodlist", INDEX_GOODLIST);
		mUriMatcher.addURI("com.baidu.blabla", "index_hotlist", INDEX_HOTLIST);
		mUriMatcher.addURI("com.baidu.blabla", "index_todaylist",
				INDEX_TODAYLIST);
		mUriMatcher.addURI("com.baidu.blabla", "index_dailypic", INDEX_DALYPIC);

		mUriMatcher.addURI("com.baidu.blabla", "detail_goodlist",
				DETAIL_GOODLIST);
		mUriMatcher.addURI("com.baidu.blabla", "detail_hotlist", DETAIL_HOTLIST);
		mUriMatcher.addURI("com.baidu.blabla", "detail_todaylist",
				DETAIL_TODAYLIST);
		mUriMatcher.addURI("com.baidu.blabla", "detail_todaylist_sub",
				DETAIL_TODAYLIST_SUB);
		mUriMatcher.addURI("com.baidu.blabla", "detail_dailypic", DETAIL_DAILYPIC);

		mUriMatcher.addURI("com.baidu.blabla", "bookmark", BOOKMARK);
		mUriMatcher.addURI("com.baidu.blabla", "history", HISTORY);
		mUriMatcher.addURI("com.baidu.blabla", "content", CONTENT);
		mUriMatcher.addURI("com.baidu.blabla", "suggestion", SUGGESTION);
		mUriMatcher.addURI("com.baidu.blabla", "album", ALBUM);
	}

	/**
	 * Returns without touching the database; the file is created or upgraded on the first call
	 * that reaches getHelper.
	 */
	@Override
	public boolean onCreate() {
		return true;
	}

	/**
	 * Built on demand by getHelper and reused for the provider's lifetime, so read it only through
	 * getHelper.
	 */
	private DatabaseHelper mHelper;

	/**
	 * Synchronized so that two first calls arriving on different threads cannot build two helpers
	 * over the same file.
	 */
	private synchronized DatabaseHelper getHelper() {
		if (mHelper == null) {
			mHelper = new DatabaseHelper(getContext());
		}
		return mHelper;
	}

	/**
	 * Returns null for an unmatched URI instead of throwing, so callers must null-check the
	 * cursor. Grouping and having are always null, and selection and sortOrder are passed through
	 * as raw SQL.
	 */
	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		String table = getTable(uri);
		Cursor c = null;
		if (table != null) {
			qb.setTables(table);

			// The first call here is what creates or upgrades the database file through the
			// helper.
			SQLiteDatabase db = getHelper().getReadableDatabase();

			c = qb.query(db, projection, 
					selection,
					selectionArgs,
					null,
					null,
					sortOrder);
			// Registers the cursor for change notifications on the request URI, so that a later
			// notifyChange on the same URI lets observers requery.
			c.setNotificationUri(getContext().getContentResolver(), uri);
		}

		return c;
	}

	/**
	 * Always null, so no MIME type is reported for any URI.
	 */
	@Override
	public String getType(Uri uri) {
		return null;
	}

	/**
	 * Returns the row URI with the new id appended, or null when the URI is unknown or SQLite
	 * rejects the row.
	 */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (mUriMatcher.match(uri) == UriMatcher.NO_MATCH) {
			Log.e(TAG, "Unknown URI " + uri);
			return null;
		}

		SQLiteDatabase db = getHelper().getWritableDatabase();
		db.setLockingEnabled(true);
		String table = getTable(uri);

		if (table == null) {
			return null;
		}

		// For the daily picture and good-list index URIs, the table is emptied before every
		// insert, so each of those tables keeps only the last row added through this method.
		switch (mUriMatcher.match(uri)) {
		case INDEX_DALYPIC:
			getHelper().clearTable(db, table);
			break;
		case INDEX_GOODLIST:
			getHelper().clearTable(db, table);
			break;
		}

		// SQLite returns -1 when a constraint fails, such as a second row whose id is already
		// present in a UNIQUE id column, or a missing NOT NULL column; that case falls through to
		// the error log below.
		long rowId = db.insert(table, null, values);
		if (rowId > 0) {
			// The notification goes to the row URI; for example, row 7 of index_hotlist is
			// announced as the index_hotlist URI with "/7" appended.
			Uri insertUri = ContentUris.withAppendedId(uri, rowId);
			getContext().getContentResolver().notifyChange(insertUri, null);
			return insertUri;
		}

		Log.e(TAG, "Failed to insert row into " + uri);
		return null;
	}

	/**
	 * Replaces a table's contents by emptying it and then adding each value through insert, so the
	 * per-URI clearing and the notifications in insert still apply. Returns -1 for an unknown URI.
	 */
	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		if (mUriMatcher.match(uri) == UriMatcher.NO_MATCH) {
			Log.e(TAG, "Unknown URI " + uri);
			return -1;
		}

		SQLiteDatabase db = getHelper().getWritableDatabase();
		db.setLockingEnabled(true);
		String table = getTable(uri);

		if (table == null) {
			return -1;
		}

		getHelper().clearTable(db, table);
		// The result is the number of values given, not the number stored, because rows that
		// insert rejects are still counted.
		int count = values.length;
		// Rows are written one statement at a time with no enclosing transaction; a rejected row
		// is skipped and the remaining rows still go in.
		for (int i = 0; i < count; i++) {
			insert(uri, values[i]);
		}
		return count;
	}

	/**
	 * Returns -1 for an unknown URI, otherwise the number of rows removed; with a null selection,
	 * SQLiteDatabase deletes every row.
	 */
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		db.setLockingEnabled(true);
		String table = getTable(uri);

		if (table == null) {
			return -1;
		}

		// Deleting from detail_todaylist or bookmark also fires the triggers created in the
		// helper, which remove the matching sub rows or content rows.
		int affectRows = db.delete(table, selection, selectionArgs);
		// Observers are notified even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return affectRows;
	}

	/**
	 * Shared by every CRUD method; for query, update and delete, the unknown-URI log here is the
	 * only trace of a bad URI.
	 */
	private String getTable(Uri uri) {
		switch (mUriMatcher.match(uri)) {
		case INDEX_GOODLIST:
			return TABLE_INDEX_GOODLIST;
		case INDEX_HOTLIST:
			return TABLE_INDEX_HOTLIST;
		case INDEX_TODAYLIST:
			return TABLE_INDEX_TODAYLIST;
		case INDEX_DALYPIC:
			return TABLE_INDEX_DAILYPIC;

		case DETAIL_GOODLIST:
			return TABLE_DETAIL_GOODLIST;
		case DETAIL_HOTLIST:
			return TABLE_DETAIL_HOTLIST;
		case DETAIL_TODAYLIST:
			return TABLE_DETAIL_TODAYLIST;
		case DETAIL_TODAYLIST_SUB:
			return TABLE_DETAIL_TODAYLIST_SUB;
		case DETAIL_DAILYPIC:
			return TABLE_DETAIL_DAILYPIC;

		case BOOKMARK:
			return TABLE_BOOKMARK;
		case HISTORY:
			return TABLE_HISTORY;
		case CONTENT:
			return TABLE_CONTENT;
		case SUGGESTION:
			return TABLE_SUGGESTION;
		case ALBUM:
			return TABLE_ALBUM;
		}
		Log.e(TAG, "Unknown URI " + uri);
		return null;
	}

	/**
	 * Same contract as delete: -1 for an unknown URI, otherwise the affected row count, with
	 * observers notified either way.
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = getHelper().getWritableDatabase();
		db.setLockingEnabled(true);
		String table = getTable(uri);

		if (table == null) {
			return -1;
		}

		int affectRows = db.update(table, values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		return affectRows;
	}

	/**
	 * Owns the schema: SQLiteOpenHelper calls onCreate for a new file and onUpgrade when the
	 * stored version is below DATABASE_VERSION.
	 */
	static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Every statement uses IF NOT EXISTS so that onUpgrade can call this again: surviving
		 * tables keep their rows, and only missing ones are created.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			// The id column is UNIQUE here, so inserting an entry with an id already stored is
			// rejected rather than duplicated.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_INDEX_GOODLIST
					+ " (" 
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ COLUMN_INDEX + " INTEGER UNIQUE NOT NULL,"
					+ COLUMN_TITLE + " TEXT NOT NULL," 
					+ COLUMN_ABSTRACT
					+ " TEXT NOT NULL," 
					+ COLUMN_IMG_URL + " TEXT," 
					+ COLUMN_IMG
					+ " TEXT" + ");");

			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_INDEX_HOTLIST + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ COLUMN_INDEX + " INTEGER UNIQUE NOT NULL,"
					+ COLUMN_TITLE + " TEXT NOT NULL," 
					+ COLUMN_ABSTRACT
					+ " TEXT NOT NULL" + ");");

			// This table has no id column, so today-list index rows are identified only by their
			// generated _id.
			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_INDEX_TODAYLIST + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ COLUMN_TITLE + " TEXT NOT NULL," 
					+ COLUMN_DATE
					+ " TEXT NOT NULL" + ");");

			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_INDEX_DAILYPIC + " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ COLUMN_INDEX + " INTEGER UNIQUE NOT NULL,"
					+ COLUMN_ABSTRACT + " TEXT NOT NULL," 
					+ COLUMN_IMG_URL
					+ " TEXT NOT NULL," 
					+ COLUMN_IMG_ORI + " TEXT NOT NULL," 
					+ COLUMN_IMG
					+ " TEXT," 
					+ COLUMN_IMG_TITLE + " TEXT" + ");");

			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_DETAIL_GOODLIST
					+ " (" 
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_INDEX + " INTEGER UNIQUE NOT NULL," 
					+ COLUMN_TITLE
					+ " TEXT NOT NULL," 
					+ COLUMN_ABSTRACT + " TEXT NOT NULL," 
					+ COLUMN_IMG_URL
					+ " TEXT," 
					+ COLUMN_IMG + " TEXT" + ");");

			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_DETAIL_HOTLIST
					+ " (" 
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_INDEX + " INTEGER UNIQUE NOT NULL," 
					+ COLUMN_TITLE
					+ " TEXT NOT NULL," 
					+ COLUMN_ABSTRACT + " TEXT NOT NULL" + ");");

			// Here date is an INTEGER and UNIQUE, unlike the TEXT date columns elsewhere, and
			// month is kept in its own column.
			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_DETAIL_TODAYLIST
					+ " (" 
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_MONTH + " INTEGER NOT NULL,"
					+ COLUMN_DATE + " INTEGER UNIQUE NOT NULL," 
					+ COLUMN_TITLE
					+ " TEXT NOT NULL" + ");");

			// _id is not a key here, so several sub rows may carry the same parent _id; their
			// cleanup on parent delete comes from the trigger below.
			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_DETAIL_TODAYLIST_SUB
					+ " ("
					+ COLUMN_ID + " INTEGER," 
					+ COLUMN_ABSTRACT
					+ " TEXT NOT NULL," 
					+ "FOREIGN KEY (" 
					+ COLUMN_ID + ") REFERENCES "
					+ TABLE_DETAIL_TODAYLIST + "(" + COLUMN_ID
					+ "));");

			// Performs the cascade itself: removing a today-list detail row removes every sub row
			// whose _id equals the deleted row's _id.
			db.execSQL("CREATE TRIGGER IF NOT EXISTS " + "ondelete"
					+ " AFTER DELETE ON " + TABLE_DETAIL_TODAYLIST
					+ " FOR EACH ROW " + "BEGIN "
					+ "DELETE FROM "+TABLE_DETAIL_TODAYLIST_SUB+" " 
					+ "WHERE "+TABLE_DETAIL_TODAYLIST_SUB+"."+COLUMN_ID+"=old." + COLUMN_ID + "; "
					+ "END;");

			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_DETAIL_DAILYPIC
					+ " (" 
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_INDEX + " INTEGER UNIQUE NOT NULL,"
					+ COLUMN_ABSTRACT + " TEXT NOT NULL," 
					+ COLUMN_IMG_URL
					+ " TEXT NOT NULL," 
					+ COLUMN_IMG_ORI + " TEXT NOT NULL," 
					+ COLUMN_IMG
					+ " TEXT," 
					+ COLUMN_IMG_TITLE + " TEXT," 
					+ COLUMN_DATE + " TEXT NOT NULL" + ");");

			// History and bookmark rows identify an entry by the pair of id and id_sub, and
			// neither column is unique, so the same entry can be stored more than once.
			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_HISTORY
					+ " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ COLUMN_INDEX
					+ " INTEGER NOT NULL," 
					+ COLUMN_INDEX_SUB + " INTEGER NOT NULL," 
					+ COLUMN_TITLE
					+ " TEXT NOT NULL," 
					+ COLUMN_STATE + " TEXT," 
					+ COLUMN_DATE + " TEXT " + ");");
			
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_BOOKMARK
					+ " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," 
					+ COLUMN_INDEX
					+ " INTEGER NOT NULL," 
					+ COLUMN_INDEX_SUB
					+ " INTEGER NOT NULL," 
					+ COLUMN_TITLE
					+ " TEXT NOT NULL" 
					+ ");");

			// Content rows are tied to bookmarks by the same id and id_sub pair; data holds raw
			// bytes and contents holds text.
			db.execSQL("CREATE TABLE IF NOT EXISTS "
					+ TABLE_CONTENT
					+ " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_INDEX + " INTEGER NOT NULL," 
					+ COLUMN_INDEX_SUB
					+ " INTEGER NOT NULL," 
					+ COLUMN_DATA + " BLOB," 
					+ COLUMN_CONTENTS
					+ " TEXT);");			

			// Deleting a bookmark row removes every content row with the same id and id_sub.
			db.execSQL("CREATE TRIGGER IF NOT EXISTS " + "onbookmarkdelete"
					+ " AFTER DELETE ON " + TABLE_BOOKMARK + " FOR EACH ROW "
					+ "BEGIN " + "DELETE FROM " + TABLE_CONTENT + " WHERE "
					+ TABLE_CONTENT + "." + COLUMN_INDEX + "=old."
					+ COLUMN_INDEX + " and " + TABLE_CONTENT + "."
					+ COLUMN_INDEX_SUB + "=old." + COLUMN_INDEX_SUB + "; "
					+ "END;");

			// title is UNIQUE, so inserting a suggestion that is already stored fails, and insert
			// returns null.
			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_SUGGESTION
					+ " ("
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"						
					+ COLUMN_TITLE + " TEXT UNIQUE NOT NULL" + ");");
			
			// Unlike the other tables, album is dropped every time this method runs, so every
			// upgrade path empties it and recreates it with the current columns.
			db.execSQL("DROP TABLE IF EXISTS album");
			db.execSQL("CREATE TABLE IF NOT EXISTS " 
					+ TABLE_ALBUM
					+ " ( "
					+ COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ COLUMN_ALBUM_ID + " INTEGER NOT NULL ,"						
				    + COLUMN_INDEX + " INTEGER NOT NULL ,"
					+ COLUMN_INDEX_SUB + " INTEGER NOT NULL ,"
					+ COLUMN_IMAGE_ARRAY + " TEXT NOT NULL ,"
					+ COLUMN_ALBUM_NEXT + " INTEGER NOT NULL ,"
					+ COLUMN_ALBUM_NEXT_TITLE + " TEXT NOT NULL ,"
					+ COLUMN_ALBUM_PREV + " INTEGER NOT NULL ,"
					+ COLUMN_ALBUM_PREV_TITLE + " TEXT NOT NULL ,"
					+ COLUMN_ALBUM_TITLE + " INTEGER NOT NULL ,"
					+ COLUMN_ALBUM_SIZE + " INTEGER NOT NULL,"
					+ COLUMN_ALBUM_TOTALPAGE + " INTEGER NOT NULL,"
					+ COLUMN_ALBUM_PAGE + " INTEGER NOT NULL"
					+ " );");
			Log.d("Cache","init");
		}

		/**
		 * Adjusts or drops tables by stored version and then calls onCreate to build whatever is
		 * missing. For example, a file at version 31 gains content.contents, and then only album
		 * is rebuilt.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Java matches the numbered cases first wherever default sits, so default handles
			// every stored version other than 29, 31 and 32, such as 30 or 28. Each case ends in
			// break, so no case runs into the next.
			switch (oldVersion) {
				// Version 29 lacks history's date and, like 31, content's contents column, so it
				// gains both and keeps its rows.
				case DATABASE_VERSION_1_0_1_0:
					db.execSQL("ALTER TABLE history ADD date TEXT ");
					db.execSQL("ALTER TABLE content ADD contents TEXT ");
					break;
				// Versions without a migration lose all cached, bookmark and history rows, and
				// onCreate then builds empty tables.
				default:
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_INDEX_GOODLIST);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_INDEX_HOTLIST);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_INDEX_TODAYLIST);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_INDEX_DAILYPIC);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_DETAIL_GOODLIST);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_DETAIL_HOTLIST);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_DETAIL_TODAYLIST);
					db.execSQL("DROP TABLE IF EXISTS "    + TABLE_DETAIL_TODAYLIST_SUB);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_DETAIL_DAILYPIC);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_BOOKMARK);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_HISTORY);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_SUGGESTION); 
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_CONTENT);
					db.execSQL("DROP TABLE IF EXISTS "	+ TABLE_ALBUM);
					break;
				case DATABASE_VERSION_1_2_0_0:
					db.execSQL("ALTER TABLE content ADD contents TEXT ");
					break;
				// A file at 32 already has the current columns, so nothing changes here; the
				// onCreate call below only rebuilds album.
				case DATABASE_VERSION_1_3_0_0:
					break;
			}
			// Recreates whatever the chosen case dropped; tables that were kept are left alone
			// because of IF NOT EXISTS.
			onCreate(db);
		}

		/**
		 * Empties the table but keeps the table and its triggers, so clearing detail_todaylist
		 * also clears its sub rows. The name is concatenated into SQL, so callers pass only names
		 * obtained from getTable.
		 */
		public void clearTable(SQLiteDatabase db, String table) {
			db.execSQL("delete from " + table);
		}
	}
}
