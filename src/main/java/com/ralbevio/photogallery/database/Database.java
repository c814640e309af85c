/*
 * Wraps an SQLiteOpenHelper for the file "db.db", whose four tables come from DatabaseContract
 * statements. Every read, insert, update and delete opens the writable database, runs one
 * statement and closes it again before returning, so no connection stays open between calls. The
 * mSqLiteDatabase field only holds the handle of the operation in progress. Reads pass each row to
 * a Consumer instead of returning a cursor. The getData overloads differ only in which query parts
 * they pass as null.
 */
package com.ralbevio.photogallery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class Database extends SQLiteOpenHelper {

	private static final String DB_NAME = "db.db";
	/**
	 * Raising this runs onUpgrade, which drops every table and recreates it empty, so stored rows
	 * are lost.
	 */
	private static final int DB_VERSION = 1;

	/**
	 * Set by openDatabase and closed by closeDatabase; each public operation pairs the two around
	 * its statement.
	 */
	private SQLiteDatabase mSqLiteDatabase;

	Database(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(DatabaseContract.TableImages.CREATE_TABLE);
		db.execSQL(DatabaseContract.TableSubImages.CREATE_TABLE);
		db.execSQL(DatabaseContract.TableConfig.CREATE_TABLE);
		db.execSQL(DatabaseContract.TableRateReview.CREATE_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is migrated: all four tables are dropped and onCreate rebuilds them empty.
		db.execSQL(DatabaseContract.TableImages.DROP_TABLE);
		db.execSQL(DatabaseContract.TableSubImages.DROP_TABLE);
		db.execSQL(DatabaseContract.TableConfig.DROP_TABLE);
		db.execSQL(DatabaseContract.TableRateReview.DROP_TABLE);
		onCreate(db);
	}

	private void openDatabase() {
		mSqLiteDatabase = getWritableDatabase();
	}

	private void closeDatabase() {
		mSqLiteDatabase.close();
	}

	void getData(String tableName, Consumer consumer) {
		getDataFromDatabase(tableName, null, null, null, null, null, null,
				consumer);
	}

	void getData(String tableName, String[] columns, Consumer consumer) {
		getDataFromDatabase(tableName, columns, null, null, null, null, null,
				consumer);
	}

	void getData(String tableName, String[] columns, String selection,
			String[] selectionValues, Consumer consumer) {
		getDataFromDatabase(tableName, columns, selection, selectionValues,
				null, null, null, consumer);
	}

	void getData(String tableName, String[] columns, String selection,
			String[] selectionValues, String orderBy, Consumer consumer) {
		getDataFromDatabase(tableName, columns, selection, selectionValues,
				null, null, orderBy, consumer);
	}

	void getData(String tableName, String[] columns, String selection,
			String[] selectionValues, String groupBy, String having,
			Consumer consumer) {
		getDataFromDatabase(tableName, columns, selection, selectionValues,
				groupBy, having, null, consumer);
	}

	void getData(String tableName, String[] columns, String selection,
			String[] selectionValues, String groupBy, String having,
			String orderBy, Consumer consumer) {
		getDataFromDatabase(tableName, columns, selection, selectionValues,
				groupBy, having, orderBy, consumer);
	}

	/**
	 * Null arguments mean all columns, no filter, no grouping and the default order;
	 * selectionValues fill the ? placeholders in selection.
	 */
	private void getDataFromDatabase(String tableName, String[] columns,
			String selection, String[] selectionValues, String groupBy,
			String having, String orderBy, Consumer consumer) {
		openDatabase();
		Cursor cursor = mSqLiteDatabase.query(tableName, columns, selection,
				selectionValues, groupBy, having, orderBy);

		try {
			// An empty result makes no consume calls, so callers keep whatever values they started
			// with.
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					consumer.consume(cursor);
					cursor.moveToNext();
				}
			}
		} finally {
			// Running in finally, the cursor and the database are closed even if consume throws.
			if (cursor != null)
				cursor.close();
			closeDatabase();
		}
	}

	/**
	 * The limit "1" returns at most one row, so the result is true exactly when some row matches.
	 * No selection arguments are passed, so values must be written into the selection string.
	 */
	boolean isTableContainData(String tableName, String selection) {
		boolean isContainData = false;
		openDatabase();
		Cursor cursor = mSqLiteDatabase.query(tableName, null, selection, null,
				null, null, null, "1");

		try {
			if ((cursor != null) && (cursor.getCount() > 0)) {
				cursor.moveToFirst();

				while (!cursor.isAfterLast()) {
					isContainData = true;
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null)
				cursor.close();
			closeDatabase();
		}

		return isContainData;
	}

	/**
	 * SQLiteDatabase.insert gives the new row id, or -1 when the insert fails.
	 */
	long insertData(String tableName, ContentValues contentValues) {
		openDatabase();

		long rowIdOrMinusOne = mSqLiteDatabase.insert(tableName, null,
				contentValues);

		closeDatabase();

		return rowIdOrMinusOne;
	}

	/**
	 * The where string is used as is; a null where updates every row of the table.
	 */
	int updateData(String tableName, ContentValues contentValues, String where) {
		return updateData(tableName, contentValues, where, null);
	}

	int updateData(String tableName, ContentValues contentValues,
			String whereClause, String[] whereArgs) {
		openDatabase();
		int returnNumberOfRowsUpdated = mSqLiteDatabase.update(tableName,
				contentValues, whereClause, whereArgs);
		closeDatabase();

		return returnNumberOfRowsUpdated;
	}

	/**
	 * A null where clause deletes every row, and the number removed is returned.
	 */
	int deleteData(String tableName) {
		return deleteData(tableName, null, null);
	}

	int deleteData(String tableName, String where) {
		return deleteData(tableName, where, null);
	}

	int deleteData(String tableName, String whereClause, String[] whereArgs) {
		openDatabase();

		int returnNumberOfRowsDeleted = mSqLiteDatabase.delete(tableName,
				whereClause, whereArgs);

		closeDatabase();

		return returnNumberOfRowsDeleted;
	}
}
