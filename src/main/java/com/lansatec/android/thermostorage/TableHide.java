/*
 * Stores a hide setting per address as text in its own SQLite file, one row per address. The
 * constructor opens a writable connection that all methods share until closeDB. A single lookup
 * returns null when the address has no row, and selectAll returns every row. updateWhereAddress
 * inserts or replaces a row, and deleteWhereAddress removes one so that later lookups return null
 * again.
 */
package com.lansatec.android.thermostorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TableHide extends ContextWrapper{

    private static final String DB_NAME = "hide.db" ;
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "hide";
    private static final String DB_COLUMUS = 
        "(" + 
        "address text, " +      // address：アドレス
        "hide text, " +         // hide：非表示設定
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
    public TableHide(Context _context){
        super(_context);
        // getWritableDatabase creates hide.db and its table through DBHelper.onCreate on the first
        // open.
        mySQLiteDatabase = (new DBHelper(_context)).getWritableDatabase();
    }

    public void closeDB(){
        mySQLiteDatabase.close();
        mySQLiteDatabase = null;
    }
    //--------------------------------------------------
    /** SELECT文
     * アドレスによる非表示設定取得
     * 該当が無ければnull
     *
     * _address アドレス
     */
    public String[] selectWhereAddress(String _address) {
        String colum[] = {"address", "hide"};
        String whereClause = "address=?";

        // The local column-name array is reused as the result and overwritten in place with
        // {address, hide}.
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
            record[0] = cur.getString(0); // address
            record[1] = cur.getString(1); // hide
        } else {
            record = null;
        }

        cur.close();

        return record;
    }
    //--------------------------------------------------
    /** SELECT文
     * 全アドレスの非表示設定取得
     *
     */
    public List<String[]> selectAll() {
        // Nothing is seeded here, unlike the alert table. An empty table gives an empty list,
        // never null.
        List<String[]> dataList = new ArrayList<String[]>();

        String colum[] = {"address", "hide"};

        Cursor cur = mySQLiteDatabase.query (
                DB_TABLE,
                colum, 			// どのカラムを取得するか
                null, 			// where句へのフォーマット
                null,			// where句の変数
                null,			// group by句
                null,			// having句
                null			// order by句
                );


        // Cursorを操作し、各レコードから各カラムのデータをフィールドに格納する
        if (cur.moveToFirst()) {
            do {
                // Each row gets a new two-element array {address, hide}. Rows come in cursor
                // order, since no order by clause is given.
                String record[] = new String[2];
                record[0] = cur.getString(0); // address
                record[1] = cur.getString(1); // hide
                dataList.add(record);
            } while (cur.moveToNext());
        }
        cur.close();

        return dataList;
    }

    //--------------------------------------------------
    /** Update文
     * 非表示設定を変更
     */
    public void updateWhereAddress(String[] _address) {
        ContentValues value;

        value = new ContentValues();
        value.put("address", _address[0]);
        value.put("hide", _address[1]);

        // An upsert keyed by _address[0]: it updates first and inserts only when no row had that
        // address, so the primary key is never duplicated.
        if( mySQLiteDatabase.update(DB_TABLE, value, "address=?", new String[]{String.valueOf(_address[0])}) == 0 ) {
            mySQLiteDatabase.insert(DB_TABLE, null, value);
        }
    }
    //--------------------------------------------------
    /**
     * DELETE文
     * アドレス指定の行を削除
     */
    public void deleteWhereAddress(String _address) {
        // Deleting an address that has no row changes nothing and raises no error.
        mySQLiteDatabase.delete(DB_TABLE, 
                "address=?", 
                new String[]{String.valueOf(_address)});
    }

    //-------------------------------------------------
    /**
     * ＤＢクリア処理
     *
     */
    public void dropTable(){
        //SQLite専用のSQL文の実行
        mySQLiteDatabase.execSQL("drop table " + DB_TABLE);
        // テーブルを作る
        mySQLiteDatabase.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS );
    }
    //-------------------------------------------------
    // コンストラクタとOpen/UpgradeでDBの作成を行う
    class DBHelper extends SQLiteOpenHelper {
        public DBHelper(Context _context){
            super(_context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db){
            // Runs only when hide.db is first created.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS );
        }
        /**
         * A version change drops the table and rebuilds it through onCreate, which discards every
         * hide setting.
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
