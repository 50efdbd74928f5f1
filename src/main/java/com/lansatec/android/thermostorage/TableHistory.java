/*
 * Stores per-device history rows in a SQLite table of nine text columns, and identifies each row
 * by its address and startdate. The constructor opens a writable database through the inner
 * helper. The helper creates the table on first open and drops and recreates it when the version
 * rises. Every method then uses that one handle until closeDB clears it. Readers return the latest
 * row per address, the newest row for one address, or up to 20 rows. Writers upsert a whole row or
 * just its progress, delete by address, and close rows still marked active when the service is not
 * running.
 */
package com.lansatec.android.thermostorage;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TableHistory extends ContextWrapper {

	private static final String DB_NAME   = "history.db";
	private static final String DB_TABLE  = "history";
	private static final int DB_VERSION = 1;
	/**
	 * No primary key is declared, so only updateWhereAddressAndStart, which updates before it
	 * inserts, keeps address plus startdate from repeating.
	 */
	private static final String DB_COLUMUS =
			"(address text, startdate text, enddate text, status text, messageid text, alertid text, upper text, lower text,progress text)";
	/**
	 * Every method shares this handle. closeDB sets it to null, and any call after that throws
	 * NullPointerException.
	 */
	private SQLiteDatabase mySQLiteDatabase = null;

    public TableHistory(Context base) {
        super(base);
		DBHelper helper = new DBHelper(base);
		// getWritableDatabase creates history.db on first use and runs DBHelper.onCreate, or runs
		// onUpgrade when the stored version is lower than DB_VERSION.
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
			// Upgrading discards all stored history rather than migrating it.
			db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
			onCreate(db);
		}
	}

	public List<String[]> selectAll() {
		List<String[]> values = new ArrayList<String[]>();
		String[] column  = {"address", "startdate", "enddate", "status", "messageid", "alertid", "upper", "lower", "progress"};
		// The IN list holds the newest startdate of each address but is not tied to the row's own
		// address. A row therefore matches when its startdate equals the latest one of any
		// address, and ties return several rows.
		String   where_f = "startdate IN(SELECT MAX(startdate) FROM " + DB_TABLE + " GROUP BY address)";
		String   orderby = "startdate desc";
		Cursor   c = mySQLiteDatabase.query(DB_TABLE, column, where_f, null, null, null, orderby);

		if ( c.moveToFirst() ) {
			do{
				// Cursor indexes 0 to 8 follow the order of the column array, so each returned
				// array has the table's column layout.
				String[] arr = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8)};
				values.add(arr);
			}while(c.moveToNext());
		}
		c.close();
		return values;
	}

	/**
	 * Status 0 lies outside 1..4, so no status filter is added, and a cutoff of 0 sets the lowest
	 * start time considered.
	 */
	public List<String[]> getLastResultList() {
		return getHistories(0, 0);
	}

	public List<String[]> getHistories(Integer status, long select_start_unix_time) {

		List<String[]> values = new ArrayList<String[]>();

		String ct_status = "";
		// Only statuses 1 to 4 add a filter, and any other value returns rows of every status. A
		// null status throws NullPointerException when it is unboxed.
		if (status >= 1 && status <= 4) {
			ct_status = String.format(" status = '%d' AND ", status);
		}

		String ct_st_date = "0";

		try {
			ct_st_date = String.valueOf(select_start_unix_time);
		} catch (NumberFormatException e)
		{
		}

		// Rows starting before select_start_unix_time are left out of the per-address maximum
		// below.
		String ct_fetch_date = String.format(" startdate >= %s", ct_st_date);

		// The inner query takes, per address, the newest startdate among rows with status other
		// than '4' at or after the cutoff. Joining back on address and startdate fetches those
		// full rows, and the optional status condition then filters the joined rows. Example:
		// status 2 keeps an address only if its newest non-'4' row has status 2.
		String rqs = "" +
				//subquery that takes the max start time of each address
				"SELECT m.address, m.startdate, m.enddate, m.status, m.messageid, m.alertid, m.upper, m.lower, m.progress FROM " +
				"( SELECT address, Max(startdate) AS max_start_time FROM " + DB_TABLE + " WHERE status <> 4 AND " + ct_fetch_date +
				" GROUP BY address ) AS last_rec, " + DB_TABLE + " AS m " +
				"WHERE" + ct_status +// status
				" last_rec.address = m.address " +
				"AND last_rec.max_start_time = m.startdate " +
				"ORDER BY m.startdate DESC;";

		Cursor c = mySQLiteDatabase.rawQuery(rqs, null);

		if ( c.moveToFirst() ) {
			do{
				String[] arr = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8)};
				values.add(arr);
			}while(c.moveToNext());
		}
		c.close();
		return values;
	}

	public String[] selectLimitOne() {
		// The column-name array doubles as the result buffer. It is overwritten with the newest
		// row of the whole table, or the method returns null when the table is empty.
		String[] values  = {"address", "startdate", "enddate", "status", "messageid", "alertid", "upper", "lower", "progress"};
		String   orderby = "startdate desc";
		String   limit   = "1";
		Cursor   c = mySQLiteDatabase.query(DB_TABLE, values, null, null, null, null, orderby, limit);

		if ( c.moveToFirst() ) {
			values[0] = c.getString(0);
			values[1] = c.getString(1);
			values[2] = c.getString(2);
			values[3] = c.getString(3);
			values[4] = c.getString(4);
			values[5] = c.getString(5);
			values[6] = c.getString(6);
			values[7] = c.getString(7);
			values[8] = c.getString(8);
		}else{
			values = null;
		}
		c.close();
		return values;
	}

	public String[] selectWhereAddressLimitOne(String select_address) {
		String[] values  = {"address", "startdate", "enddate", "status", "messageid", "alertid", "upper", "lower", "progress"};
		String   where_f = "address=?";
		// The address is bound as a selection argument, not spliced into the SQL. A null address
		// becomes the string "null" through String.valueOf.
		String[] where_args = {String.valueOf(select_address)};
		String   orderby = "startdate desc";
		String   limit   = "1";
		Cursor   c = mySQLiteDatabase.query(DB_TABLE, values, where_f, where_args, null, null, orderby, limit);

		if ( c.moveToFirst() ) {
			values[0] = c.getString(0);
			values[1] = c.getString(1);
			values[2] = c.getString(2);
			values[3] = c.getString(3);
			values[4] = c.getString(4);
			values[5] = c.getString(5);
			values[6] = c.getString(6);
			values[7] = c.getString(7);
			values[8] = c.getString(8);
		}else{
			values = null;
		}
		c.close();
		return values;
	}

	public String[] selectWhereAddressLimitOne(String select_address, long select_start_unix_time) {

		String ct_st_date = "0";
		try {
			ct_st_date = String.valueOf(select_start_unix_time);
		} catch (NumberFormatException e)
		{
		}

		String[] values  = {"address", "startdate", "enddate", "status", "messageid", "alertid", "upper", "lower", "progress"};
		// Works like the one-argument overload, but only rows starting at or after the cutoff
		// count. Returns null when the address has no row in that range.
		String   where_f = "address=? and startdate >= ?";
		String[] where_args = {String.valueOf(select_address), ct_st_date};
		String   orderby = "startdate desc";
		String   limit   = "1";
		Cursor   c = mySQLiteDatabase.query(DB_TABLE, values, where_f, where_args, null, null, orderby, limit);

		if ( c.moveToFirst() ) {
			values[0] = c.getString(0);
			values[1] = c.getString(1);
			values[2] = c.getString(2);
			values[3] = c.getString(3);
			values[4] = c.getString(4);
			values[5] = c.getString(5);
			values[6] = c.getString(6);
			values[7] = c.getString(7);
			values[8] = c.getString(8);
		}else{
			values = null;
		}
		c.close();
		return values;
	}

	public List<String[]> selectWhereAddress(String select_address) {
		List<String[]> values = new ArrayList<String[]>();
		String[] column  = {"address", "startdate", "enddate", "status", "messageid", "alertid", "upper", "lower", "progress"};
		String   where_f = "address=?";
		String[] where_args = {String.valueOf(select_address)};
		String   orderby = "startdate desc";
		// At most the 20 newest rows for the address are returned, newest first.
		String   limit   = "20";
		Cursor   c = mySQLiteDatabase.query(DB_TABLE, column, where_f, where_args, null, null, orderby, limit);

		if ( c.moveToFirst() ) {
			do{
				String[] arr = {c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8)};
				values.add(arr);
			}while(c.moveToNext());
		}
		c.close();
		return values;
	}

	public String[] selectWhereAddressAndActiveLimitOne(String select_address) {
		String[] values  = {"address", "startdate", "enddate", "status", "messageid", "alertid", "upper", "lower", "progress"};
		// Picks the newest row of the address whose status is '4', the value updateWhereOldActive
		// treats as active. Returns null if there is none.
		String   where_f = "address=? AND status = '4'";
		String[] where_args = {String.valueOf(select_address)};
		String   orderby = "startdate desc";
		String   limit   = "1";
		Cursor   c = mySQLiteDatabase.query(DB_TABLE, values, where_f, where_args, null, null, orderby, limit);

		if ( c.moveToFirst() ) {
			values[0] = c.getString(0);
			values[1] = c.getString(1);
			values[2] = c.getString(2);
			values[3] = c.getString(3);
			values[4] = c.getString(4);
			values[5] = c.getString(5);
			values[6] = c.getString(6);
			values[7] = c.getString(7);
			values[8] = c.getString(8);
		}else{
			values = null;
		}
		c.close();
		return values;
	}

	/**
	 * Upserts a row keyed by address and startdate. values must hold the nine columns in table
	 * order, and a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	public void updateWhereAddressAndStart(String[] values) {
		String address = values[0];
		ContentValues cv = new ContentValues();
		cv.put("address",   values[0]);
		cv.put("startdate", values[1]);
		cv.put("enddate",   values[2]);
		cv.put("status",    values[3]);
		cv.put("messageid", values[4]);
		cv.put("alertid",   values[5]);
		cv.put("upper",     values[6]);
		cv.put("lower",     values[7]);
		cv.put("progress",  values[8]);

		String where_f = "address=? AND startdate=?";
		String[] where_args = {String.valueOf(values[0]), String.valueOf(values[1])};

		int num = mySQLiteDatabase.update(DB_TABLE, cv, where_f, where_args);

		// update returns the number of rows changed. Zero means no row has this address and
		// startdate yet.
		if (num == 0) {

			List<String[]> history = selectWhereAddress(address);
			if (history.size() == 20) {
				String[] oldestRecord = history.get(19);
				String oldestStartTime = oldestRecord[1];
			}

			// Because update runs first, repeated calls with the same address and startdate keep a
			// single row whose columns are all rewritten.
			long rNum = mySQLiteDatabase.insert(DB_TABLE, null, cv);
		}

	}

	// Update the download progress
	public void updateDownloadProgress(String address, String date, String progress){

		// Only the progress column changes. When no row matches address and date, nothing is
		// written and no row is created.
		ContentValues cv = new ContentValues();
		cv.put("progress",  progress);

		String where_f = "address=? AND startdate=?";
		String[] where_args = {String.valueOf(address), String.valueOf(date)};

		int rNum = mySQLiteDatabase.update(DB_TABLE, cv, where_f, where_args);
	}

	public void deleteWhereAddress(String address) {
		String where_f = "address=?";
		// Removes the whole history of one address.
		mySQLiteDatabase.delete(DB_TABLE, where_f, new String[]{String.valueOf(address)});
	}

	public void deleteWhereAddressAndDummyStart(String address) {
		// Removes only the address's rows whose messageid is '401' and leaves its other history.
		String where_f = "address=? AND messageid = '401'";
		mySQLiteDatabase.delete(DB_TABLE, where_f, new String[]{String.valueOf(address)});
	}

	public void updateWhereOldActive() {

		// check for a running ServiceThermo
		boolean isRunning = false;

		// getRunningServices is scanned for a service whose class name equals ServiceThermo's, and
		// the loop stops at the first match.
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ServiceThermo.class.getName().equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
		}


		if (isRunning == false) {

			// when the service is not running,
			// close the records that are still marked "active"
			// get records of start datetime whose status is "active"

			String[] column    = {"address", "startdate"};
			String   where_f   = "status='4'";
			// Reads every row still marked active, across all addresses.
			Cursor c = mySQLiteDatabase.query(DB_TABLE, column, where_f, null, null, null, null );

			if ( c.moveToFirst() ) {
				do{
					String[] arr = {c.getString(0), c.getString(1)};

					// Long.valueOf throws NumberFormatException on a non-numeric startdate, which
					// ends the method before the remaining rows are changed. Example: startdate
					// "1000" gives enddate 21000.
					long now = Long.valueOf(arr[1]);
					now = now + 20000;

					ContentValues cv = new ContentValues();

					// set end time (start + 20000)

					cv.put("address",    arr[0]);
					cv.put("startdate",  arr[1]);
					cv.put("enddate",    now);
					// The row becomes status '2' with messageid '200', alertid, upper and lower
					// are emptied, and progress is reset to "0.0", so it no longer matches
					// status='4'.
					cv.put("status",     "2");
					cv.put("messageid",  "200");
					cv.put("alertid",    "");
					cv.put("upper",      "");
					cv.put("lower",      "");
					cv.put("progress",   "0.0");

					String where = "address=? AND startdate=?";
					String[] where_args = {String.valueOf(arr[0]), String.valueOf(arr[1])};
					// Matching on address and startdate rewrites only this row, the same pair that
					// identifies rows throughout the class.
					int num = mySQLiteDatabase.update(DB_TABLE, cv, where, where_args);

				}while(c.moveToNext());
			}
			c.close();
	    }
	}

	public void dropTable(){
		// A plain DROP TABLE throws SQLiteException if the table is missing. The CREATE that
		// follows leaves an empty table with the same columns.
		mySQLiteDatabase.execSQL("drop table " + DB_TABLE);
		mySQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS);
	}

	public int getCount(String address) {
		String[] column    = {"address", "startdate", "enddate", "status", "messageid", "alertid", "upper", "lower", "progress"};
		String   where_f   = "address=?";
		String[] where_args = {String.valueOf(address)};
		// Fetches all matching rows only to read the cursor's row count, and returns 0 for an
		// unknown address.
		Cursor c = mySQLiteDatabase.query(DB_TABLE, column, where_f, where_args, null, null, null );
		int cnt = c.getCount();
		c.close();
		return cnt;
	}

}
