/*
 * Persists one row per device address in its own SQLite file. The twelve text columns cover name,
 * serial, next data id and date, interval, unit, sensor code, battery, security, a checked flag
 * and a recording start date. The constructor opens a writable connection shared by every method
 * until closeDB. Reads return null for an unknown address. updateWhereAddress inserts or replaces
 * most columns, while updateByScanRecord and updateCheckedWhereAddress change only rows that
 * already exist. Only updateCheckedWhereAddress writes the checked column, so its value survives
 * full updates from updateWhereAddress.
 */
package com.lansatec.android.thermostorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TableDevice extends ContextWrapper{

    private static final String DB_NAME = "device.db" ;
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "device";
    private static final String DB_COLUMUS =
        "(" +
        "address text, " +          // address：アドレス
        "name text, " +             // name：デバイス名
        "serial text, " +           // serial：シリアルナンバー
        "next_data_id text, " +     // next_data_id：次データID
        "next_data_date text, " +   // next_data_date：次データ日時
        "interval text, " +         // interval：記録間隔
        "unit text, " +             // unit：温度単位
        "sensor_code text, " +      // sensor_code：センサーコード
        "battery text, " +          // battery：電池
        "security text, " +         // security:セキュリティ
        "checked text, " +           // checked：チェック
        "rec_start_date text, " +   // rec_start_date：記録開始日時
        "primary key(address)" +
        ")";

    /**
     * The connection shared by all methods. It is null after closeDB, so any later call throws a
     * NullPointerException.
     */
    private SQLiteDatabase mySQLiteDatabase = null;

    /** コンストラクタ
     *
     * @param _context コンテキスト
     */
    public TableDevice(Context _context){
        super(_context);
        // getWritableDatabase creates device.db and its table through DBHelper.onCreate on the
        // first open.
        mySQLiteDatabase = (new DBHelper(_context)).getWritableDatabase();
    }

    /** DB　クローズ
     *
     */
    public void closeDB(){
        mySQLiteDatabase.close();
        mySQLiteDatabase = null;
    }
    //--------------------------------------------------
    /** SELECT文
     * アドレスによるデバイス情報取得
     * 該当が無ければnull
     *
     * _address アドレス
     */
    public String[] selectWhereAddress(String _address) {
        // The returned array follows this order: index 0 is address, index 10 is checked and index
        // 11 is rec_start_date.
        String colum[] = {"address", "name", "serial", "next_data_id",
                "next_data_date", "interval","unit","sensor_code","battery","security","checked","rec_start_date"};
        String whereClause = "address=?";

        // The local column-name array is reused as the result, so the twelve names are overwritten
        // in place with the row's values.
        String[] record = colum;

        Cursor cur = mySQLiteDatabase.query (
                DB_TABLE,		// テーブル名
                colum,			// どのカラムを取得するか
                whereClause,	// where句へのフォーマット
                new String[]{String.valueOf(_address)},	// where句の変数
                null,			// group by句
                null,			// having句
                null 			// order by句
                );

        if (cur.moveToFirst()) {
            record[0] = cur.getString(0); // address
            record[1] = cur.getString(1); // name
            record[2] = cur.getString(2); // serial
            record[3] = cur.getString(3); // next_data_id
            record[4] = cur.getString(4); // next_data_date
            record[5] = cur.getString(5); // interval
            record[6] = cur.getString(6); // unit
            record[7] = cur.getString(7); // sensor_code
            record[8] = cur.getString(8); // battery
            record[9] = cur.getString(9); // security
            record[10] = cur.getString(10); // checked
            record[11] = cur.getString(11); // rec_start_date
        } else {
            record = null;
        }

        cur.close();

        return record;
    }
    //--------------------------------------------------
    /** SELECT文
     * アドレスによるチェック状態取得
     * 該当が無ければnull
     *
     * _address アドレス
     */
    public String[] selectCheckedWhereAddress(String _address) {
        // Only checked is fetched. A match gives a one-element array holding that value.
        String colum[] = {"checked"};
        String whereClause = "address=?";

        String[] record = colum;

        Cursor cur = mySQLiteDatabase.query (
                DB_TABLE,		// テーブル名
                colum,			// どのカラムを取得するか
                whereClause,	// where句へのフォーマット
                new String[]{String.valueOf(_address)},	// where句の変数
                null,			// group by句
                null,			// having句
                null 			// order by句
                );

        if (cur.moveToFirst()) {
            record[0] = cur.getString(0); // checked
        } else {
            record = null;
        }

        cur.close();

        return record;
    }
    //-------------------------------------------------
    /**
     * Update文
     * デバイス情報の保存或は変更
     *
     * address,name,serial,next_data_id
     * next_data_date,interval,unit,
     * sensor_code,battery,security,rec_start_date
     */
    public void updateWhereAddress(String[] _address) {
        ContentValues value;

        value = new ContentValues();
        // The input layout differs from the select layout. It has eleven entries and index 10 is
        // rec_start_date, because checked is not written here.
        value.put("address", _address[0]);
        value.put("name", _address[1]);
        value.put("serial", _address[2]);
        value.put("next_data_id", _address[3]);
        value.put("next_data_date", _address[4]);
        value.put("interval", _address[5]);
        value.put("unit", _address[6]);
        value.put("sensor_code", _address[7]);
        value.put("battery", _address[8]);
        value.put("security", _address[9]);
        value.put("rec_start_date", _address[10]);

        // An upsert keyed by address. An update keeps the stored checked value, while a row
        // inserted here has checked null until updateCheckedWhereAddress sets it.
        if( mySQLiteDatabase.update(DB_TABLE, value, "address=?", new String[]{String.valueOf(_address[0])}) == 0 ) {
            mySQLiteDatabase.insert(DB_TABLE, null, value);
        }
    }
    //-------------------------------------------------
    /**
     * Update文
     * デバイス情報の変更
     *
     * address,name,battery,security
     * by ScanRecord
     *
     */
    public void updateByScanRecord(String _address,String _name,String battery,String security){
        ContentValues value;

        value = new ContentValues();
        value.put("name", _name);
        value.put("battery", battery);
        value.put("security", security);

        // A plain update with no insert. Scan values for an address not yet stored are dropped,
        // and all other columns keep their values.
        mySQLiteDatabase.update(DB_TABLE, value, "address=?", new String[]{String.valueOf(_address)});
    }
    //-------------------------------------------------
    /**
     * Update文
     * チェック
     *
     * address, checked
     */
    public void updateCheckedWhereAddress(String[] _address) {
        ContentValues value;

        value = new ContentValues();
        // Input is {address, checked}; only checked is written. Plain update: an address with no
        // stored device row is left as is.
        value.put("checked", _address[1]);

        mySQLiteDatabase.update(DB_TABLE, value, "address=?", new String[]{String.valueOf(_address[0])});
    }
    //-------------------------------------------------
    /**
     * ＤＢクリア処理
     *
     */
    public void dropTable(){
        //SQLite専用のSQL文の実行
        mySQLiteDatabase.execSQL("drop table " + DB_TABLE);
        //テーブルを作る
        mySQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS );
    }
    //-------------------------------------------------
    /**
     * Select文
     * 全デバイスの数取得
     *
     */
    public int getCount(){
        // The column list does not change the result, since only the number of rows is used.
        // Leaving out rec_start_date here has no effect.
        String colum[] = {"address", "name", "serial", "next_data_id",
                "next_data_date", "interval","unit","sensor_code","battery","security","checked"};

        int retValue = 0;

        Cursor cur = mySQLiteDatabase.query(
                DB_TABLE,
                colum, 			// どのカラムを取得するか
                null, 			// where句へのフォーマット
                null,			// where句の変数
                null,			// group by句
                null,			// having句
                null			// order by句
                );

        // The row count of the unfiltered query, which is the number of stored devices; it is 0
        // for an empty table.
        retValue = cur.getCount();

        cur.close();

        return retValue;
    }
    //-------------------------------------------------
    // コンストラクタとOpen/UpgradeでDBの作成を行う
    class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context _context){
            super(_context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db){
            // Runs only when device.db is first created.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS );
        }
        /**
         * A version change drops the table and rebuilds it through onCreate, so all stored devices
         * and their checked flags are lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            //既存のtableを削除
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            //新しいスキーマのtableを作成
            onCreate(db);
        }
    }
}
