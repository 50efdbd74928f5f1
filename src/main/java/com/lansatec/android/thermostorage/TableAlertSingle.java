/*
 * Keeps one row per address in its own SQLite file, recording an alert_id and an enable flag as
 * text. The constructor opens a writable connection that all methods share until closeDB. A lookup
 * returns null for an unknown address, updateWhereAddress inserts or replaces a row, and
 * updateAlertId rewrites alert_id on every stored row at once.
 */
package com.lansatec.android.thermostorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TableAlertSingle extends ContextWrapper{

    private static final String DB_NAME = "alertsingle.db" ;
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "alertsingle";
    private static final String DB_COLUMUS = 
        "(" + 
        "address text, " +      // address：アドレス
        "alert_id text, " +     // alert_id：アラーム設定
        "enable text, " +       // enable：アラームの有効状態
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
    public TableAlertSingle(Context _context){
        super(_context);
        // DBHelper.onCreate builds the table the first time alertsingle.db is opened.
        mySQLiteDatabase = (new DBHelper(_context)).getWritableDatabase();
    }

    public void closeDB(){
        mySQLiteDatabase.close();
        mySQLiteDatabase = null;
    }
    //--------------------------------------------------
    /** SELECT文
     * アドレスによるアラート情報の取得
     * 該当が無ければnull
     *
     * _address アドレス
     */
    public String[] selectWhereAddress(String _address) {
        String colum[] = {"address", "alert_id", "enable"};
        String whereClause = "address=?";

        // The local column-name array is reused as the result and overwritten with the row's three
        // values in the order address, alert_id, enable.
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

        // address is the primary key, so at most one row can match.
        if (cur.moveToFirst()) {
            record[0] = cur.getString(0); //address
            record[1] = cur.getString(1); //alert_id
            record[2] = cur.getString(2); //enable
        } else {
            record = null;
        }
        cur.close();
        return record;
    }
    //--------------------------------------------------
    /**
     * Update文
     * 現在のアラートの状態を保存
     */
    public void updateWhereAddress(String[] _address) {
        ContentValues value;

        value = new ContentValues();
        value.put("address", _address[0]);
        value.put("alert_id", _address[1]);
        value.put("enable", _address[2]);

        // An update followed by an insert only when no row changed, keyed by _address[0], which
        // avoids a duplicate primary key. The array must hold address, alert_id and enable in that
        // order.
        if( mySQLiteDatabase.update(DB_TABLE, value, "address=?", new String[]{String.valueOf(_address[0])}) == 0 ) {
            mySQLiteDatabase.insert(DB_TABLE, null, value);
        }
    }
    //--------------------------------------------------
    /**
     * Update文
     * 全てのalert_idカラムを変更
     */
    public void updateAlertId(String _alertId) {
        ContentValues value;

        value = new ContentValues();
        value.put("alert_id", _alertId);

        // Writes the same alert_id to every stored row; address and enable keep their values. An
        // empty table stays empty.
        mySQLiteDatabase.update(DB_TABLE, value, null, null);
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
    // コンストラクタとOpen/UpgradeでDBの作成を行う
    class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context _context){
            // Opens alertsingle.db at DB_VERSION. Raising that constant triggers onUpgrade on the
            // next open.
            super(_context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db){
            // Runs only when the file is first created. onUpgrade drops the table and calls this
            // again, which loses every stored row.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS );
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            //既存のtableを削除
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            //新しいスキーマのtableを作成
            onCreate(db);
        }
    }
}
