/*
 * Keeps one password text per device address in its own SQLite file, with address as primary key.
 * The constructor opens the database through the inner helper, which creates the table on first
 * open and recreates it on a version change, losing its rows. selectWhereAddress reads an
 * address-password pair and updateWhereAddress upserts one, both through the handle that closeDB
 * sets to null.
 */
package com.lansatec.android.thermostorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

// Password per device address
public class TablePassword extends ContextWrapper {

	private static final String DB_NAME   = "password.db";
	private static final String DB_TABLE  = "password";
	private static final int DB_VERSION = 1;
	private static final String DB_COLUMUS =
			"(address text, password text, primary key(address))";
	private SQLiteDatabase mySQLiteDatabase = null;

    public TablePassword(Context base) {
        super(base);
		DBHelper helper = new DBHelper(base);
		mySQLiteDatabase = helper.getWritableDatabase();
    }

	public void closeDB() {
		mySQLiteDatabase.close();
		mySQLiteDatabase = null;
	}

	class DBHelper extends SQLiteOpenHelper{

		public DBHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}

	public String[] selectWhereAddress(String select_address) {
		// The column array is reused for the result, and null means no password is stored for the
		// address.
		String[] values          = {"address", "password"};
		String where_f = "address=?";
		String[] where_args = {String.valueOf(select_address)};
		Cursor c = mySQLiteDatabase.query(DB_TABLE, values, where_f, where_args, null, null, null);

		if ( c.moveToFirst() ) {
			values[0] = c.getString(0);
			values[1] = c.getString(1);
		}else{
			values = null;
		}
		c.close();
		return values;
	}


	public void updateWhereAddress(String[] values) {
		ContentValues cv = new ContentValues();
		cv.put("address",   values[0]);
		cv.put("password",    values[1]);

		String where_f = "address=?";
		String[] where_args = {String.valueOf(values[0])};

		// Updating first and inserting only when no row changed keeps the primary key from seeing
		// a duplicate address. values needs at least two entries.
		int num = mySQLiteDatabase.update(DB_TABLE, cv, where_f, where_args);

		if (num == 0) {
			long rNum = mySQLiteDatabase.insert(DB_TABLE, null, cv);
		}

	}
	// drop table
	public void dropTable(){
		// Throws if the table is missing, and afterwards every stored password is gone.
		mySQLiteDatabase.execSQL("drop table " + DB_TABLE);
		mySQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS);
	}

}
