/*
 * Stores settings for five numbered alarms in their own SQLite database file, one row per id, with
 * enable, upper, lower and time held as text. The constructor opens a writable connection that
 * every method shares until closeDB releases it. When a select finds the table empty, or finds no
 * row for a requested id, it seeds five default rows through updateWhereId and then calls itself
 * again to return the new data. updateWhereId works as an upsert, setDisable clears every enable
 * flag, and dropTable empties the table so that the next select seeds it again.
 */
package com.lansatec.android.thermostorage;

import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TableAlert extends ContextWrapper{

    /**
     * Each table class has its own database file. This name and DB_VERSION go to DBHelper, which
     * creates the file and the table on the first open.
     */
    private static final String DB_NAME = "alert.db" ;
    private static final int DB_VERSION = 1;
    private static final String DB_TABLE = "alert";
    /*
     * id: アラーム番号 1-5
     */
    private static final String DB_COLUMUS = 
        "(" + 
        "id text, " +           // id：ID（主キー）
        "enable text, " +       // enable：アラームの有効状態
        "upper text, " +        // upper：上限アラーム
        "lower text, " +        // lower：下限アラーム
        "time text, " +         // time：アラーム時間
        "primary key(id)" +
        ")";

    /**
     * A single connection opened in the constructor and used by every method. closeDB sets it to
     * null, so any call after closeDB throws a NullPointerException.
     */
    private SQLiteDatabase mySQLiteDatabase = null;

    /** コンストラクタ
     *
     * @param _context コンテキスト
     */
    public TableAlert(Context _context){
        super(_context);
        // getWritableDatabase runs DBHelper.onCreate the first time the file is created, so the
        // table exists before any select runs.
        mySQLiteDatabase = (new DBHelper(_context)).getWritableDatabase();
    }

    /**
     * Closes the shared connection. After this the instance can't be used, and a new TableAlert
     * must be built to reopen the database.
     */
    public void closeDB(){
        mySQLiteDatabase.close();
        mySQLiteDatabase = null;
    }
    //--------------------------------------------------
    /** SELECT文
     * アラートIDによるアラート情報の取得
     * レコードが無い場合は初期値を作成して再取得する
     *
     * _id：アラームＩＤ
     */
    public String[] selectWhereId(String _id) {
        String colum[] = {"id", "enable", "upper", "lower", "time"};
        boolean retry = false;
        String whereClause = "id=?";

        // record is the same local array that named the columns, overwritten in place with the
        // row's values. Each call builds its own array, so callers never share one.
        String[] record = colum;
        Cursor cur = mySQLiteDatabase.query (
                DB_TABLE,		// テーブル名
                colum,			// どのカラムを取得するか
                whereClause,	// where句へのフォーマット
                new String[]{String.valueOf(_id)},	// where句の変数
                null,			// group by句
                null,			// having句
                null 			// order by句
                );

        // Only the first row is read. id is the primary key, so at most one row can match.
        if (cur.moveToFirst()) {
            record[0] = cur.getString(0); //id
            record[1] = cur.getString(1); //enable
            record[2] = cur.getString(2); //upper
            record[3] = cur.getString(3); //lower
            record[4] = cur.getString(4); //time
        } else {
            // A missing row starts seeding. All five default rows are upserted, which also resets
            // any of alarms 1 to 5 that already exist back to the defaults.
            retry = true;
            //create
            String record1[] = {"1", "1", "60", "-10", "60"};
            String record2[] = {"2", "0", "60", "-10", "60"};
            String record3[] = {"3", "0", "60", "-10", "60"};
            String record4[] = {"4", "0", "60", "-10", "60"};
            String record5[] = {"5", "0", "60", "-10", "60"};
            // The defaults follow the column order id, enable, upper, lower, time. Only alarm 1 is
            // enabled, and all five share upper 60, lower -10 and time 60.
            updateWhereId(record1);
            updateWhereId(record2);
            updateWhereId(record3);
            updateWhereId(record4);
            updateWhereId(record5);
        }
        // The cursor is closed before the recursive call, so each level releases its own cursor.
        cur.close();

        // The retry finds a row only for ids "1" to "5", since only those are seeded. For example,
        // a missing "3" is seeded, and the second query returns {"3","0","60","-10","60"}.
        if(retry) {
            return selectWhereId(_id);
        } else {
            return record;
        }
    }
    //--------------------------------------------------
    /** SELECT文
     * enableによるアラート情報の取得
     * レコードが無い場合は初期値を作成して再取得する
     */
    public String[] selectForEnable() {
        String colum[] = {"id", "enable", "upper", "lower", "time"};
        boolean retry = false;
        // The filter is a literal, so no selection arguments are passed. It matches the stored
        // text '1'.
        String whereClause = "enable='1'";

        String[] record = colum;
        Cursor cur = mySQLiteDatabase.query (
                DB_TABLE,		// テーブル名
                colum,			// どのカラムを取得するか
                whereClause,	// where句へのフォーマット
                null,			// where句の変数
                null,			// group by句
                null,			// having句
                null 			// order by句
                );

        // There is no order by clause. When several alarms are enabled, the result is whichever
        // row the cursor yields first.
        if (cur.moveToFirst()) {
            record[0] = cur.getString(0); //id
            record[1] = cur.getString(1); //enable
            record[2] = cur.getString(2); //upper
            record[3] = cur.getString(3); //lower
            record[4] = cur.getString(4); //time
        } else if (DatabaseUtils.queryNumEntries(mySQLiteDatabase, DB_TABLE) == 0) {
            // Only an empty table is seeded; alarm 1 is then enabled, which the retry returns.
            retry = true;
            //create
            String record1[] = {"1", "1", "60", "-10", "60"};
            String record2[] = {"2", "0", "60", "-10", "60"};
            String record3[] = {"3", "0", "60", "-10", "60"};
            String record4[] = {"4", "0", "60", "-10", "60"};
            String record5[] = {"5", "0", "60", "-10", "60"};
            updateWhereId(record1);
            updateWhereId(record2);
            updateWhereId(record3);
            updateWhereId(record4);
            updateWhereId(record5);
        } else {
            // Rows exist but no alarm is enabled, e.g. right after setDisable: they are kept.
            record = null;
        }
        cur.close();

        // Recursion happens only after an empty table has been seeded. Alarm 1 then matches, so
        // the recursion ends at the second call.
        if(retry) {
            return selectForEnable();
        } else {
            return record;
        }
    }
    //--------------------------------------------------
    /** SELECT文
     * 全アラート情報の取得
     * レコードが無い場合は初期値を作成して再取得する
     */
    public List<String[]> selectAll() {
        List<String[]> dataList = new ArrayList<String[]>();

        String colum[] = {"id", "enable", "upper", "lower", "time"};
        boolean retry = false;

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
                // The array has eight slots but only the first five are filled, so indices 5 to 7
                // stay null for callers.
                String record[] = new String[8];
                record[0] = cur.getString(0);
                record[1] = cur.getString(1);
                record[2] = cur.getString(2);
                record[3] = cur.getString(3);
                record[4] = cur.getString(4);
                dataList.add(record);
            } while (cur.moveToNext());
        } else {
            // Only an empty table reaches this branch. After seeding, the recursive call returns
            // the five default rows.
            retry = true;
            //create
            String record1[] = {"1", "1", "60", "-10", "60"};
            String record2[] = {"2", "0", "60", "-10", "60"};
            String record3[] = {"3", "0", "60", "-10", "60"};
            String record4[] = {"4", "0", "60", "-10", "60"};
            String record5[] = {"5", "0", "60", "-10", "60"};
            updateWhereId(record1);
            updateWhereId(record2);
            updateWhereId(record3);
            updateWhereId(record4);
            updateWhereId(record5);
        }
        cur.close();

        if(retry) {
            return selectAll();
        } else {
            return dataList;
        }
    }
    //--------------------------------------------------
    /** Update文
     * アラート情報の更新（無ければ追加）
     */
    public void updateWhereId(String[] _value) {
        ContentValues value;

        value = new ContentValues();
        value.put("id", _value[0]);
        value.put("enable", _value[1]);
        value.put("upper", _value[2]);
        value.put("lower", _value[3]);
        value.put("time", _value[4]);

        // An upsert keyed by _value[0]: it updates first and inserts only when no row had that id,
        // so the primary key is never duplicated. _value must hold at least five entries in column
        // order.
        if( mySQLiteDatabase.update(DB_TABLE, value, "id=?", new String[]{String.valueOf(_value[0])}) == 0 ) {
            mySQLiteDatabase.insert(DB_TABLE, null, value);
        }
    }
  //--------------------------------------------------
    /** Update文
     * 全アラートの"enable"を消す
     */
    public void setDisable(){
        ContentValues value;

        value = new ContentValues();
        value.put("enable", "0");

        // Turns every alarm off. The next selectForEnable then finds none enabled and returns
        // null. An empty table is left empty, for the select methods to seed.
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
        /**
         * Opens the file at DB_VERSION. Raising that constant makes the framework call onUpgrade
         * on the next open.
         */
        public DBHelper(Context _context){
            super(_context, DB_NAME, null, DB_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db){
            // Runs only when the database file is first created.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + DB_TABLE + " " + DB_COLUMUS );
        }
        /**
         * On a version change the table is dropped and rebuilt, which discards all alarm settings.
         * The select methods then seed the defaults again.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
            // 既存のtableを削除
            db.execSQL("DROP TABLE IF EXISTS " + DB_TABLE);
            // 新しいスキーマのtableを作成
            onCreate(db);
        }
    }


}
